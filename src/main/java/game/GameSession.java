/*
 * Holds one round's counters, timing and mode, and decides when the round ends. The host calls
 * setPractise and setLevel first, then loadSettings, then loadNextProblem before each problem and
 * setLastAnswerCorrect after each answer; isOver reads those counters to stop the round. getScore
 * stays gross, and the penalty is taken off only for the stars, the MaximumPoints target and the
 * result screen. saveSession finally writes the timing and the target into the result bundle.
 */
package game;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;

import com.obremex.mathstricks.R;

import java.util.ArrayList;

import app.fragments.CalculatorViewFragment;
import enums.TaskStatus;
import modes.GameType;
import results.ResultItem;
import tasks.DecimalTask;
import tasks.Task;

/**
 * The state and rules of one practice session. Task mode takes its type from the level and a
 * problem timer from the task; practise mode reads the "PracticeModeSettings" preferences.
 * A right answer scores POINTS; each wrong one costs deduction_granted_for_wrong_answer of the
 * net score that stars and MaximumPoints count.
 */
public class GameSession {

    /**
     * Points that a right answer earns; also the unit of the best possible score in getStarCount.
     */
    public static final int POINTS = 10;
    /**
     * Problem count for task-mode count types; practise replaces it with noOfProblems.
     */
    private static final int PROBLEMS = 10;
    /**
     * The net score at which a MaximumPoints round ends.
     */
    private static final int TARGET_POINTS = 100;
    /**
     * One minute; loadSettings sets this as the session length in every mode.
     */
    private static final long COUNT_DOWN_MILLIS = 60000;

    private final Context context;
    private final char decimalSeparator;
    /**
     * Points deducted for each wrong answer, read once from resources.
     */
    private final int penalty;
    /**
     * One item for each problem shown, appended by loadNextProblem; the newest item receives the
     * problem text.
     */
    private final ArrayList<ResultItem> results = new ArrayList<>();
    /**
     * Zeros until setSoundPool runs; after that, index 0 is the wrong-answer sound and index 1 the
     * right-answer sound.
     */
    private int[] soundIds = new int[2];
    private Task task;
    /**
     * NoOfMax until loadSettings picks the mode's type.
     */
    private GameType gameType = GameType.NoOfMax;
    private int level;
    private int topicLevel;
    private int layoutVersion;
    private int displayMode;
    private int questionCount;
    private int problemProgress;
    private int correct;
    private int incorrect;
    private int problems = PROBLEMS;
    private boolean practise;
    private boolean started;
    private boolean timerRunning;
    private boolean timeoutSuppressed;
    /**
     * Starts true so that a Last type does not end before its first answer.
     */
    private boolean lastAnswerCorrect = true;
    private boolean explanations;
    private boolean hints;
    private boolean adaptiveFeedback;
    /**
     * Seconds for each problem; 0 in practise turns the problem timer off.
     */
    private double problemDuration;
    /**
     * Milliseconds, always stored as a non-negative value.
     */
    private long elapsedTime;
    private long sessionDuration;

    public GameSession(Context context) {
        this.context = context;
        decimalSeparator = DecimalTask.getSeparator(context);
        penalty = context.getResources().getInteger(R.integer.deduction_granted_for_wrong_answer);
    }

    /** prefs are the practise settings; they are read in practise mode only. */
    public void loadSettings(Task task, SharedPreferences prefs) {
        // Reads practise and level, so setPractise and setLevel must be called before this method.
        this.task = task;
        if (practise) {
            gameType = GameType.Practise;
            // Settings missing from prefs fall back to 20 problems, no problem timer, explanations
            // and hints on, and adaptive feedback off.
            problems = prefs.getInt("noOfProblems", 20);
            problemDuration = prefs.getInt("problemDuration", 0);
            explanations = prefs.getBoolean("explanations", true);
            hints = prefs.getBoolean("hints", true);
            adaptiveFeedback = prefs.getBoolean("adaptiveFeedback", false);
        } else {
            // Task mode keeps the default problem count and uses the task's own time for each
            // problem.
            gameType = GameType.forLevel(level);
            problemDuration = task.getDuration();
        }
        sessionDuration = COUNT_DOWN_MILLIS;
    }

