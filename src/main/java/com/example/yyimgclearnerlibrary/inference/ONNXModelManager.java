/*
 * Holds the one process-wide ONNX Runtime environment and session that InferenceEngine runs
 * against. getInstance lazily creates the manager, whose constructor obtains the environment. A
 * load method must succeed before the session, the name arrays and the loaded flag are usable.
 * loadModel copies the bundled asset into app-private storage, checks its size and opens a CPU
 * session; loadModelFromPath opens an existing file and tries NNAPI. releaseModel closes only the
 * session, while release also closes the environment and drops the singleton.
 */
package com.example.yyimgclearnerlibrary.inference;

import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtSession;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * ONNX 模型管理器
 * 负责模型的加载、复制和生命周期管理
 */
public class ONNXModelManager {
    private static final String TAG = "ONNXModelManager";
    private static final String MODEL_FILE_NAME = "migan.onnx";
    private static final String MODEL_ASSET_PATH = "models/" + MODEL_FILE_NAME;
    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes; copyModelFromAssets keeps an existing copy only if it
     * is strictly larger than this.
     */
    private static final long EXPECTED_MODEL_SIZE = 20 * 1024 * 1024; // 20MB

    /**
     * Set back to null by release, after which the next getInstance builds a fresh manager with a
     * new environment.
     */
    private static ONNXModelManager instance;

    private OrtEnvironment environment;
    private OrtSession session;
    /**
     * Set only after the session and name arrays are assigned, and cleared by releaseModel. Both
     * loaders return early while it is true and a session exists.
     */
    private boolean isModelLoaded = false;
    /**
     * Written by the constructor, loadModel and copyModelFromAssets, and cleared by a successful
     * loadModel; loadModelFromPath leaves it unchanged.
     */
    private String lastError;

    /**
     * InferenceEngine binds the image to index 0 and the mask to index 1 of this array.
     */
    private String[] inputNames;
    private String[] outputNames;

    /**
     * 获取上次错误信息
     */
    public String getLastError() {
        return lastError;
    }

    private ONNXModelManager() {
        try {
            // If this throws, environment stays null and every later loadModel returns false.
            environment = OrtEnvironment.getEnvironment();
        } catch (Exception e) {
            Log.e(TAG, "Failed to create OrtEnvironment: " + e.getMessage());
            lastError = "Failed to create OrtEnvironment: " + e.getMessage();
        }
    }

    public static synchronized ONNXModelManager getInstance() {
        if (instance == null) {
            instance = new ONNXModelManager();
        }
        return instance;
    }

