/*
 * Finds a document's four corners in a bitmap with the HMS ML Kit skew analyzer and, if all four
 * are found, straightens the same frame and reports the corners and the corrected bitmap through
 * one callback. getInstance returns a single instance that is created eagerly, but each inputDoc
 * call builds its own analyzer and frame. The detection task's success listener chains the
 * correction task. Each of the four ways a call can end (correction success, correction failure, a
 * missing corner, detection failure) reports once to a non-null listener and then stops the
 * analyzer.
 */
package com.brabevel.docadjustlibrary;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionAnalyzer;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionAnalyzerFactory;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionAnalyzerSetting;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionCoordinateInput;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionResult;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewDetectResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档校正
 */
public class HIAIDocSDK {

    private static final String TAG = "HIAIDocSDK";
    private static final HIAIDocSDK ourInstance = new HIAIDocSDK();

    public static HIAIDocSDK getInstance() {
        return ourInstance;
    }

    private HIAIDocSDK() {
    }

    /**
     * 输入检测文档
     */
    public void inputDoc(Bitmap bitmap, OnDocResultListener onDocResultListener) {
        // 配置分析器
        MLDocumentSkewCorrectionAnalyzerSetting setting = new MLDocumentSkewCorrectionAnalyzerSetting.Factory().create();
        // 创建文档校正分析器
        MLDocumentSkewCorrectionAnalyzer analyzer = MLDocumentSkewCorrectionAnalyzerFactory.getInstance().
                getDocumentSkewCorrectionAnalyzer(setting);
        // 检测
        MLFrame frame = MLFrame.fromBitmap(bitmap);
        // Detection is asynchronous, so inputDoc returns at once and all results arrive through
        // the listeners below.
        Task<MLDocumentSkewDetectResult> task = analyzer.asyncDocumentSkewDetect(frame);
        task.addOnSuccessListener(new OnSuccessListener<MLDocumentSkewDetectResult>() {
            @Override
            public void onSuccess(MLDocumentSkewDetectResult result) {
                Point leftTopPosition = result.getLeftTopPosition();
                Point rightTopPosition = result.getRightTopPosition();
                Point leftBottomPosition = result.getLeftBottomPosition();
                Point rightBottomPosition = result.getRightBottomPosition();
                // The list the correction input is built from is ordered clockwise (left-top,
                // right-top, right-bottom, left-bottom). DocPointBean takes its arguments in a
                // different order (left-top, right-top, left-bottom, right-bottom).
                List<Point> list = new ArrayList<>();
                list.add(leftTopPosition);
                list.add(rightTopPosition);
                list.add(rightBottomPosition);
                list.add(leftBottomPosition);
                // A null corner means no usable quadrilateral, so correction is not attempted. The
                // list may already hold nulls, but it is only used inside this branch.
                if (leftTopPosition != null && rightTopPosition != null && leftBottomPosition != null && rightBottomPosition != null) {
                    // The corner bean is built before correction starts so the success callback
                    // can return the detected coordinates along with the image.
                    DocPointBean docPointBean = new DocPointBean(leftTopPosition.x, leftTopPosition.y, rightTopPosition.x, rightTopPosition.y, leftBottomPosition.x, leftBottomPosition.y, rightBottomPosition.x, rightBottomPosition.y);
                    // 根据检测结果构造输入数据
                    MLDocumentSkewCorrectionCoordinateInput coordinateData = new MLDocumentSkewCorrectionCoordinateInput(list);
                    // 校正
                    Task<MLDocumentSkewCorrectionResult> taskCorrect = analyzer.asyncDocumentSkewCorrect(frame, coordinateData);
                    // Correction runs on the same frame and analyzer as detection, so the analyzer
                    // is stopped only after this task ends.
                    taskCorrect.addOnSuccessListener(new OnSuccessListener<MLDocumentSkewCorrectionResult>() {
                        @Override
                        public void onSuccess(MLDocumentSkewCorrectionResult result) {
                            //处理校正成功后的图片
                            Bitmap correctedImage = result.getCorrected();
                            if (onDocResultListener != null) {
                                onDocResultListener.result(true, "校正成功", docPointBean, correctedImage);
                            }
                            // The listener is notified before stop(), and any exception from
                            // stop() is only printed, so a caller has already received its result.
                            if (analyzer != null) {
                                try {
                                    analyzer.stop();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            if (onDocResultListener != null) {
                                // Appending "" turns a null exception message into the string
                                // "null", so msg itself is never null.
                                onDocResultListener.result(false, e.getMessage() + "", null, null);
                            }
                            if (analyzer != null) {
                                try {
                                    analyzer.stop();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    });

                } else {
                    if (onDocResultListener != null) {
                        // All four corners are required, so a partial detection is reported as a
                        // failure with no point bean and no bitmap.
                        onDocResultListener.result(false, "检测失败", null, null);
                    }
                    if (analyzer != null) {
                        try {
                            analyzer.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // 检测失败
                if (onDocResultListener != null) {
                    // A failure at this stage is reported with null corners and a null image, the
                    // same as a missing corner.
                    onDocResultListener.result(false, e.getMessage() + "", null, null);
                }
                if (analyzer != null) {
                    try {
                        analyzer.stop();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * On failure the pointBean and resultBitmap arguments are always null; on success both come
     * from the detection and correction results.
     */
    public interface OnDocResultListener {
        void result(boolean isSuccess, String msg, DocPointBean pointBean, Bitmap resultBitmap);
    }
}
