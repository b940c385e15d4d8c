/*
 * Shows one image, lets the user paint a mask over it in DrawMaskView, and inpaints the masked
 * area once the shared ONNXModelManager has loaded its model. Model loading and image decoding run
 * on a single-thread executor, and each result is posted back to the main thread through
 * mainHandler before any view or field is touched. Because that executor runs tasks in order, an
 * image passed in the intent is decoded only after the model load task ends. Inpainting needs
 * inferenceEngine, which is created only after a successful load. Confirming the result dialog
 * hands the bitmap to the static listener and closes the screen.
 */
package com.example.yyimgclearnerlibrary.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.yyimgclearnerlibrary.R;
import com.example.yyimgclearnerlibrary.YYImgClearnerSDK;
import com.example.yyimgclearnerlibrary.inference.InferenceEngine;
import com.example.yyimgclearnerlibrary.inference.ONNXModelManager;
import com.example.yyimgclearnerlibrary.util.BitmapUtils;
import com.example.yyimgclearnerlibrary.util.PermissionHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图像修复界面
 * 核心功能页面，包含绘制遮罩、执行修复、显示结果
 */
public class ClearActivity extends AppCompatActivity {

    private static final String TAG = "ClearActivity";
    
    // 最大图像尺寸
    private static final int MAX_IMAGE_SIZE = 2048;

    // UI组件
    private DrawMaskView drawMaskView;
    private TextView btnUndo;
    private TextView btnClearMask;
    private TextView btnInpaint;
    private SeekBar seekBarBrushSize;
    private TextView tvBrushSize;
    private LinearLayout progressContainer;
    private TextView tvProgress;

    // 业务组件
    private ONNXModelManager modelManager;
    /**
     * Stays null until loadModel reports success, so startInpainting treats null as no usable
     * model, whether loading is still running or has failed.
     */
    private InferenceEngine inferenceEngine;
    /**
     * Single thread, so model loading, image decoding and saving run one after another in the
     * order they were submitted, never in parallel.
     */
    private ExecutorService executorService;
    /**
     * Bound to the main looper; every background task posts through it so UI updates happen on the
     * main thread.
     */
    private Handler mainHandler;
    
    // 状态
    private boolean isProcessing = false;
    /**
     * Holds the most recent inpainting result so saveAndFinish can deliver it after the dialog
     * closes; onDestroy recycles whatever is still held here.
     */
    private Bitmap lastResultBitmap;
    /**
     * Static, so a listener set before the Activity starts is still seen by every instance.
     * saveAndFinish calls it only when it is non-null. onDestroy clears it once the screen finishes.
     */
    private static YYImgClearnerSDK.OnClearListener sOnClearListener;

    /**
     * 设置监听器
     */
    public static void setOnClearListener(YYImgClearnerSDK.OnClearListener listener) {
        // Replaces any earlier listener; passing null means a saved result is not delivered
        // anywhere before the screen closes.
        sOnClearListener = listener;
    }

