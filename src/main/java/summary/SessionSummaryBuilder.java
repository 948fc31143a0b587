/*
 * Turns the session's ResultItem list into a correct count, per-question texts and times. It then
 * updates a comma-separated history of percentages, stored in the "session_history" preferences
 * under the problem type key. Finally it packs all of this, with the level title and an m:ss time,
 * into a SessionSummary. Because build writes the history, each call adds one entry.
 */
package summary;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

import game.GameUtils;
import modes.GameType;
import results.ResultItem;
import session.SessionSummary;

/**
 * Builds the summary of a finished practice session from its results and keeps the percent
 * correct of the last 10 sessions of each chapter.
 */
public class SessionSummaryBuilder {

    /**
     * How many percentages the history keeps per problem type.
     */
    private static final int RECENT = 10;
    private final AppCompatActivity activity;
    private final int level;
    private final int topicLevel;
    private final ArrayList<ResultItem> results;
    private final String problemType;
    private final long elapsedSeconds;

    public SessionSummaryBuilder(AppCompatActivity activity, int level, int topicLevel, ArrayList<ResultItem> lastResults,
                                 GameType type, String problemType, double taskDurationSec, long elapsedSeconds) {
        this.activity = activity;
        this.level = level;
        this.topicLevel = topicLevel;
        this.results = lastResults;
        this.problemType = problemType;
        this.elapsedSeconds = elapsedSeconds;
    }

    /** Records this session in the chapter's history, so call it once a session. */
    public SessionSummary build() {
        int n = results.size();
        int correct = 0;
        String[] questions = new String[n];
        float[] seconds = new float[n];
        for (int i = 0; i < n; i++) {
            ResultItem item = results.get(i);
            if (item.isCorrect()) correct++;
            // String.valueOf turns a null problem text into "null" rather than failing.
            questions[i] = String.valueOf(item.getProblemText());
            seconds[i] = item.getTimeTaken();
        }
        // The percent is truncated: 7 correct of 9 gives 77. An empty session gives 0 and still
        // enters the history.
        int percent = n == 0 ? 0 : correct * 100 / n;

        SharedPreferences prefs = activity.getSharedPreferences("session_history", Context.MODE_PRIVATE);
        ArrayList<String> history = new ArrayList<>();
        // A missing or empty entry splits to a single empty string, which the isEmpty check drops,
        // so a first session starts from an empty history.
        for (String p : prefs.getString(problemType, "").split(","))
            if (!p.isEmpty()) history.add(p);
        history.add(String.valueOf(percent));
        while (history.size() > RECENT) history.remove(0);
        prefs.edit().putString(problemType, TextUtils.join(",", history)).apply();
        int[] recent = new int[history.size()];
        for (int i = 0; i < recent.length; i++) recent[i] = Integer.parseInt(history.get(i));

        // The time reads as minutes, then two-digit seconds, so 125 seconds gives "2:05";
        // Locale.US keeps the digits ASCII.
        return new SessionSummary(n, GameUtils.getLevelTitle(topicLevel, level, activity), percent,
                String.format(Locale.US, "%d:%02d", elapsedSeconds / 60, elapsedSeconds % 60),
                questions, seconds, recent);
    }
}