    /**
     * Adds a result item for the next problem, unless the session is over: count types after
     * their problems, MaximumPoints at its target, the Last types after a wrong answer, count-down
     * types once their timer stopped.
     */
    public boolean loadNextProblem(Task task, boolean sessionRunning) {
        this.task = task;
        // A finished round returns false before adding an item, so results and questionCount stop
        // growing.
        if (isOver() || isCountDownMode() && !sessionRunning) return false;
        questionCount++;
        results.add(new ResultItem());
        return true;
    }

    /**
     * The end rule for each type, e.g. NoOfMax with 10 problems ends after 7 right and 3 wrong
     * answers, while the count-down types never end here and stop only through their timer.
     */
    private boolean isOver() {
        switch (gameType) {
            case LastQuestions:
            case LastTime:
                return !lastAnswerCorrect;
            case MaximumPoints:
                // With a penalty of 5, 11 right and 2 wrong give 110 - 10 = 100, which ends the
                // round.
                return getScore() - incorrect * penalty >= TARGET_POINTS;
            case CountDown:
            case NoOfCorrect:
                return false;
            default:
                return correct + incorrect >= problems;
        }
    }

    /**
     * Adds to a finished session's result what the result screen shows besides the counts: the
     * task status, the seconds played, the problem count and the points target.
     */
    public void saveSession(int topicLevel, Bundle args, CalculatorViewFragment.SessionTimer timer) {
        // Without a timer the chronometer time counts; with one, the session length minus the time
        // left counts, e.g. 60 s with 15 s remaining gives 45. timeTaken and countDownTime then
        // get the same value.
        long seconds = timer == null ? elapsedTime / 1000 : sessionDuration / 1000 - timer.getSecondsRemaining();
        args.putSerializable("taskStatus", practise ? TaskStatus.Nill : TaskStatus.Completed);
        args.putLong("timeTaken", seconds);
        args.putLong("countDownTime", seconds);
        args.putInt("noOfProblems", problems);
        args.putInt("MaximumPoints", TARGET_POINTS);
    }

    public void setLastAnswerCorrect(boolean lastAnswerCorrect) {
        // Each call counts one answer, and a false value ends a Last type on the next isOver
        // check.
        this.lastAnswerCorrect = lastAnswerCorrect;
        if (lastAnswerCorrect) correct++;
        else incorrect++;
    }

    /** Points before the penalty, which the result screen deducts. */
    public int getScore() {
        return correct * POINTS;
    }

    /** 0 to 3: thirds of the best net score for the problems answered. */
    public int getStarCount() {
        // E.g. 8 right and 2 wrong with a penalty of 5: 3 x (80 - 10) / 100 = 2 stars. A negative
        // net score gives 0, and no answers give 0 without dividing.
        int answered = correct + incorrect;
        return answered == 0 ? 0 : Math.max(0, 3 * (getScore() - incorrect * penalty) / (answered * POINTS));
    }

    public int getCorrectCount() {
        return correct;
    }

    public int getIncorrectCount() {
        return incorrect;
    }

    public boolean isCountDownMode() {
        // Both count-down types also stop loadNextProblem from adding problems once the session
        // timer has stopped.
        return gameType == GameType.CountDown || gameType == GameType.NoOfCorrect;
    }

    public long getCountDownMillis() {
        return COUNT_DOWN_MILLIS;
    }

    public boolean isProblemTimerDisabled() {
        // Task mode always has a problem timer, even when the task's duration is 0.
        return practise && problemDuration == 0;
    }

    /** Answer times are always measured, with or without a problem timer. */
    public boolean isTimingEnabled() {
        return true;
    }

    public double getProblemDuration() {
        return problemDuration;
    }

