package com.alvenor.mlwaterimg.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static long sLastID;

    /**
     * A new id on every call, e.g. "20240131235959123": the time to the millisecond, moved on by
     * one millisecond when a call comes in the same millisecond as the one before.
     */
    public static synchronized String createID() {
        long time = System.currentTimeMillis();
        if (time <= sLastID) {
            time = sLastID + 1;
        }
        sLastID = time;
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(time));
    }

    /**
     * Now, e.g. "2024-01-31 23:59:59".
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
