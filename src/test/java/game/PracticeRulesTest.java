/*
 * Tests practice problem generation and GameSession rules: every chapter level produces answers
 * that match an independent evaluation of the problem text, level bands choose operand ranges,
 * tricks and decimal places, decimals follow the locale's separator, and each game type ends by
 * its own rule. Sessions are built by session(), which writes the "PracticeModeSettings"
 * preferences before loadSettings reads them. play() then records answers while loadNextProblem
 * keeps returning true.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.obremex.mathstricks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Locale;

import data.ChapterRepository;
import model.Chapter;
import modes.GameType;
import tasks.Task;
import tasks.TrickTask;

@RunWith(RobolectricTestRunner.class)
public class PracticeRulesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Evaluates problem text independently of the task: commas become points and the text splits
     * on spaces. A single token is squared, so "7" gives 49; otherwise the first and last tokens
     * are combined by the middle one, so "12 + 3" gives 15. Any other middle token is taken as a
     * percentage, first times last over 100, so 15 and 80 give 12. BigDecimal.divide throws
     * ArithmeticException for a quotient that does not terminate, so division problems must come
     * out exact.
     */
    private static BigDecimal eval(String text) {
        String[] t = text.replace(',', '.').split(" ");
        BigDecimal a = new BigDecimal(t[0].replace("%", ""));
        if (t.length == 1) return a.multiply(a);
        BigDecimal b = new BigDecimal(t[t.length - 1]);
        switch (t[1]) {
            case "+": return a.add(b);
            case "-": return a.subtract(b);
            case "x": return a.multiply(b);
            case "÷": return a.divide(b);
            default: return a.multiply(b).divide(BigDecimal.valueOf(100));
        }
    }

    @Test
    public void everyLevelMakesRightNonNegativeAnswers() {
        for (Chapter chapter : ChapterRepository.getChapters(ctx)) {
            for (int level = 1; level <= GameUtils.getTotalLevels(chapter.getId()); level++) {
                Task task = GameUtils.createTask(chapter.getId(), level, ctx);
                // Ten generations per level sample the random operands.
                for (int i = 0; i < 10; i++) {
                    task.generate();
                    BigDecimal expected = eval(task.getProblemText());
                    String msg = chapter.getChapterId() + " " + level + ": " + task.getProblemText();
                    // compareTo ignores scale, so 2.50 and 2.5 count as equal; the answer text is
                    // parsed as a BigDecimal, which works only with a point separator, as in the
                    // default test locale.
                    assertEquals(msg, 0, expected.compareTo(new BigDecimal(task.getAnswer())));
                    // A delta of 0 requires the double answer to equal the evaluated value
                    // exactly.
                    assertEquals(msg, expected.doubleValue(), task.getAnswerValue(), 0);
                    assertTrue(msg, task.getAnswerValue() >= 0);
                }
            }
        }
    }

    @Test
    public void bandsSetRangesTricksAndDecimalPlaces() {
        // The level numbers pick the bands: addition 5 uses single digits, multiplication 6 the
        // x11 trick, squares 10 the sq5 trick, decimals 1 tenths and decimals 10 up to hundredths.
        Task basics = GameUtils.createTask(R.string.addition, 5, ctx);
        Task elevens = GameUtils.createTask(R.string.multiplication, 6, ctx);
        Task fives = GameUtils.createTask(R.string.squares, 10, ctx);
        Task tenths = GameUtils.createTask(R.string.decimals, 1, ctx);
        Task hundredths = GameUtils.createTask(R.string.decimals, 10, ctx);
        assertEquals("x11", ((TrickTask) elevens).getTrickId());
        assertEquals("sq5", ((TrickTask) fives).getTrickId());
        for (int i = 0; i < 30; i++) {
            basics.generate();
            elevens.generate();
            fives.generate();
            tenths.generate();
            hundredths.generate();
            for (int operand : basics.getOperands()) assertTrue(operand >= 1 && operand <= 9);
            assertEquals(11, elevens.getOperands()[1]);
            assertEquals(5, fives.getOperands()[0] % 10);
            // Tenths allow at most one decimal place on each operand of a "+" or "-" problem, and
            // hundredths allow at most two.
            assertTrue(tenths.getProblemText().matches("\\d+(\\.\\d)? [-+] \\d+(\\.\\d)?"));
            assertTrue(hundredths.getProblemText().matches("\\d+(\\.\\d{1,2})? [-+] \\d+(\\.\\d{1,2})?"));
        }
        assertEquals("x", elevens.getOperator());
        // Square tasks have no operator, matching the single-token case in eval.
        assertEquals(null, fives.getOperator());
        assertTrue(fives.isSquare() && fives.isSpecificTrick() && !basics.isSpecificTrick());
    }

    @Test
    public void decimalsUseTheLocaleSeparator() {
        // A context built with the German locale gives ',' as the separator, while the default
        // context gives '.'.
        Configuration german = new Configuration(ctx.getResources().getConfiguration());
        german.setLocale(Locale.GERMANY);
        Context de = ctx.createConfigurationContext(german);
        assertEquals(',', new GameSession(de).getDecimalSeparator());
        assertEquals('.', new GameSession(ctx).getDecimalSeparator());
        Task task = GameUtils.createTask(R.string.decimals, 6, de);
        for (int i = 0; i < 20; i++) {
            task.generate();
            assertFalse(task.getProblemText().contains("."));
            // Answers use the comma in that locale; putting a point back must give the same
            // double.
            assertEquals(task.getAnswerValue(), Double.parseDouble(task.getAnswer().replace(',', '.')), 0);
        }
    }

    private GameSession session(int level, boolean practise, int seconds) {
        // commit() writes synchronously, so loadSettings below sees the duration and the count of
        // 3; the level chooses the game type.
        SharedPreferences prefs = ctx.getSharedPreferences("PracticeModeSettings", Context.MODE_PRIVATE);
        prefs.edit().putInt("problemDuration", seconds).putInt("noOfProblems", 3).commit();
        GameSession session = new GameSession(ctx);
        session.setLevel(level);
        session.setTopicLevel(R.string.addition);
        session.setPractise(practise);
        session.loadSettings(GameUtils.createTask(R.string.addition, level, ctx), prefs);
        return session;
    }

    /** Answers while the session loads problems (the given answers, then right ones). */
    private static int play(GameSession session, boolean running, boolean... answers) {
        int n = 0;
        // The cap of 50 makes a session that never ends fail on its count instead of looping
        // forever; answers past the given list count as right.
        while (n < 50 && session.loadNextProblem(null, running)) {
            session.setLastAnswerCorrect(n >= answers.length || answers[n]);
            n++;
        }
        return n;
    }

    @Test
    public void eachTypeEndsByItsRule() {
        GameSession count = session(1, false, 0);
        assertEquals(GameType.NoOfMax, count.getGameType());
        assertFalse(count.isProblemTimerDisabled() || count.isCountDownMode());
        // The count type ends after 10 problems, not the 3 written to the prefs, and keeps every
        // result.
        assertEquals(10, play(count, false));
        assertEquals(10, count.getResults().size());
        assertTrue(count.isElapsedTimeFinal() && count.getSessionResultCount() == 10);

        GameSession countDown = session(2, false, 0);
        assertEquals(GameType.CountDown, countDown.getGameType());
        // CountDown loads a problem only while running is true.
        assertFalse(countDown.loadNextProblem(null, false));
        assertTrue(countDown.loadNextProblem(null, true));
        assertTrue(session(3, false, 0).isCountDownMode());

        GameSession points = session(5, false, 0);
        assertEquals(GameType.MaximumPoints, points.getGameType());
        // Level 5 survives one wrong answer and ends after 12 problems, level 6 stops at the wrong
        // third answer, and level 7 stops at a wrong first one.
        assertEquals(12, play(points, false, false));
        assertEquals(3, play(session(6, false, 0), false, true, true, false));
        assertEquals(1, play(session(7, false, 0), false, false));

        GameSession untimed = session(7, true, 0);
        assertEquals(GameType.Practise, untimed.getGameType());
        assertTrue(untimed.isProblemTimerDisabled() && untimed.isTimingEnabled());
        // Practice mode stops at the 3 problems from the prefs even with wrong answers; its
        // problem timer is off while timing stays on.
        assertEquals(3, play(untimed, false, false, false));
        GameSession timed = session(1, true, 5);
        assertFalse(timed.isProblemTimerDisabled());
        // A duration of 5 seconds in the prefs gives 5000 ms per problem.
        assertEquals(5000, timed.getProblemTimeMillis());
    }

    @Test
    public void wrongAnswersCostStarsNotRawScore() {
        GameSession perfect = session(1, false, 0);
        play(perfect, false);
        assertEquals(3, perfect.getStarCount());
        GameSession oneWrong = session(1, false, 0);
        play(oneWrong, false, false);
        // One wrong answer out of 10 gives a score of 90 but only two stars; seven wrong answers
        // give none.
        assertEquals(90, oneWrong.getScore());
        assertEquals(2, oneWrong.getStarCount());
        GameSession poor = session(1, false, 0);
        play(poor, false, false, false, false, false, false, false, false);
        assertEquals(7, poor.getIncorrectCount());
        assertEquals(0, poor.getStarCount());
    }
}
