/*
 * Immutable value for one lesson page. The question and answer are CharSequences so styled text is
 * kept, and the image is an int resource id.
 */
package model;

/**
 * One lesson page: a question, its worked answer, an image and a video link ("_" for none).
 */
public class TrickItem {
    private final CharSequence question;
    private final CharSequence answer;
    private final int imageRes;
    private final String videoUrl;

    public TrickItem(CharSequence question, CharSequence answer, int imageRes, String videoUrl) {
        this.question = question;
        this.answer = answer;
        this.imageRes = imageRes;
        this.videoUrl = videoUrl;
    }

    public CharSequence getQuestion() {
        return question;
    }

    public CharSequence getAnswer() {
        return answer;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
