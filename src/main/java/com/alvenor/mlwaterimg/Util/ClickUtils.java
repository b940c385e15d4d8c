package com.alvenor.mlwaterimg.Util;

import android.content.Context;
import android.os.Vibrator;

public class ClickUtils {

    /**
     * A long vibration, used when a batch task is done.
     */
    public static void longVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(500);
        }
    }
}
