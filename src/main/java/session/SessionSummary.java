/*
 * Immutable bundle of one session's figures, carried between screens as a Parcelable. The arrays
 * are kept and returned as the same instances, not copied.
 */
package session;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Figures of one finished practice session for the summary pages: stats, a question-wise chart
 * (each question's text and seconds taken) and the percent correct of recent sessions.
 */
public class SessionSummary implements Parcelable {

    private final int count;
    private final String title;
    private final int percent;
    private final String duration;
    /**
     * Entry i pairs with answerData[i], giving question i's text and the seconds it took.
     */
    private final String[] questionData;
    private final float[] answerData;
    private final int[] recentSessions;

    public SessionSummary(int count, String title, int percent, String duration, String[] questionData,
                          float[] answerData, int[] recentSessions) {
        this.count = count;
        this.title = title;
        this.percent = percent;
        this.duration = duration;
        this.questionData = questionData;
        this.answerData = answerData;
        this.recentSessions = recentSessions;
    }

    protected SessionSummary(Parcel in) {
        // Java evaluates arguments left to right, so these reads run in the order writeToParcel
        // writes the fields; reordering either side mismatches them.
        this(in.readInt(), in.readString(), in.readInt(), in.readString(), in.createStringArray(),
                in.createFloatArray(), in.createIntArray());
    }

    /**
     * Public static CREATOR that the framework looks up to rebuild summaries and arrays of them.
     */
    public static final Creator<SessionSummary> CREATOR = new Creator<SessionSummary>() {
        @Override
        public SessionSummary createFromParcel(Parcel in) {
            return new SessionSummary(in);
        }

        @Override
        public SessionSummary[] newArray(int size) {
            return new SessionSummary[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeString(title);
        dest.writeInt(percent);
        dest.writeString(duration);
        // Each array is written with its length, so the matching create*Array call reads it back
        // at the right size.
        dest.writeStringArray(questionData);
        dest.writeFloatArray(answerData);
        dest.writeIntArray(recentSessions);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel.
        return 0;
    }

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public int getPercent() {
        return percent;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Returns the stored array itself, so changes a caller makes show up in this summary.
     */
    public String[] getQuestionData() {
        return questionData;
    }

    public float[] getAnswerData() {
        return answerData;
    }

    public int[] getRecentSessions() {
        return recentSessions;
    }
}
