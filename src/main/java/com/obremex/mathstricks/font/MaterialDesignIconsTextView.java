/*
 * Declares only the constructor used when inflating from XML, so the view comes from layouts and
 * behaves as a plain TextView.
 */
package com.obremex.mathstricks.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** An icon drawn as text; the icons are plain characters in the default font. */
public class MaterialDesignIconsTextView extends TextView {
    public MaterialDesignIconsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
