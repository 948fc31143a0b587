/*
 * Checks that MySeekBar reports a thumb right after it is built from an attribute set, and
 * afterwards the exact drawable given to setThumb.
 */
package com.obremex.mathstricks.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySeekBarTest {

    @Test
    public void thumbFromBaseConstructorThenFromSetThumb() {
        MySeekBar seekBar = new MySeekBar(Robolectric.setupActivity(android.app.Activity.class),
                Robolectric.buildAttributeSet().build());
        assertNotNull(seekBar.getSeekBarThumb());

        ColorDrawable thumb = new ColorDrawable();
        seekBar.setThumb(thumb);
        // assertSame passes only for that same drawable instance.
        assertSame(thumb, seekBar.getSeekBarThumb());
    }
}
