// Stand-in for MPAndroidChart (not served here): a chart's description text.
package com.github.mikephil.charting.components;

public class Description {
    /**
     * The text is empty here, while MPAndroidChart's default is "Description Label".
     */
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
