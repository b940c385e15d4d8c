// Stand-in for Huawei's ML Kit document skew correction analyzer (not served by any registry).
// Detection: the frame's luminance is split at its Otsu threshold; the largest connected bright
// region is the document (a light page on a darker background), and its extreme pixels by x+y and
// x-y are the corners. A frame without such contrast answers failure. Correction warps the given
// quad (left-top, right-top, right-bottom, left-bottom) into an upright rectangle (the cropper
// stand-in's warp, CropImageView.crop). Work is done at once; listeners are called on the main
// looper.
package com.huawei.hms.mlsdk.dsc;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;

import me.pqpo.smartcropperlib.view.CropImageView;

import java.util.List;

public class MLDocumentSkewCorrectionAnalyzer {

    /** Detection works on a copy whose longer side is at most this. */
    private static final int MAX_SIDE = 400;
    /** Least luminance gap between the document and its background. */
    private static final double MIN_CONTRAST = 40;
    /** Least share of the frame the document must cover. */
    private static final double MIN_AREA = 0.05;

    public Task<MLDocumentSkewDetectResult> asyncDocumentSkewDetect(MLFrame frame) {
        Bitmap src = frame.readBitmap();
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(src.getWidth(), src.getHeight()));
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        float sx = (float) src.getWidth() / w;
        float sy = (float) src.getHeight() / h;
        Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
        int n = w * h;
        int[] px = new int[n];
        small.getPixels(px, 0, w, 0, 0, w, h);
        int[] hist = new int[256];
        int[] lum = new int[n];
        for (int i = 0; i < n; i++) {
            int c = px[i];
            lum[i] = (299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF) + 114 * (c & 0xFF)) / 1000;
            hist[lum[i]]++;
        }
        // Otsu threshold
        long sumAll = 0;
        for (int k = 0; k < 256; k++) {
            sumAll += (long) k * hist[k];
        }
        long sumB = 0;
        int wB = 0;
        double bestVar = -1;
        double contrast = 0;
        int threshold = 255;
        for (int k = 0; k < 256; k++) {
            wB += hist[k];
            int wF = n - wB;
            if (wB == 0) {
                continue;
            }
            if (wF == 0) {
                break;
            }
            sumB += (long) k * hist[k];
            double mB = (double) sumB / wB;
            double mF = (double) (sumAll - sumB) / wF;
            double var = (double) wB * wF * (mF - mB) * (mF - mB);
            if (var > bestVar) {
                bestVar = var;
                threshold = k;
                contrast = mF - mB;
            }
        }
        if (contrast < MIN_CONTRAST) {
            return new Task<>(null, new Exception("no document found"));
        }
        // largest 4-connected region brighter than the threshold
        boolean[] seen = new boolean[n];
        int[] queue = new int[n];
        int bestCount = 0;
        int[] best = new int[4];
        for (int start = 0; start < n; start++) {
            if (seen[start] || lum[start] <= threshold) {
                continue;
            }
            int head = 0, tail = 0;
            queue[tail++] = start;
            seen[start] = true;
            // indexes of the pixels with min x+y, max x-y, max x+y, min x-y
            int[] ext = {start, start, start, start};
            while (head < tail) {
                int p = queue[head++];
                int x = p % w, y = p / w;
                if (x + y < ext[0] % w + ext[0] / w) ext[0] = p;
                if (x - y > ext[1] % w - ext[1] / w) ext[1] = p;
                if (x + y > ext[2] % w + ext[2] / w) ext[2] = p;
                if (x - y < ext[3] % w - ext[3] / w) ext[3] = p;
                int[] next = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
                for (int q : next) {
                    if (q >= 0 && !seen[q] && lum[q] > threshold) {
                        seen[q] = true;
                        queue[tail++] = q;
                    }
                }
            }
            if (tail > bestCount) {
                bestCount = tail;
                best = ext;
            }
        }
        if (bestCount < n * MIN_AREA) {
            return new Task<>(null, new Exception("no document found"));
        }
        // corners at the outer edges of the corner pixels, in the frame's pixels
        Point lt = new Point(Math.round(best[0] % w * sx), Math.round(best[0] / w * sy));
        Point rt = new Point(Math.round((best[1] % w + 1) * sx), Math.round(best[1] / w * sy));
        Point rb = new Point(Math.round((best[2] % w + 1) * sx), Math.round((best[2] / w + 1) * sy));
        Point lb = new Point(Math.round(best[3] % w * sx), Math.round((best[3] / w + 1) * sy));
        return new Task<>(new MLDocumentSkewDetectResult(lt, rt, rb, lb), null);
    }

    public Task<MLDocumentSkewCorrectionResult> asyncDocumentSkewCorrect(MLFrame frame, MLDocumentSkewCorrectionCoordinateInput input) {
        List<Point> p = input.getPoints();
        Bitmap out = CropImageView.crop(frame.readBitmap(), p.get(0), p.get(1), p.get(2), p.get(3));
        return new Task<>(new MLDocumentSkewCorrectionResult(out), null);
    }

    public void stop() {
    }
}
