package com.alvenor.mlwaterimg.Activity;

import android.content.Context;

import com.brabevel.yywaterimgviewlibrary.Core.YYWaterMarkBg;

import java.util.List;

/**
 * The text watermark of the ToolWate screens: the watermark library's own drawing under the app's
 * name.
 */
public class ToolWaterMarkBg extends YYWaterMarkBg {

    public ToolWaterMarkBg(Context context, List<String> labels, int degrees, int fontSize) {
        super(context, labels, degrees, fontSize);
    }
}
