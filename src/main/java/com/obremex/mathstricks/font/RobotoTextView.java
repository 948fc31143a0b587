/*
 * Declares only the constructor used by layout inflation and adds nothing to AppCompatTextView's
 * behaviour.
 */
package com.obremex.mathstricks.font;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the app's text font (the system's Roboto).
 */
public class RobotoTextView extends AppCompatTextView {
    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