    // 图片选择器
    private final ActivityResultLauncher<Intent> imagePickerLauncher = 
        registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled pick, or a result without data or without a Uri, is ignored without
                // any message to the user.
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Uri uri = result.getData().getData();
                    if (uri != null) {
                        loadImage(uri);
                    }
                }
            }
        );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 初始化跟踪
        Log.d(TAG, "[TRACE_INIT] onCreate开始");
        
        // 全屏显示，隐藏状态栏
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        
        // 隐藏ActionBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        
        // 使用XML布局
        setContentView(R.layout.activity_clear);
        Log.d(TAG, "[TRACE_INIT] setContentView完成");

        // 初始化组件
        initViews();
        // Order matters: initViews creates executorService and mainHandler, which initModel uses
        // at once, and initListeners needs the views initViews found.
        initListeners();
        initModel();

        // 从Intent获取图片路径
        String imagePath = getIntent().getStringExtra("IMAGE_PATH");
        // Without a non-empty IMAGE_PATH extra the canvas stays empty, and the inpaint button then
        // shows no_image_selected.
        if (imagePath != null && !imagePath.isEmpty()) {
            Log.d(TAG, "从Intent加载图片: " + imagePath);
            loadImageFromPath(imagePath);
        }
        
        // 设置状态栏颜色
        setStatusBarColor();
    }

    /**
     * 设置状态栏颜色
     */
    private void setStatusBarColor() {
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.WHITE);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Each lookup is logged as found or not, because findViewById returns null when the layout
        // lacks that id.
        Log.d(TAG, "[TRACE_VIEW] 开始初始化控件");
        
        // 查找视图
        drawMaskView = findViewById(R.id.drawMaskView);
        Log.d(TAG, "[TRACE_VIEW] drawMaskView: " + (drawMaskView != null));
        
        btnUndo = findViewById(R.id.btnUndo);
        Log.d(TAG, "[TRACE_VIEW] btnUndo: " + (btnUndo != null));
        
        btnClearMask = findViewById(R.id.btnClearMask);
        Log.d(TAG, "[TRACE_VIEW] btnClearMask: " + (btnClearMask != null));
        
        btnInpaint = findViewById(R.id.btnInpaint);
        Log.d(TAG, "[TRACE_VIEW] btnInpaint: " + (btnInpaint != null));
        
        seekBarBrushSize = findViewById(R.id.seekBarBrushSize);
        Log.d(TAG, "[TRACE_VIEW] seekBarBrushSize: " + (seekBarBrushSize != null));
        
        tvBrushSize = findViewById(R.id.tvBrushSize);
        Log.d(TAG, "[TRACE_VIEW] tvBrushSize: " + (tvBrushSize != null));
        
        progressContainer = findViewById(R.id.progressContainer);
        Log.d(TAG, "[TRACE_VIEW] progressContainer: " + (progressContainer != null));
        
        tvProgress = findViewById(R.id.tvProgress);
        Log.d(TAG, "[TRACE_VIEW] tvProgress: " + (tvProgress != null));
        
        // Created here rather than in initModel so that image loading and the model task share one
        // queue.
        executorService = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        // 撤销按钮
        if (btnUndo != null) {
            btnUndo.setOnClickListener(v -> {
                if (drawMaskView != null) {
                    // Removes the last stroke from the mask; the exact behaviour is up to
                    // DrawMaskView.
                    drawMaskView.undo();
                }
            });
        }

        // 清除遮罩按钮
        if (btnClearMask != null) {
            btnClearMask.setOnClickListener(v -> drawMaskView.clearMask());
        }

        // 执行修复按钮
        if (btnInpaint != null) {
            btnInpaint.setOnClickListener(v -> {
                // Ignores taps while a run is in progress; startInpainting sets the flag before
                // the asynchronous call and both callbacks clear it.
                if (isProcessing) return;
                
                // The image is checked before the mask, so with neither present the user sees only
                // the no-image message.
                if (drawMaskView.getOriginalBitmap() == null) {
                    Toast.makeText(this, R.string.no_image_selected, Toast.LENGTH_SHORT).show();
                    return;
                }
                
                if (!drawMaskView.hasMask()) {
                    Toast.makeText(this, R.string.no_mask_drawn, Toast.LENGTH_SHORT).show();
                    return;
                }
                
                startInpainting();
            });
        }

        // 画笔大小滑动条
        if (seekBarBrushSize != null) {
            seekBarBrushSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Clamps the slider to a minimum of 10 so the brush never becomes too thin;
                    // for example progress 4 gives size 10 and progress 35 gives 35, and the label
                    // shows the same clamped value.
                    int brushSize = Math.max(10, progress);
                    if (tvBrushSize != null) {
                        tvBrushSize.setText(String.valueOf(brushSize));
                    }
                    if (drawMaskView != null) {
                        drawMaskView.setBrushSize(brushSize);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        }

        // 遮罩变化监听
        if (drawMaskView != null) {
            drawMaskView.setOnMaskChangedListener(hasMask -> {
            });
        }
    }

    /**
     * 初始化模型
     */
    private void initModel() {
        // The manager is a shared instance, so a retry from the error dialog reuses it and calls
        // loadModel again.
        modelManager = ONNXModelManager.getInstance();
        
        // 显示加载进度
        showProgress("正在加载模型，首次加载可能需要1-2分钟...");
        Log.d("[TRACE_INIT]", "开始加载模型");
        
        // 在后台线程加载模型
        executorService.execute(() -> {
            try {
                Log.d("[TRACE_INIT]", "执行模型加载线程");
                
                // 更新进度提示
                mainHandler.postDelayed(() -> {
                    if (progressContainer != null && progressContainer.getVisibility() == View.VISIBLE) {
                        if (tvProgress != null) {
                            tvProgress.setText("正在初始化会话，请稍候...");
                        }
                    }
                }, 3000);
                
                mainHandler.postDelayed(() -> {
                    if (progressContainer != null && progressContainer.getVisibility() == View.VISIBLE) {
                        if (tvProgress != null) {
                            tvProgress.setText("仍在加载中，请耐心等待...");
                        }
                    }
                }, 10000);
                
                // Blocks the executor thread until loading ends, which is why image decoding
                // queued after it waits too.
                boolean success = modelManager.loadModel(this);
                Log.d("[TRACE_INIT]", "模型加载结果: " + success);
                
                // The outcome is handled on the main thread, where the progress panel is hidden,
                // then the engine is created or the error dialog is shown.
                mainHandler.post(() -> {
                    Log.d("[TRACE_INIT]", "UI线程处理加载结果");
                    hideProgress();
                    
                    if (success) {
                        inferenceEngine = new InferenceEngine();
                        Log.d("[TRACE_INIT]", "模型加载成功，推理引擎已初始化");
                    } else {
                        Log.e("[TRACE_INIT]", "模型加载失败");
                        showModelLoadError();
                    }
                });
            } catch (Exception e) {
                // An exception from loadModel takes the same path as a false result, with the
                // cause logged here.
                Log.e("[TRACE_INIT]", "模型加载异常: " + e.getMessage(), e);
                mainHandler.post(() -> {
                    hideProgress();
                    showModelLoadError();
                });
            }
        });
    }

    /**
     * 打开图片选择器
     */
    private void openImagePicker() {
        // Asks any gallery-style app for an image; the chosen Uri comes back through
        // imagePickerLauncher to loadImage.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        imagePickerLauncher.launch(intent);
    }

    /**
     * 加载图片
     */
    private void loadImage(Uri uri) {
        // Decoding runs on the executor, so it waits behind a model load that has not finished
        // yet.
        executorService.execute(() -> {
            // The decoded bitmap is limited by MAX_IMAGE_SIZE; a null return means decoding failed
            // and leads to the toast below.
            Bitmap bitmap = BitmapUtils.loadBitmapFromUri(this, uri, MAX_IMAGE_SIZE);
            mainHandler.post(() -> {
                if (bitmap != null && drawMaskView != null) {
                    drawMaskView.setBackgroundImage(bitmap);
                } else {
                    Toast.makeText(this, "加载图片失败", Toast.LENGTH_SHORT).show();
                }
            });
        });
    }
    
    /**
     * 从文件路径加载图片
     */
    private void loadImageFromPath(String imagePath) {
        executorService.execute(() -> {
            // 从文件路径加载图片，宽高都不超过 MAX_IMAGE_SIZE
            Bitmap bitmap = BitmapUtils.loadBitmapFromUri(this,
                    Uri.fromFile(new java.io.File(imagePath)), MAX_IMAGE_SIZE);
            mainHandler.post(() -> {
                if (bitmap != null && drawMaskView != null) {
                    drawMaskView.setBackgroundImage(bitmap);
                    Log.d(TAG, "图片加载成功");
                } else {
                    // Separates a failed decode, which the user sees, from a missing view, which
                    // is only logged.
                    if (bitmap == null) {
                        Toast.makeText(this, "加载图片失败: " + imagePath, Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "图片加载失败: " + imagePath);
                    } else {
                        Log.e(TAG, "drawMaskView为null，无法设置图片");
                    }
                }
            });
        });
    }

    /**
     * 开始修复
     */
    private void startInpainting() {
        // Covers both a model that is still loading and one that failed, since both leave the
        // engine null.
        if (inferenceEngine == null) {
            Toast.makeText(this, R.string.model_load_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (drawMaskView == null) {
            Log.e(TAG, "drawMaskView为null，无法开始修复");
            Toast.makeText(this, "界面未初始化完成", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Buttons are disabled and the flag set before the async call, so no second run can start
        // before a callback resets them.
        isProcessing = true;
        setButtonsEnabled(false);
        showProgress(getString(R.string.processing));
        
        // The bitmaps are passed directly from DrawMaskView to the engine.
        Bitmap imageBitmap = drawMaskView.getOriginalBitmap();
        Bitmap maskBitmap = drawMaskView.getMaskBitmap();
        
        // Each callback posts to mainHandler, so views are only updated on the main thread
        // whichever thread InferenceEngine reports from.
        inferenceEngine.inpaintAsync(imageBitmap, maskBitmap, 
            new InferenceEngine.InferenceCallback() {
                @Override
                public void onSuccess(Bitmap result) {
                    mainHandler.post(() -> {
                        isProcessing = false;
                        hideProgress();
                        setButtonsEnabled(true);
                        
                        // Kept so the save button in the dialog can deliver this same bitmap
                        // through saveAndFinish.
                        lastResultBitmap = result;
                        showResultDialog(result);
                    });
                }

                @Override
                public void onError(String error) {
                    mainHandler.post(() -> {
                        isProcessing = false;
                        hideProgress();
                        setButtonsEnabled(true);
                        Toast.makeText(ClearActivity.this, 
                            getString(R.string.inpaint_failed) + ": " + error, 
                            Toast.LENGTH_LONG).show();
                    });
                }

                @Override
                public void onProgress(int progress, String message) {
                    // Only the message is shown; the numeric progress value is not displayed
                    // anywhere.
                    mainHandler.post(() -> {
                        if (tvProgress != null) {
                            tvProgress.setText(message);
                        }
                    });
                }
            });
    }

    /**
     * 显示结果对话框
     */
    private void showResultDialog(Bitmap result) {
        // A result that arrives after the user left the screen is not shown.
        if (isFinishing() || isDestroyed()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.inpaint_success);
        
        // 创建预览图片
        android.widget.ImageView imageView = new android.widget.ImageView(this);
        imageView.setImageBitmap(result);
        imageView.setAdjustViewBounds(true);
        imageView.setPadding(32, 32, 32, 32);
        builder.setView(imageView);
        
        // Leads to saveAndFinish, which reads lastResultBitmap; at this point that field holds the
        // same bitmap shown in the dialog.
        builder.setPositiveButton(R.string.save_image, (dialog, which) -> {
            // 保存并返回
            saveAndFinish();
        });
        
        builder.setNegativeButton(R.string.back, (dialog, which) -> {
            dialog.dismiss();
        });
        
        // 继续编辑
        builder.setNeutralButton("应用到画布", (dialog, which) -> {
            // 将结果应用到画布，继续编辑
            if (drawMaskView != null) {
                // The result becomes the new background, so a later inpaint run works on the
                // repaired image instead of the original.
                drawMaskView.setBackgroundImage(result);
            }
            dialog.dismiss();
        });
        
        builder.show();
    }

    /**
     * 保存并返回
     */
    private void saveAndFinish() {
        // Without a listener the result stays in lastResultBitmap, and the onDestroy that follows
        // finish() recycles it.
        if (lastResultBitmap == null) {
            Toast.makeText(this, "没有可保存的结果", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 回调监听器
        if (sOnClearListener != null) {
            sOnClearListener.onSuccess(lastResultBitmap);
            // The listener now owns the bitmap, so onDestroy must not recycle it.
            lastResultBitmap = null;
        }
        
        // 关闭Activity
        finish();
    }

    /**
     * 保存结果到相册
     */
    private void saveResult(Bitmap bitmap) {
        // Writing to the gallery runs on the executor; the file name is built from the current
        // time in the yyyyMMdd_HHmmss pattern with a .png suffix.
        executorService.execute(() -> {
            String fileName = "inpaint_" + new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", 
                java.util.Locale.getDefault()).format(new java.util.Date()) + ".png";
            
            // A null Uri means the save failed and leads to the failure toast.
            Uri uri = BitmapUtils.saveBitmapToGallery(this, bitmap, fileName);
            
            mainHandler.post(() -> {
                if (uri != null) {
                    Toast.makeText(this, R.string.image_saved, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    /**
     * 显示进度
     */
    private void showProgress(String message) {
        // Used for both model loading and inpainting; the text is replaced each time, and
        // hideProgress leaves it in place.
        if (progressContainer != null) {
            progressContainer.setVisibility(View.VISIBLE);
        }
        if (tvProgress != null) {
            tvProgress.setText(message);
        }
    }

    /**
     * 隐藏进度
     */
    private void hideProgress() {
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 设置按钮可用性
     */
    private void setButtonsEnabled(boolean enabled) {
        // Only these three buttons are toggled; the brush slider stays usable during a run.
        if (btnUndo != null) btnUndo.setEnabled(enabled);
        if (btnClearMask != null) btnClearMask.setEnabled(enabled);
        if (btnInpaint != null) btnInpaint.setEnabled(enabled);
    }

    /**
     * 显示模型加载错误对话框
     */
    private void showModelLoadError() {
        // A load that ends after the user left the screen shows no dialog.
        if (isFinishing() || isDestroyed()) return;
        // The manager's last error is added only when it is non-null, ahead of the fixed
        // checklist.
        String lastError = modelManager.getLastError();
        String errorMessage = "模型加载失败。\n\n";
        
        if (lastError != null) {
            errorMessage += "错误详情: " + lastError + "\n\n";
        }
        
        errorMessage += "请检查:\n" +
                       "1. 模型文件是否存在\n" +
                       "2. 设备存储空间是否充足\n" +
                       "3. 尝试重启应用";
        
        // Retry calls initModel again, which shows the progress panel, schedules new hints and
        // queues a new load on the executor.
        new AlertDialog.Builder(this)
            .setTitle(R.string.model_load_failed)
            .setMessage(errorMessage)
            .setPositiveButton("重试", (dialog, which) -> initModel())
            .setNegativeButton("关闭", null)
            .show();
    }

    /**
     * 处理权限请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, 
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is handled here; other codes go only to the superclass, and a
        // grant opens the image picker.
        if (requestCode == 100) {
            if (PermissionHelper.checkPermissionResult(grantResults)) {
                openImagePicker();
            } else {
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (executorService != null) {
            // shutdown accepts no new tasks but lets a queued or running task finish.
            executorService.shutdown();
        }
        // Drops the delayed load hints and any result not yet shown, so none runs on a closed screen.
        mainHandler.removeCallbacksAndMessages(null);
        // isFinishing is false when the activity is destroyed only to be recreated, such as on
        // rotation, so the static listener survives for the new instance.
        if (isFinishing()) {
            sOnClearListener = null;
        }
        
        // Recycled only once, and only if a result was produced and not handed to the listener.
        if (lastResultBitmap != null && !lastResultBitmap.isRecycled()) {
            lastResultBitmap.recycle();
        }
    }
}
