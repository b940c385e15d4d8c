// Stand-in for the maker's view library (com.brabevel.yyviewsdklibrary): its zoomable image view,
// the same view as the PhotoView stand-in it extends.
package com.brabevel.yyviewsdklibrary.Dialog.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends com.github.chrisbanes.photoview.PhotoView {
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
