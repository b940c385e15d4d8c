// Stand-in for the maker's colour picker library (com.brabevel.yycolorpickerlibrary): a dialog of
// colour swatches, each labelled and tagged with its hex text; tapping one answers it and closes.
package com.brabevel.yycolorpickerlibrary.Core;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

public class YYColorPickerSDK {
    private static final YYColorPickerSDK INSTANCE = new YYColorPickerSDK();
    private static final int[] COLORS = {Color.RED, 0xFFFF9800, Color.YELLOW, 0xFF4CAF50,
            Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.BLACK, Color.WHITE};

    public static YYColorPickerSDK getInstance() {
        return INSTANCE;
    }

    /** Shows the swatches; the one equal to color (the current colour) is ticked. */
    public void choseColor(Context context, int color, boolean cancelable, final OnColorListener listener) {
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(3);
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("选择颜色").setView(grid)
                .setCancelable(cancelable).create();
        int size = (int) (72 * context.getResources().getDisplayMetrics().density);
        for (final int swatch : COLORS) {
            final String hex = String.format("#%06X", swatch & 0xFFFFFF);
            TextView view = new TextView(context);
            view.setText(swatch == color ? "✓" + hex : hex);
            view.setTag(hex);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(swatch);
            view.setTextColor(Color.red(swatch) + Color.green(swatch) + Color.blue(swatch) > 380 ? Color.BLACK : Color.WHITE);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(8, 8, 8, 8);
            grid.addView(view, lp);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.result(swatch, hex);
                }
            });
        }
        dialog.show();
    }

    public interface OnColorListener {
        void result(int color, String hexCode);
    }
}