    public long getProblemTimeMillis() {
        // E.g. 7.5 s gives 7500 ms; fractions of a millisecond are dropped.
        return (long) (problemDuration * 1000);
    }

    public int getProblemTimerMax() {
        return (int) getProblemTimeMillis();
    }

    public long getTimeBonus(Task task) {
        // Taken from the task passed in, not from the session's task, and the same in every mode.
        return (long) (task.getDuration() * 1000);
    }

    /** Explanations are a practise setting; decimals have none. */
    public boolean isExplanationEnabled(int topicLevel) {
        // topicLevel is compared with the id of the decimals title string, the same id scheme that
        // chapters use.
        return practise && explanations && topicLevel != R.string.decimals;
    }

    /** With explanations the answer card fades back in for 350 ms before a problem can be read. */
    public long getStartOffset() {
        // Uses the topicLevel from setTopicLevel, not a parameter.
        return isExplanationEnabled(topicLevel) ? 350 : 0;
    }

    public boolean isAdaptiveFeedbackEnabled() {
        return practise && adaptiveFeedback;
    }

    /** The chapter's hint in practise mode with hints on, or when forced; else null. */
    public String getHint(boolean force) {
        // Also null when no task is loaded yet, even when forced.
        return task != null && (force || practise && hints) ? task.getHint() : null;
    }

    public String getAnswerPrefix() {
        return "Ans:";
    }

    /** The number of problems of this session, for its summary. */
    public int getSessionResultCount() {
        // Can be smaller than the number of items loaded if setQuestionCount lowered the count.
        return Math.min(questionCount, results.size());
    }

    public ArrayList<ResultItem> getResults() {
        return results;
    }

    public void setProblemText(SpannableStringBuilder problemText) {
        // Goes to the newest item; if no problem is loaded, the text is dropped.
        if (!results.isEmpty()) results.get(results.size() - 1).setProblemText(problemText);
    }

    /** Loads the wrong- and right-answer sounds into the pool. */
    public void setSoundPool(SoundPool soundPool) {
        // The order matters: getSoundIds()[0] plays the wrong sound and [1] the right one.
        soundIds = new int[]{soundPool.load(context, R.raw.answer_wrong, 1), soundPool.load(context, R.raw.answer_right, 1)};
    }

    public int[] getSoundIds() {
        return soundIds;
    }

    /** Either sign: a stopped chronometer's base minus now, or a tick's now minus base. */
    public void setElapsedTime(long elapsedTime) {
        // Stored as an absolute value, so -42000 and 42000 both become 42 s.
        this.elapsedTime = Math.abs(elapsedTime);
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public long getChronometerBase() {
        // A chronometer given this base shows elapsedTime as already passed, so a paused clock
        // resumes where it stopped.
        return SystemClock.elapsedRealtime() - elapsedTime;
    }

    public boolean isElapsedTimeFinal() {
        // Same as isOver: once the round is over, the elapsed time is the final one.
        return isOver();
    }

    public GameType getGameType() {
        return gameType;
    }

    public char getDecimalSeparator() {
        return decimalSeparator;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTopicLevel(int topicLevel) {
        this.topicLevel = topicLevel;
    }

    public boolean isPractise() {
        return practise;
    }

    public void setPractise(boolean practise) {
        this.practise = practise;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setTimerRunning(boolean timerRunning) {
        this.timerRunning = timerRunning;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public int getLayoutVersion() {
        return layoutVersion;
    }

    public void setLayoutVersion(int layoutVersion) {
        this.layoutVersion = layoutVersion;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public boolean isTimeoutSuppressed() {
        return timeoutSuppressed;
    }

    public void setTimeoutSuppressed(boolean timeoutSuppressed) {
        this.timeoutSuppressed = timeoutSuppressed;
    }

    public void setProblemProgress(int problemProgress) {
        this.problemProgress = problemProgress;
    }

    public long getSessionDuration() {
        return sessionDuration;
    }

    public void setSessionDuration(long sessionDuration) {
        this.sessionDuration = sessionDuration;
    }
}