    /**
     * 从 assets 加载模型
     * @param context Android Context
     * @return 是否加载成功
     */
    public synchronized boolean loadModel(Context context) {
        Log.d(TAG, "[TRACE_LOAD] loadModel() called");

        // Returns true without reloading, so switching to another model requires releaseModel
        // first.
        if (isModelLoaded && session != null) {
            Log.d(TAG, "[TRACE_LOAD] Model already loaded");
            return true;
        }

        if (environment == null) {
            lastError = "OrtEnvironment not initialized";
            Log.e(TAG, "[TRACE_LOAD] " + lastError);
            return false;
        }

        try {
            // 将模型从 assets 复制到内部存储
            Log.d(TAG, "[TRACE_LOAD] Starting to copy model from assets...");
            // copyModelFromAssets records its own lastError before returning null, so this branch
            // only logs.
            String modelPath = copyModelFromAssets(context);
            if (modelPath == null) {
                Log.e(TAG, "[TRACE_LOAD] Failed to copy model from assets");
                return false;
            }

            // 验证模型文件
            File modelFile = new File(modelPath);
            if (!modelFile.exists()) {
                lastError = "Model file does not exist after copy";
                Log.e(TAG, "[TRACE_LOAD] " + lastError);
                return false;
            }

            long fileSize = modelFile.length();
            Log.d(TAG, "[TRACE_LOAD] Model file size: " + (fileSize / 1024 / 1024) + " MB");

            // A file under 1 MiB (1,048,576 bytes) is deleted so that the next call copies it
            // again.
            if (fileSize < 1024 * 1024) { // 小于 1MB 视为无效
                lastError = "Model file too small, copy may have failed: " + fileSize + " bytes";
                Log.e(TAG, "[TRACE_LOAD] " + lastError);
                modelFile.delete();
                return false;
            }

            // 创建会话选项（仅使用 CPU 执行，不启用 NNAPI）
            Log.d(TAG, "[TRACE_LOAD] Creating session options...");
            OrtSession.SessionOptions sessionOptions = new OrtSession.SessionOptions();
            sessionOptions.setOptimizationLevel(OrtSession.SessionOptions.OptLevel.BASIC_OPT);
            // 使用全部处理器核心
            int cores = Runtime.getRuntime().availableProcessors();
            // One thread per reported core, so 8 cores give 8 threads; Math.max keeps the count at
            // least 1.
            sessionOptions.setIntraOpNumThreads(Math.max(1, cores));
            Log.d(TAG, "[TRACE_LOAD] Using " + cores + " threads");

            Log.d(TAG, "[TRACE_LOAD] Using CPU execution provider");

            // 创建会话
            Log.d(TAG, "[TRACE_LOAD] Creating ONNX session from: " + modelPath);
            long sessionStart = System.currentTimeMillis();
            try {
                // The options are closed whether or not creation throws. If it throws, session is
                // not assigned and the outer catch returns false.
                session = environment.createSession(modelPath, sessionOptions);
            } finally {
                sessionOptions.close();
            }
            long sessionEnd = System.currentTimeMillis();
            // The second figure uses integer division, so 2,750 ms is logged as 2s.
            Log.d(TAG, "[TRACE_LOAD] Session created successfully in " + (sessionEnd - sessionStart) + "ms (" + ((sessionEnd - sessionStart) / 1000) + "s)");

            // 获取输入输出名称
            inputNames = session.getInputNames().toArray(new String[0]);
            outputNames = session.getOutputNames().toArray(new String[0]);

            Log.d(TAG, "[TRACE_LOAD] Model loaded successfully");
            Log.d(TAG, "[TRACE_LOAD] Input names: " + String.join(", ", inputNames));
            Log.d(TAG, "[TRACE_LOAD] Output names: " + String.join(", ", outputNames));

            isModelLoaded = true;
            lastError = null;
            return true;

        } catch (Exception e) {
            // Any failure in the checks, the options, session creation or the name lookup returns
            // false, with its message kept in lastError.
            lastError = "Failed to load model: " + e.getMessage();
            Log.e(TAG, "[TRACE_LOAD] " + lastError);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 从指定路径加载模型
     * @param modelPath 模型文件路径
     * @return 是否加载成功
     */
    public synchronized boolean loadModelFromPath(String modelPath) {
        if (isModelLoaded && session != null) {
            Log.d(TAG, "Model already loaded");
            return true;
        }

        try {
            File modelFile = new File(modelPath);
            if (!modelFile.exists()) {
                Log.e(TAG, "Model file not found: " + modelPath);
                return false;
            }

            // 创建会话选项
            OrtSession.SessionOptions sessionOptions = new OrtSession.SessionOptions();
            sessionOptions.setOptimizationLevel(OrtSession.SessionOptions.OptLevel.ALL_OPT);
            // Half the cores, at least one: 8 cores give 4 threads, and 1 core gives 0, which
            // becomes 1.
            sessionOptions.setIntraOpNumThreads(Math.max(1, Runtime.getRuntime().availableProcessors() / 2));

            // 尝试使用 NNAPI
            try {
                // If NNAPI cannot be added, the exception is swallowed and the session is created
                // with the default CPU provider.
                sessionOptions.addNnapi();
                Log.d(TAG, "NNAPI execution provider enabled");
            } catch (Exception e) {
                Log.w(TAG, "NNAPI not available, using CPU");
            }

            // 创建会话
            try {
                session = environment.createSession(modelPath, sessionOptions);
            } finally {
                sessionOptions.close();
            }

            // 获取输入输出名称
            inputNames = session.getInputNames().toArray(new String[0]);
            outputNames = session.getOutputNames().toArray(new String[0]);

            Log.d(TAG, "Model loaded from: " + modelPath);
            Log.d(TAG, "Input names: " + String.join(", ", inputNames));
            Log.d(TAG, "Output names: " + String.join(", ", outputNames));

            isModelLoaded = true;
            return true;

        } catch (Exception e) {
            Log.e(TAG, "Failed to load model: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 将模型从 assets 复制到内部存储
     * @param context Android Context
     * @return 复制后的文件路径，失败时为 null
     */
    private String copyModelFromAssets(Context context) {
        Log.d(TAG, "[TRACE_COPY] copyModelFromAssets() called");

        File modelFile = new File(context.getFilesDir(), MODEL_FILE_NAME);

        // Any existing file of 20 MiB or less counts as incomplete and is deleted and copied
        // again.
        if (modelFile.exists() && modelFile.length() > EXPECTED_MODEL_SIZE) {
            Log.d(TAG, "[TRACE_COPY] Model file already exists: " + modelFile.getAbsolutePath() +
                   " (" + (modelFile.length() / 1024 / 1024) + " MB)");
            return modelFile.getAbsolutePath();
        }

        // 删除旧文件
        if (modelFile.exists()) {
            Log.d(TAG, "[TRACE_COPY] Deleting incomplete model file");
            modelFile.delete();
        }

        InputStream is = null;
        BufferedOutputStream os = null;

        try {
            Log.d(TAG, "[TRACE_COPY] Opening model from assets: " + MODEL_ASSET_PATH);

            // The same 64 KiB size is used for both stream buffers and the copy array.
            int bufferSize = 64 * 1024; // 64KB buffer
            is = new BufferedInputStream(context.getAssets().open(MODEL_ASSET_PATH), bufferSize);
            os = new BufferedOutputStream(new FileOutputStream(modelFile), bufferSize);

            byte[] buffer = new byte[bufferSize];
            int read;
            long totalBytes = 0;
            long lastLogTime = System.currentTimeMillis();

            // Stops when read returns -1 at the end of the stream; totalBytes feeds the progress
            // log and the final size.
            while ((read = is.read(buffer)) > 0) {
                os.write(buffer, 0, read);
                totalBytes += read;

                // 每 1000ms 打印一次进度
                long currentTime = System.currentTimeMillis();
                // Logs at most about once per second, however many chunks were copied in between.
                if (currentTime - lastLogTime > 1000) {
                    Log.d(TAG, "[TRACE_COPY] Copying model: " + (totalBytes / 1024 / 1024) + " MB");
                    lastLogTime = currentTime;
                }
            }

            os.flush();
            os.close();
            is.close();

            Log.d(TAG, "[TRACE_COPY] Model copied to: " + modelFile.getAbsolutePath() +
                   " (" + (totalBytes / 1024 / 1024) + " MB)");
            return modelFile.getAbsolutePath();

        } catch (Exception e) {
            lastError = "Failed to copy model from assets: " + e.getMessage();
            Log.e(TAG, "[TRACE_COPY] " + lastError);
            e.printStackTrace();

            // 清理
            try {
                if (os != null) os.close();
                if (is != null) is.close();
            } catch (Exception ignored) {
            }

            // 删除不完整的文件
            if (modelFile.exists()) {
                // A partial copy is removed so a later call does not reuse it; the caller receives
                // null.
                modelFile.delete();
            }
            return null;
        }
    }

    /**
     * 获取 OrtEnvironment
     */
    public OrtEnvironment getEnvironment() {
        return environment;
    }

    /**
     * 获取 OrtSession
     */
    public OrtSession getSession() {
        // Null before a successful load and after releaseModel; InferenceEngine checks
        // isModelLoaded before using it.
        return session;
    }

    /**
     * 检查模型是否已加载
     */
    public boolean isModelLoaded() {
        return isModelLoaded;
    }

    /**
     * 获取输入名称
     */
    public String[] getInputNames() {
        return inputNames;
    }

    /**
     * 获取输出名称
     */
    public String[] getOutputNames() {
        return outputNames;
    }

    /**
     * 释放模型资源
     */
    public synchronized void releaseModel() {
        try {
            if (session != null) {
                // Frees the native session; the input and output name arrays keep their values.
                session.close();
                session = null;
            }
            isModelLoaded = false;
            Log.d(TAG, "Model released");
        } catch (Exception e) {
            Log.e(TAG, "Error releasing model: " + e.getMessage());
        }
    }

    /**
     * 释放所有资源
     */
    public synchronized void release() {
        // Closes the session before the environment and then clears the singleton. Code still
        // holding this manager sees a null environment, so loadModel on it returns false.
        releaseModel();
        try {
            if (environment != null) {
                environment.close();
                environment = null;
            }
            instance = null;
            Log.d(TAG, "All resources released");
        } catch (Exception e) {
            Log.e(TAG, "Error releasing resources: " + e.getMessage());
        }
    }
}
