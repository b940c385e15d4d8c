// Stand-in for the maker's photo picker library (com.brabevel.yychosesdk): an invisible activity
// that starts the system picker (EXTRA_MAX > 0) or the camera (EXTRA_MAX = 0), copies what comes
// back into files under the app's cache and answers them, or onCancel; then it finishes.
package com.brabevel.yychosesdk.SDK;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.brabevel.yychosesdk.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class YYChoseActivity extends Activity {
    static final String EXTRA_MAX = "yyv_max";
    static final String EXTRA_ORIGINAL = "yyv_original";
    static YYChoseSDK.OnSelectListener sListener;
    private int mMax;
    private File mCameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMax = getIntent().getIntExtra(EXTRA_MAX, 1);
        Intent intent;
        if (mMax > 0) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMax > 1);
        } else {
            mCameraFile = new File(getCacheDir(), "yyv_chose/camera_" + System.currentTimeMillis() + ".jpg");
            mCameraFile.getParentFile().mkdirs();
            Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mCameraFile);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
            answer(new ArrayList<Photo>());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Photo> photos = new ArrayList<>();
        if (resultCode == RESULT_OK && mCameraFile != null) {
            if (mCameraFile.length() > 0) {
                photos.add(photo(mCameraFile));
            }
        } else if (resultCode == RESULT_OK && data != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    uris.add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            for (int i = 0; i < uris.size() && photos.size() < mMax; i++) {
                File copy = copy(uris.get(i), i);
                if (copy != null) {
                    photos.add(photo(copy));
                }
            }
        }
        answer(photos);
    }

    private void answer(ArrayList<Photo> photos) {
        YYChoseSDK.OnSelectListener listener = sListener;
        sListener = null;
        if (listener != null) {
            if (photos.isEmpty()) {
                listener.onCancel();
            } else {
                listener.onResult(photos, getIntent().getBooleanExtra(EXTRA_ORIGINAL, false));
            }
        }
        finish();
    }

    private static Photo photo(File file) {
        Photo photo = new Photo();
        photo.path = file.getAbsolutePath();
        return photo;
    }

    /** Copies the picked content into the cache, keeping its file extension; null when it can't be read. */
    private File copy(Uri uri, int index) {
        String name = uri.getLastPathSegment();
        String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
        File file = new File(getCacheDir(), "yyv_chose/" + System.currentTimeMillis() + "_" + index + ext);
        file.getParentFile().mkdirs();
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }
}
