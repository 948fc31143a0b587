/*
 * Serializable record of one level's outcome. Pass status and stars are worked out on each call
 * from the completion flag and from the accuracy measured against the required accuracy.
 */
package results;

import java.io.Serializable;

/** The result of one level of a number game. */
public class GameResult implements Serializable {

    private final int level;
    private final boolean completed;
    private final int score;
    private final int accuracy;
    private final long timeSpentMillis;
    private final double requiredAccuracy;
    private final int rewardCoins;
    /**
     * The constructor does not set this, so it stays null until setCategory is called.
     */
    private String category;

    /** Accuracies are percentages; the level is passed when completed at the required accuracy. */
    public GameResult(int level, String levelLabel, boolean completed, int score, int accuracy,
                      long timeSpentMillis, int correctCount, int totalCount, int firstTryCount,
                      double requiredAccuracy, long startTimeMillis, boolean multiplayer, int players,
                      int hintCount, int playerIndex, int rewardCoins) {
        this.level = level;
        this.completed = completed;
        this.score = score;
        this.accuracy = accuracy;
        this.timeSpentMillis = timeSpentMillis;
        this.requiredAccuracy = requiredAccuracy;
        this.rewardCoins = rewardCoins;
    }

    public int getLevel() {
        return level;
    }

    public boolean isSolved() {
        return completed;
    }

    public boolean isPassed() {
        // Compares an int percentage with a double threshold: accuracy 59 fails a requirement of
        // 59.5, and 60 passes it.
        return completed && accuracy >= requiredAccuracy;
    }

    /** 0 unless passed; then 3 from 90% accuracy, 2 from 60%, else 1. */
    public int getStars() {
        // Completed at 75% with 60 required gives 2 stars and 95% gives 3; a result that did not
        // pass gives 0 whatever its accuracy.
        return !isPassed() ? 0 : accuracy >= 90 ? 3 : accuracy >= 60 ? 2 : 1;
    }

    public int getScore() {
        return score;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public long getTimeSpentMillis() {
        return timeSpentMillis;
    }

    public int getRewardCoins() {
        return rewardCoins;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
