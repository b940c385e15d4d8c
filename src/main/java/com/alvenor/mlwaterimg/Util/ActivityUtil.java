/*
 * Starts the given activity class from the given context with a bare explicit Intent.
 */
package com.alvenor.mlwaterimg.Util;

import android.content.Context;
import android.content.Intent;

public class ActivityUtil {

    public static void skipActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }
}
