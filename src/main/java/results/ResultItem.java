/*
 * Mutable record of one answered problem, filled in through setters and passed between screens as
 * a Parcelable. The parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, and correctness is read from the status icon rather than stored on its own.
 */
package results;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obremex.mathstricks.R;

/**
 * One problem of a session as it was answered. The status icon is a cross until the answer is
 * marked correct with ic_checked.
 */
public class ResultItem implements Parcelable {

    private CharSequence problemText;
    private String userAnswer;
    private String correctAnswer;
    private String timeText;
    private float timeTaken;
    private double problemDuration;
    private int statusIcon = R.drawable.ic_cross;

    public ResultItem() {
    }

    protected ResultItem(Parcel in) {
        // Read first because writeToParcel writes the problem text first; moving any read or write
        // shifts every field after it.
        problemText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        userAnswer = in.readString();
        correctAnswer = in.readString();
        timeText = in.readString();
        timeTaken = in.readFloat();
        problemDuration = in.readDouble();
        statusIcon = in.readInt();
    }

    /**
     * The framework looks up this public static CREATOR to rebuild single items and arrays from a
     * parcel.
     */
    public static final Creator<ResultItem> CREATOR = new Creator<ResultItem>() {
        @Override
        public ResultItem createFromParcel(Parcel in) {
            return new ResultItem(in);
        }

        @Override
        public ResultItem[] newArray(int size) {
            return new ResultItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // TextUtils writes the text together with its parcelable spans, so styled problem text
        // keeps its styling across the parcel.
        TextUtils.writeToParcel(problemText, dest, flags);
        dest.writeString(userAnswer);
        dest.writeString(correctAnswer);
        dest.writeString(timeText);
        dest.writeFloat(timeTaken);
        dest.writeDouble(problemDuration);
        dest.writeInt(statusIcon);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Any icon other than ic_checked, not only ic_cross, makes this false.
     */
    public boolean isCorrect() {
        return statusIcon == R.drawable.ic_checked;
    }

    public CharSequence getProblemText() {
        return problemText;
    }

    public void setProblemText(CharSequence problemText) {
        this.problemText = problemText;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public float getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(float timeTaken) {
        this.timeTaken = timeTaken;
    }

    public void setProblemDuration(double problemDuration) {
        this.problemDuration = problemDuration;
    }

    public int getStatusIcon() {
        return statusIcon;
    }

    public void setStatusIcon(int statusIcon) {
        this.statusIcon = statusIcon;
    }
}
