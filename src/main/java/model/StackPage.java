/*
 * Immutable pair of string resource ids, the page heading and its content, read back unchanged
 * through two getters.
 */
package model;

/**
 * One wizard page: a heading and a content string resource.
 */
public class StackPage {
    private final int headingRes;
    private final int contentRes;

    public StackPage(int headingRes, int contentRes) {
        this.headingRes = headingRes;
        this.contentRes = contentRes;
    }

    public int getHeadingRes() {
        return headingRes;
    }

    public int getContentRes() {
        return contentRes;
    }
}
