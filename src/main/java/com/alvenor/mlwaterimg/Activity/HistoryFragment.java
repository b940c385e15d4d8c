/*
 * Displays one saved history image in a zoomable PhotoView. The bean comes from the field set by
 * the three-argument constructor or, when the system recreates the fragment through the
 * no-argument constructor, from the "historyBean" argument. The image path becomes a file URI, or
 * a FileProvider content URI on Android N and later.
 */
package com.alvenor.mlwaterimg.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.alvenor.mlwaterimg.AD.MyApp;
import com.alvenor.mlwaterimg.Bean.HistoryBean;
import com.alvenor.mlwaterimg.R;
import com.brabevel.yyviewsdklibrary.Dialog.photoview.PhotoView;

import java.io.File;

/**
 * Shows one history image in a zoomable PhotoView. onCreateView reads mHistoryBean, which the
 * three-argument constructor sets and also keeps in the arguments for a fragment the system recreates.
 */
public class HistoryFragment extends Fragment {

    private Activity mActivity;
    PhotoView mIdPhotoView;
    private Intent mIntent;
    private Context mContext;
    private HistoryBean mHistoryBean;
    private int mPosition ;

    public HistoryFragment() {
    }

    public HistoryFragment(Context ct) {
        this.mContext = ct;
    }
    /**
     * Keeps the bean in the field for immediate use and in the arguments bundle, which the
     * framework restores when it rebuilds the fragment; the position is kept only in the field.
     */
    public HistoryFragment(Context ct, HistoryBean historyBean, int position) {
        this.mContext = ct;
        this.mHistoryBean = historyBean;
        this.mPosition = position ;
        Bundle args = new Bundle();
        args.putSerializable("historyBean", historyBean);
        setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    public Activity getMyActivity() {
        return mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_browse_img, null);
        mIdPhotoView = (PhotoView) root.findViewById(R.id.id_photo_view);
        // Only the three-argument constructor sets arguments, so this fallback works for fragments
        // first created through it.
        if (mHistoryBean == null) {
            mHistoryBean = (HistoryBean) getArguments().getSerializable("historyBean");
        }
        // Enum.valueOf throws IllegalArgumentException unless the stored type string exactly
        // equals a constant name.
        ToolTypeEnum toolTypeEnum = ToolTypeEnum.valueOf(mHistoryBean.getType());

        Uri uri = Uri.fromFile(new File(mHistoryBean.getImgPathSrc()));
        // On N and later the content URI replaces the file URI; its authority is the package name
        // plus ".fileprovider", which has to match a declared FileProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(MyApp.getContext(), MyApp.getContext().getPackageName() + ".fileprovider", new File(mHistoryBean.getImgPathSrc()));
        }
        mIdPhotoView.setImageURI(uri);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
