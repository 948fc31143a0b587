package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.DigitsKeyListener;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.material.card.MaterialCardView;
import com.obremex.mathstricks.ArithmeticPractise;
import com.obremex.mathstricks.R;
import com.obremex.mathstricks.font.RobotoTextView;
import com.obremex.mathstricks.settings.NumberPadOptions;
import com.obremex.mathstricks.settings.PracticeModeSettings;
import com.obremex.mathstricks.util.dialogutil.DialogAdaptiveFeedbackUtil;
import com.obremex.mathstricks.util.dialogutil.DialogPauseUtils;

import feedback.FeedbackCards;
import feedback.TrickFeedback;
import game.AnswerTextWatcher;
import game.GameSession;
import game.GameUtils;
import modes.GameType;
import results.ResultItem;
import summary.SessionSummaryBuilder;
import tasks.DecimalTask;
import tasks.Task;
import tasks.TrickTask;
import common.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Fragment for displaying and handling calculator view and interactions.
 *
 * <p>Responsibilities:</p>
 * <ul>
 *     <li>Manage problem/answer UI</li>
 *     <li>Handle timers and scoring logic</li>
 *     <li>Process user input via calculator keypad</li>
 *     <li>Provide feedback and navigate between problems</li>
 * </ul>
 */
public class CalculatorViewFragment extends Fragment implements View.OnClickListener {

    /* --------------------------------------------------------------------- */
    /* Core references                                                       */
    /* --------------------------------------------------------------------- */

    protected AppCompatActivity activity;
    /**
     * Base context of the host activity, set in onCreateView and used for preferences, resources,
     * task creation and the restart intents.
     */
    protected Context context;
    /**
     * Current problem generator, created once in updateDecimalSeparator from the two level values;
     * prepareProblem calls generate() on this same object for every new problem.
     */
    protected Task task;
    /**
     * The fragment's own argument bundle; finishSession and togglePractise write into it, and
     * every dialog and restart intent receives it as extras.
     */
    protected Bundle arguments;
    /**
     * True while an answer or explanation card fade is running; the show methods return early
     * while it is set, so a request made during a fade is dropped rather than queued.
     */
    private boolean transitioning = false;
    /**
     * Holds the session state that the fragment and its timers read and write: settings, score,
     * results list, elapsed time and timer flags.
     */
    GameSession model;

    /* --------------------------------------------------------------------- */
    /* Views                                                                 */
    /* --------------------------------------------------------------------- */

    protected LinearLayout explanationCard;
    private MaterialCardView feedbackCard;
    /**
     * Used only by the split display (mode 2), where the two operands and the operator sit in
     * separate views.
     */
    protected RobotoTextView leftOperandText, rightOperandText, operatorText;
    protected Space spaceTop, spaceBottom;
    protected ConstraintLayout splitProblemLayout;
    protected HorizontalScrollView problemScroll;
    /**
     * penaltyText shows the "+Ns" or "-Ns" label after a bonus or penalty and is hidden again by
     * SessionTimer.onTick once highlightMillis drops below zero.
     */
    protected RobotoTextView problemLabel, hintText, penaltyText;
    /**
     * Serves two roles: a running chronometer in count-up mode, and a plain mm:ss text display
     * written by SessionTimer.onTick in countdown mode.
     */
    protected Chronometer stopwatch;
    /**
     * Layout 1 binds only ivPlus, ivMinus and ivDivide, layout 2 only ivKeyboardToggle, ivRestart,
     * ivPause, ivNextLevel and ivSettings; the icons of the other layout stay null.
     */
    protected ImageView ivKeyboardToggle, ivRestart, ivNextLevel, ivPause, ivSettings, ivPlus, ivMinus, ivDivide,
            ivShowcase, ivDelete;
    protected ProgressBar progressBar;
    protected EditText answerField;
    /**
     * Indices 0 to 8 hold keys 1 to 9, index 9 holds key 0 and index 10 the period/dash key;
     * setupListeners and setButtonsEnabled loop over all eleven.
     */
    protected final TextView[] digitButtons = new TextView[11];
    protected LinearLayout answerCard, problemCard;
    /**
     * Only filled in by applyProblemWeight, and only when the stored weight differs from 50.
     */
    protected LinearLayout.LayoutParams problemLayoutParams, answerLayoutParams;

    /* --------------------------------------------------------------------- */
    /* UI helpers / input                                                    */
    /* --------------------------------------------------------------------- */

    InputMethodManager inputMethodManager;
    /**
     * Set by setButtonsEnabled(false) when it removes the key listeners; no line shown here resets
     * it to false, so once set, each later setButtonsEnabled(true) reattaches the keys.
     */
    protected Boolean buttonsLocked = false;
    /**
     * Spannable text of the current problem, built by showProblem or showSquareProblem and passed
     * to the model in showProblemText.
     */
    protected SpannableStringBuilder problemText;

    /* --------------------------------------------------------------------- */
    /* Sound / feedback                                                      */
    /* --------------------------------------------------------------------- */

    protected Boolean vibrationEnabled, soundEnabled;
    /**
     * Built with a single stream; released in onDestroy and before each replacement in
     * initSoundPool.
     */
    protected SoundPool soundPool;

    /* --------------------------------------------------------------------- */
    /* Prefs & persistence                                                   */
    /* --------------------------------------------------------------------- */

    protected SharedPreferences practiseSettingsPrefs;
    protected SharedPreferences settingsPrefs;

    /* --------------------------------------------------------------------- */
    /* Timers & timing helpers                                               */
    /* --------------------------------------------------------------------- */

    protected SessionTimer sessionTimer;
    /**
     * Replaced by a new instance on every problem and on every resume, so the field always names
     * the timer currently counting.
     */
    protected ProblemTimer problemTimer;
    /**
     * A new tracker is created for each problem in nextQuestion, so its totals never carry over
     * between problems.
     */
    protected TimingTracker timingTracker;
    /**
     * How long, in ms, the bonus or penalty colour stays on the timer; addBonus and applyPenalty
     * reset it to 1000 and every session tick subtracts the tick interval from it.
     */
    long highlightMillis = 1000;

    /* --------------------------------------------------------------------- */
    /* Misc                                                                  */
    /* --------------------------------------------------------------------- */

    protected int level;
    protected int position;
    /**
     * The host activity, cast in onAttach and cleared in onDetach; finishSession fetches it again
     * if it is null.
     */
    protected SessionListener sessionListener;
    /**
     * Listener that setButtonsEnabled(true) and the practice reveal path put back on the digit
     * keys; it is only assigned in updateCounterVisibility, when the problem timer is disabled.
     */
    protected CalculatorViewFragment clickHandler;
    /**
     * Taken from ArithmeticPractise in onAttach; the dialog openers skip the launch when it is
     * null.
     */
    protected ActivityResultLauncher resultLauncher;

    /* ---------------------------------------------------------------------
     *                             Public API
     * --------------------------------------------------------------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view exists, so the fragment must be created with arguments.
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        /* ------------------------------------------------------------------
         * 1. Init contexts & models
         * ---------------------------------------------------------------- */
        context = getActivity().getBaseContext();
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The model is created before inflating because inflatePracticeLayout stores the layout
        // version in it and bindViews reads that version back.
        model = new GameSession(context);

        /* ------------------------------------------------------------------
         * 2. Inflate layout
         * ---------------------------------------------------------------- */
        View view = inflatePracticeLayout(inflater, container);
        // bindViews must run first: setupDisplayMode, applyProblemWeight and setupListeners all
        // use the views and the digitButtons array that it fills from the inflated pad.
        bindViews(view);
        setupDisplayMode();
        applyProblemWeight();
        setupListeners();
        // Runs after bindViews because initSoundPool checks ivKeyboardToggle, which only layout 2
        // binds.
        loadSoundSettings();

        /* ------------------------------------------------------------------
         * 3. Read args & state
         * ---------------------------------------------------------------- */
        arguments = getArguments();
        if (arguments != null) {
            // The model level comes from the "level" key and the level field from the
            // string-resource key; the two are kept and used separately.
            model.setLevel(arguments.getInt("level"));
            level = arguments.getInt(context.getResources().getString(R.string.lbl_level));
            model.setTopicLevel(level);
            model.setPractise(arguments.getBoolean("isPractise", false));
            // Besides showing the tour, showShowcaseIfFirst loads practiseSettingsPrefs, which
            // loadSessionState reads three lines further down.
            if (model.isPractise()) showShowcaseIfFirst();
            stopwatch.setVisibility(View.VISIBLE);
            // Creates the task; this must come before loadSessionState, which hands the task to
            // model.loadSettings, and before onResume starts the first problem.
            updateDecimalSeparator();
            loadSessionState();
            // Runs after loadSessionState because it reads isProblemTimerDisabled, which the
            // loaded settings decide.
            updateCounterVisibility();
        }

        ViewCompat.setElevation(view, 50.0F);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing frees the native sound resources; the field is nulled so a later playSound
        // call fails inside its catch instead of using a released pool.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public void onDetach() {
        // Dropping the reference keeps the fragment from holding the activity after detaching;
        // finishSession re-fetches it from the activity field.
        sessionListener = null;
        super.onDetach();
    }

    /**
     * Masks the size bits of screenLayout, so it is true for large and extra-large screens; it
     * needs the activity set in onAttach.
     */
    public boolean isTabletLayout() {
        return (this.activity.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!getResources().getBoolean(R.bool.isTablet))
            isTabletLayout();

        // Timers are paused only after resumeSession has run, because before that the session and
        // problem timers may not have been created.
        model.setTimerRunning(false);
        if (model.isStarted()) pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the timer running before deciding whether to start or resume.
        model.setTimerRunning(true);

        final boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Fetched once and kept for the life of the fragment.
        if (inputMethodManager == null)
            inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // On phone-sized screens the soft keyboard stays hidden, so answers come only from the
        // on-screen number pad.
        if (!isTablet && !isTabletLayout())
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // While the explanation card is showing, the method returns before touching any timer; the
        // Next button then continues through nextQuestion.
        explanationCard = getView().findViewById(R.id.ll_explanation_card);
        if (explanationCard != null && explanationCard.getVisibility() == View.VISIBLE) return;
        // The first resume starts the session; later resumes restart the timers paused in onPause.
        if (!model.isStarted()) resumeSession();
        else resumeTimers();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Countdown mode cancels the session timer, count-up mode stops the chronometer; any
        // exception is only printed, so the lifecycle callback does not throw.
        try {
            if (model.isCountDownMode()) sessionTimer.cancel();
            else stopwatch.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity and resultLauncher are only set for an ArithmeticPractise host; with another
        // host activity stays null, and casting null succeeds, so sessionListener becomes null
        // instead of throwing.
        if (context instanceof ArithmeticPractise) {
            this.activity = (AppCompatActivity) context;
            resultLauncher = ((ArithmeticPractise) context).getResultLauncher();
        }
        try {
            sessionListener = (SessionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement TextClicked");
        }
    }

    /* ---------------------------------------------------------------------
     *                           UI event handling
     * --------------------------------------------------------------------- */

    @Override
    public void onClick(View view) {

        // One listener serves all keys and icons; layout 1's plus, minus and divide icons trigger
        // the same actions as layout 2's pause, next-level and restart icons.
        int clickedId = view.getId();

        if (clickedId == R.id.iv_next_level || clickedId == R.id.iv_minus) {
            togglePractise();
        } else if (clickedId == R.id.iv_delete) {
            // Deletes the character just before the cursor; with the cursor at position 0 nothing
            // is removed even when the field has text.
            if (answerField.length() > 0) {
                int pos = answerField.getSelectionStart();
                Editable text = answerField.getText();
                if (pos > 0) text.delete(pos - 1, pos);
            }
        } else if (clickedId == R.id.iv_restart || clickedId == R.id.iv_divide) {
            restartPractise();
        } else if (clickedId == R.id.iv_settings) {
            openNumberPadOptions();
        } else if (clickedId == R.id.iv_pause || clickedId == R.id.iv_plus) {
            openPauseDialog();
        } else if (clickedId == R.id.iv_show_case) {
            openPracticeSettings();
        } else if (clickedId == R.id.input_period) {
            // For decimal tasks the key types the model's decimal separator, otherwise the dash
            // string resource; the key listener set in bindViews admits digits, '-' and the
            // separator.
            if (task instanceof DecimalTask)
                appendDigit(String.valueOf(model.getDecimalSeparator()));
            else appendDigit(getString(R.string.input_dash));
        } else if (clickedId == R.id.iv_keyboard_toggle) {
            // On layout 2 the keyboard-toggle icon switches sound on and off, and initSoundPool
            // swaps its image to match.
            toggleSound();
        } else if (clickedId == R.id.input_0) {
            appendDigit("0");
        } else if (clickedId == R.id.input_1) {
            appendDigit("1");
        } else if (clickedId == R.id.input_2) {
            appendDigit("2");
        } else if (clickedId == R.id.input_3) {
            appendDigit("3");
        } else if (clickedId == R.id.input_4) {
            appendDigit("4");
        } else if (clickedId == R.id.input_5) {
            appendDigit("5");
        } else if (clickedId == R.id.input_6) {
            appendDigit("6");
        } else if (clickedId == R.id.input_7) {
            appendDigit("7");
        } else if (clickedId == R.id.input_8) {
            appendDigit("8");
        } else if (clickedId == R.id.input_9) {
            appendDigit("9");
        }
    }

    /* ---------------------------------------------------------------------
     *                             Timers
     * --------------------------------------------------------------------- */

    public void resumeSession() {
        /* Starts the session if it has not been started yet */
        if (!model.isStarted()) {
            // The question count is reset and the session timer started before the first problem,
            // because nextQuestion reads sessionTimer.running.
            model.setQuestionCount(0);
            startSessionTimer();
            nextQuestion();
        }
        // Set after the first problem so that later onResume calls go to resumeTimers instead.
        model.setStarted(true);
    }

    public void resumeTimers() {
        // A countdown resumes by building a fresh SessionTimer from the remaining time; count-up
        // resumes the chronometer from the base the model reports.
        if (model.isCountDownMode()) sessionTimer.startTimer();
        else startChronometer(model.getChronometerBase());
        if (!model.isProblemTimerDisabled()) problemTimer.resume();
        // Opens a new timing segment for the current problem; pauseTiming closed the previous one.
        timingTracker.startTiming();
    }

    public void pauseTimers() {
        if (model.isCountDownMode()) {
            // Only a running countdown is cancelled; after onFinish, running is false and the
            // timer is left alone.
            if (sessionTimer.running) sessionTimer.cancelTimer();
        } else {
            // The stopwatch reading is stored in the model unless the model marks the elapsed time
            // as final.
            if (!model.isElapsedTimeFinal())
                model.setElapsedTime(stopwatch.getBase() - SystemClock.elapsedRealtime());
            stopwatch.stop();
        }
        // Cancels the current ProblemTimer; its last remaining time is kept so resume can continue
        // from it.
        if (!model.isProblemTimerDisabled()) problemTimer.pause();
        timingTracker.pauseTiming();
    }

    /* ---------------------------------------------------------------------
     *                              Problem flow
     * --------------------------------------------------------------------- */

    public void refreshProblem(boolean forceHint) {
        // Order matters: the task generates and displays first, then the hint, then the text is
        // handed to the model, and the answer field is cleared last for the new problem.
        prepareProblem();
        showHint(forceHint);
        showProblemText();
        clearAnswerField();
    }

    private void nextQuestion() {
        // Turned back on because showAnswerImage and the practice reveal hide the cursor.
        answerField.setCursorVisible(true);
        timingTracker = new TimingTracker();
        // Always false in count-up mode, where no SessionTimer exists.
        boolean sessionRunning = sessionTimer != null && sessionTimer.running;

        // The model decides whether another problem follows; if not, adaptive feedback shows the
        // results dialog in place of finishSession.
        if (model.loadNextProblem(task, sessionRunning)) {
            refreshProblem(false);
            if (model.isPractise()) showAnswerCardIfNeeded();
        } else {
            if (model.isAdaptiveFeedbackEnabled()) {
                showAnswerCardIfNeeded();
                showResultsDialog();
            } else finishSession();
        }
        // With timing on, the tracker's start time is set with the model's offset, and a new
        // ProblemTimer is built and started unless the problem timer is disabled.
        if (model.isTimingEnabled()) {
            timingTracker.applyBonusOffset();
            if (!model.isProblemTimerDisabled()) {
                startProblemTimer();
                problemTimer.start();
            }
        }
    }

    public void appendDigit(String digit) {
        // Inserts at the cursor rather than at the end; each insert fires the text watcher, so
        // every key press re-checks the answer.
        int cursorPos = answerField.getSelectionStart();
        Editable editable = answerField.getText();
        editable.insert(cursorPos, digit);
    }

    /**
     * Reached from the last problem, from SessionTimer.onFinish and from a miss in LastQuestions
     * or LastTime; it stops every timer before saving.
     */
    public void finishSession() {
        model.setTimerRunning(false);
        if (model.isCountDownMode()) sessionTimer.cancel();
        else stopwatch.stop();
        if (!model.isProblemTimerDisabled()) problemTimer.cancel();

        // Saved before the bundle is filled, so the model stores the state it has at the moment of
        // finishing.
        saveSessionState();

        // These keys are what the host activity reads from the bundle in onSessionFinished.
        arguments.putInt("currentScore", model.getScore());
        arguments.putInt("noOfCorrect", model.getCorrectCount());
        arguments.putInt("noOfIncorrect", model.getIncorrectCount());
        arguments.putInt("numberOfStars", model.getStarCount());
        arguments.putSerializable("type", model.getGameType());
        arguments.putDouble("pblmDuration", model.getProblemDuration());
        if (task != null) {
            arguments.putDouble("taskPblmDuration", task.getDuration());
            arguments.putSerializable("taskPblmType", task.getProblemType());
        }
        arguments.putParcelableArrayList("resultList", model.getResults());
        // Fetched again because onDetach clears the listener.
        if (sessionListener == null) sessionListener = (SessionListener) activity;
        sessionListener.onSessionFinished(arguments);
    }

    /* ---------------------------------------------------------------------
     *                              Helpers / setup
     * --------------------------------------------------------------------- */

    private View inflatePracticeLayout(LayoutInflater inflater, ViewGroup container) {
        // Defaults to layout 2; any value other than 1 or 2 makes this method return null.
        int layoutVersion = settingsPrefs.getInt("practise_layout_version", 2);
        model.setLayoutVersion(layoutVersion);

        switch (layoutVersion) {
            case 1:
                return inflater.inflate(R.layout.fragment_practise, container, false);
            case 2:
                return inflater.inflate(R.layout.fragment_practise_restructure, container, false);
            default:
                return null;
        }
    }

    private void bindViews(View view) {

        problemCard = view.findViewById(R.id.problem_card);
        answerCard = view.findViewById(R.id.answer_container);
        explanationCard = view.findViewById(R.id.ll_explanation_card);
        feedbackCard = view.findViewById(R.id.feedback_card);
        spaceTop = view.findViewById(R.id.space_top_answer_field);
        spaceBottom = view.findViewById(R.id.space_bottom_answer_field);
        leftOperandText = view.findViewById(R.id.tv_left_operand);
        operatorText = view.findViewById(R.id.tv_operator);
        rightOperandText = view.findViewById(R.id.tv_right_operand);
        // getDimension already returns pixels, so the size is set in pixel units to avoid scaling
        // it a second time.
        leftOperandText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_text_size));
        operatorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_text_size));
        rightOperandText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_text_size));
        splitProblemLayout = view.findViewById(R.id.ll_split_problem_layout);
        problemScroll = view.findViewById(R.id.problem_text);
        problemLabel = view.findViewById(R.id.problem_label);
        hintText = view.findViewById(R.id.hint_text);
        stopwatch = view.findViewById(R.id.chronometer);
        ivShowcase = view.findViewById(R.id.iv_show_case);
        penaltyText = view.findViewById(R.id.penalty_text);

        // Binds the answer field and icons that only the chosen layout contains.
        int layoutVersion = model.getLayoutVersion();

        switch (layoutVersion) {

            case 1: {
                problemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.calculator_text_sizes_indi));
                answerField = view.findViewById(R.id.answer_field);
                ivPlus = view.findViewById(R.id.iv_plus);
                ivPlus.setOnClickListener(this);
                ivMinus = view.findViewById(R.id.iv_minus);
                ivMinus.setOnClickListener(this);
                ivDivide = view.findViewById(R.id.iv_divide);
                ivDivide.setOnClickListener(this);
                break;
            }

            case 2: {
                answerField = view.findViewById(R.id.answer_field_restructure);
                ivKeyboardToggle = view.findViewById(R.id.iv_keyboard_toggle);
                ivKeyboardToggle.setOnClickListener(this);
                ivRestart = view.findViewById(R.id.iv_restart);
                ivRestart.setOnClickListener(this);
                ivPause = view.findViewById(R.id.iv_pause);
                ivPause.setOnClickListener(this);
                ivNextLevel = view.findViewById(R.id.iv_next_level);
                ivNextLevel.setOnClickListener(this);
                ivSettings = view.findViewById(R.id.iv_settings);
                ivSettings.setOnClickListener(this);
                break;
            }
        }

        // The field keeps focus for the whole session because the pad inserts at its cursor.
        answerField.requestFocus();

        // Restricts typed characters to digits, '-' and the current decimal separator; answerField
        // must be bound first.
        answerField.setKeyListener(DigitsKeyListener.getInstance("0123456789-" + model.getDecimalSeparator()));
        progressBar = view.findViewById(R.id.progress_bar);
        ViewStub padStub = view.findViewById(R.id.view_stub);
        // The phone-style pad is the default; both pad layouts must provide every input id bound
        // below.
        if (settingsPrefs.getBoolean("phone_pad_layout", true))
            padStub.setLayoutResource(R.layout.number_pad_phone_layout);
        else padStub.setLayoutResource(R.layout.number_pad_otf_layout);
        View padView = padStub.inflate();

        // Key 1 goes in slot 0, so a key's slot is its digit minus one, except 0 in slot 9 and the
        // period/dash key in slot 10.
        digitButtons[0] = padView.findViewById(R.id.input_1);
        digitButtons[1] = padView.findViewById(R.id.input_2);
        digitButtons[2] = padView.findViewById(R.id.input_3);
        digitButtons[3] = padView.findViewById(R.id.input_4);
        digitButtons[4] = padView.findViewById(R.id.input_5);
        digitButtons[5] = padView.findViewById(R.id.input_6);
        digitButtons[6] = padView.findViewById(R.id.input_7);
        digitButtons[7] = padView.findViewById(R.id.input_8);
        digitButtons[8] = padView.findViewById(R.id.input_9);
        digitButtons[9] = padView.findViewById(R.id.input_0);
        digitButtons[10] = padView.findViewById(R.id.input_period);
        ivDelete = padView.findViewById(R.id.iv_delete);

        if (model.isPractise()) {
            hideAnswerCard();
            hideExplanationCard();
        }
    }

    private void setupDisplayMode() {
        // Display mode is read from preferences only when the AppUtils flag is set; otherwise
        // problems always use the single-text display (mode 1).
        if (AppUtils.displayModeEnabled) {
            model.setDisplayMode(settingsPrefs.getInt("problem_display_mode", 1));
            // In split mode (2) only the bottom spacer changes: shown on layout 1, removed on
            // layout 2.
            if (model.getDisplayMode() == 2) {
                switch (model.getLayoutVersion()) {
                    case 1: {
                        spaceBottom.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 2: {
                        spaceBottom.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        } else model.setDisplayMode(1);
    }

    private void applyProblemWeight() {
        // Weights share 100 between the problem and answer cards, for example 60 gives 60 to the
        // problem and 40 to the answer; at the default of 50 the layout's own weights stay.
        int weight = settingsPrefs.getInt("problem_layout_weight", 50);
        if (weight != 50) {
            problemLayoutParams = (LinearLayout.LayoutParams) problemCard.getLayoutParams();
            answerLayoutParams = (LinearLayout.LayoutParams) answerCard.getLayoutParams();
            problemLayoutParams.weight = weight;
            answerLayoutParams.weight = 100 - weight;
            problemCard.setLayoutParams(problemLayoutParams);
            answerCard.setLayoutParams(answerLayoutParams);
        }
    }

    private void setupNextButton() {
        Log.d("CalculatorViewFragment", "Setting up Explanation card");
        // Wires the Next button only while the explanation card is visible; setting the listener
        // again replaces the earlier lambda rather than adding a second one.
        explanationCard = getView().findViewById(R.id.ll_explanation_card);
        if (explanationCard != null && explanationCard.getVisibility() == View.VISIBLE) {
            Log.d("CalculatorViewFragment", "Explanation card layout visible");
            Button nextButton = getView().findViewById(R.id.btn_next_problem);
            if (nextButton != null) {
                nextButton.setOnClickListener(v -> {
                    Log.d("CalculatorViewFragment", "Next button clicked in practice mode");
                    // nextQuestion loads the next problem, and in practice mode it brings the
                    // answer card back through showAnswerCardIfNeeded.
                    nextQuestion();
                });
            } else Log.e("CalculatorViewFragment", "btn_next_problem not found in explanation card");
        } else Log.d("CalculatorViewFragment", "Explanation card layout not visible or not found");
    }

    private void setupListeners() {

        // The field handles the touch itself (placing the cursor) and then the soft keyboard is
        // hidden; returning true marks the event consumed.
        answerField.setOnTouchListener((v, event) -> {
            v.onTouchEvent(event);
            InputMethodManager imm = (InputMethodManager)
                    v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return true;
        });

        // All eleven keys share this fragment's onClick, and long presses on them are swallowed.
        for (int i = 0; i < digitButtons.length; i++) {
            digitButtons[i].setOnClickListener(this);
            disableLongClick(digitButtons[i]);
        }
        ivDelete.setOnClickListener(this);
        disableLongClick(ivDelete);
        ivShowcase.setOnClickListener(this);

        // TextWatcher for answer field
        answerField.addTextChangedListener(new AnswerTextWatcher(answerField) {
            @Override
            public void onInputChanged(TextView view, String input) {
                normalizeDecimalInput(input);
                // Stores the typed text on the newest result unless it contains the answer prefix,
                // so the revealed answer that handleCompletion writes is not saved as the user's
                // answer.
                if (model.getResults() != null && !input.contains(model.getAnswerPrefix()))
                    model.getResults().get(model.getResults().size() - 1).setUserAnswer(input);
                // With the problem timer on, only a correct answer acts and a wrong one waits for
                // the timeout; with it off, checkTypedAnswer judges once the length matches.
                if (!model.isProblemTimerDisabled()) onCorrectAnswer(input);
                else checkTypedAnswer(input);
            }
        });
        // Whenever focus moves away it is taken back, so pad inserts always land in the answer
        // field.
        answerField.setOnFocusChangeListener((activeView, isFocused) -> {
            if (!isFocused) {
                answerField.requestFocus();
            }
        });
    }

    private void updateDecimalSeparator() {
        // Creates the task for this session; only decimal tasks relabel the period key with the
        // separator.
        task = GameUtils.createTask(level, model.getLevel(), context);
        if (task instanceof DecimalTask)
            digitButtons[10].setText(String.valueOf(model.getDecimalSeparator()));
    }

    private void startProblemTimer() {
        // Progress restarts at zero and a fresh timer ticks every 10 ms; onTick sets progress to
        // the elapsed milliseconds, e.g. 5000 total with 3000 left gives 2000.
        progressBar.setProgress(0);
        model.setTimeoutSuppressed(false);
        problemTimer = new ProblemTimer(model.getProblemTimeMillis(), 10);
        progressBar.setMax(model.getProblemTimerMax());
        model.setProblemProgress(0);
    }

    private void showProblemText() {
        model.setProblemText(problemText);
    }

    private void clearAnswerField() {
        // Only clears a non-empty field, so an empty field fires no extra watcher event.
        if (answerField.getText() != null && !answerField.getText().toString().equals("")) {
            answerField.setText("");
        }
    }

    private void prepareProblem() {
        // New operands are generated before the display is chosen; square tasks get their own
        // superscript rendering.
        task.generate();
        if (task.isSquare()) {
            showSquareProblem();
        } else {
            showProblem();
        }
    }

    private void showProblem() {
        problemText = new SpannableStringBuilder(task.getProblemText());
        // Falls back to the single-text display in mode 1, for tasks without an operator and for
        // squares; only mode 2 with an operator uses the split view.
        if (model.getDisplayMode() == 1
                || task.getOperator() == null
                || task.isSquare()) {
            showTextProblem();
        } else if (model.getDisplayMode() == 2) {
            showSplitProblem();
        }
    }

    private void showTextProblem() {
        splitProblemLayout.setVisibility(View.GONE);
        problemScroll.setVisibility(View.VISIBLE);
        problemLabel.setText(task.getProblemText());
    }

    private void showSquareProblem() {
        // In split mode the text layout is switched on first, then its label is overwritten with
        // the spannable below.
        if (model.getDisplayMode() == 2) showTextProblem();
        // Appends "2" and styles only that last character: for problem text "12" the builder holds
        // "122" and both spans cover range 2 to 3, drawn as a superscript at 75% size.
        problemText = new SpannableStringBuilder(task.getProblemText() + "2");
        problemText.setSpan(new SuperscriptSpan(),
                task.getProblemText().length(), task.getProblemText().length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        problemText.setSpan(new RelativeSizeSpan(0.75f),
                task.getProblemText().length(), task.getProblemText().length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        problemLabel.setText(problemText);
    }

    private void showSplitProblem() {
        problemScroll.setVisibility(View.GONE);
        splitProblemLayout.setVisibility(View.VISIBLE);
        // Reads the first two operands, so this display needs a task with at least two operands.
        leftOperandText.setText(task.getOperands()[0] + "");
        rightOperandText.setText(task.getOperands()[1] + "");
        operatorText.setText(task.getOperator());
    }

    private void showShowcaseIfFirst() {
        practiseSettingsPrefs = context.getSharedPreferences("PracticeModeSettings", Context.MODE_PRIVATE);
        SharedPreferences showCasePref = context.getSharedPreferences("ShowCasePref", Context.MODE_PRIVATE);
        boolean isPractiseSettingsShown = showCasePref.getBoolean("isPractiseSettingViewed", false);
        // The settings icon is shown in every practice session, but the tour runs only until
        // showShowcase stores its flag.
        ivShowcase.setVisibility(View.VISIBLE);
        if (!isPractiseSettingsShown) showShowcase();
    }

    private void updateCounterVisibility() {
        // Without a problem timer the progress bar is hidden, and clickHandler is set to this
        // fragment.
        if (model.isProblemTimerDisabled()) {
            progressBar.setBackgroundResource(R.drawable.ic_inf_timer);
            progressBar.setVisibility(View.GONE);
            clickHandler = this;
        }

        int layoutVersion = model.getLayoutVersion();

        switch (layoutVersion) {

            case 1: {
                break;
            }
            case 2: {
                try {
                    // The next-level icon shows only when isLevelUnlocked reports false; if the
                    // check throws, the error is printed and the icon keeps its layout visibility.
                    boolean isUnLocked = AppUtils.isLevelUnlocked(model.getLevel() - 1, level, context);
                    if (isUnLocked) ivNextLevel.setVisibility(View.GONE);
                    else ivNextLevel.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
        }
    }

    private void loadSessionState() {
        // Hands the created task and the practice preferences to the model, which applies them to
        // its settings.
        model.loadSettings(task, practiseSettingsPrefs);
    }

    /**
     * A null hint hides the hint view; a hint shows it again.
     */
    private void showHint(boolean show) {
        // The model decides from the flag whether a hint exists for the current problem.
        String hint = model.getHint(show);
        if (hint != null) {
            hintText.setText(hint);
            hintText.setVisibility(View.VISIBLE);
        } else hintText.setVisibility(View.GONE);
    }

    private void loadSoundSettings() {
        // Vibration defaults to on and sound to off when nothing is stored.
        vibrationEnabled = settingsPrefs.getBoolean("vibration_enabled", true);
        soundEnabled = settingsPrefs.getBoolean("sound_enabled", false);
        initSoundPool();
    }

    private void initSoundPool() {
        if (ivKeyboardToggle != null) {
            // With sound off on this layout no sound pool is created
            if (!soundEnabled) {
                ivKeyboardToggle.setImageResource(R.drawable.ic_sound_off);
                return;
            }
            ivKeyboardToggle.setImageResource(R.drawable.ic_sound_on);
        }
        // On layout 1 there is no toggle icon, so a pool is always created there. With one stream,
        // only one sound plays at a time. A pool made by an earlier toggle is released first.
        if (soundPool != null) soundPool.release();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .build();
        // The model keeps the pool; playSound looks up the ids to play in model.getSoundIds().
        model.setSoundPool(soundPool);
    }

    private void normalizeDecimalInput(String input) {
        if (task instanceof DecimalTask) {
            if (model.getDecimalSeparator() == '.') {
                String cleaned = input.replaceAll("^\\.", "0.");
                if (cleaned.contains("."))
                    cleaned.replaceAll("0*$", "").replaceAll("\\.$", "");
            } else if (model.getDecimalSeparator() == ',') {
                String cleaned = input.replaceAll("^,", "0,");
                if (cleaned.contains(","))
                    cleaned.replaceAll("0*$", "").replaceAll(",$", "");
            }
        }
    }

    private void onCorrectAnswer(String input) {
        // Acts only on a correct, non-empty answer; a partial entry such as "1" toward 12 does
        // nothing until it matches.
        if (input.length() > 0 && isCorrectAnswer(input)) {
            timingTracker.recordAnswer();
            if (soundEnabled) playSound(1);
            // In NoOfCorrect games each correct answer adds time to the countdown.
            if (model.getGameType().equals(GameType.NoOfCorrect))
                sessionTimer.addBonus();
            model.setLastAnswerCorrect(true);
            model.getResults().get(model.getResults().size() - 1).setStatusIcon(R.drawable.ic_checked);
            // Cancelling stops the timer before it can reach onFinish and count the problem as a
            // timeout.
            problemTimer.cancel();
            nextProblem();
        }
    }

    private boolean isCorrectAnswer(String input) {
        // A lone minus sign is rejected before parsing; otherwise a comma is read as a point, so
        // "2,5" matches 2.5, and "2.50" and "2." match 2.5 and 2 because the values are compared
        // as doubles.
        if (input.equals("-")) return false;
        else {
            try {
                return Double.valueOf(task.getAnswerValue())
                        .equals(Double.parseDouble(input.replace(',', '.')));
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

    private void nextProblem() {
        // With explanations on for this level, the feedback card follows the correct answer before
        // the next problem; otherwise the next problem loads at once.
        if (model.isExplanationEnabled(level)) showFeedback(true);
        else nextQuestion();
    }

    private void checkTypedAnswer(String input) {
        // Judges only when the typed length equals the expected answer's length: for "144", "14"
        // waits and "145" is judged wrong.
        if (input.length() == task.getAnswer().length()) {
            if (timingTracker != null) timingTracker.recordAnswer();
            // Keys are unhooked while the tick or cross is shown, so no input arrives during the
            // 500 ms pause.
            setButtonsEnabled(false);
            if (isCorrectAnswer(input)) {
                if (soundEnabled) playSound(1);
                model.setLastAnswerCorrect(true);
                model.getResults().get(model.getResults().size() - 1).setStatusIcon(R.drawable.ic_checked);
                if (!model.isProblemTimerDisabled()) problemTimer.cancel();
                showAnswerImage(input, R.drawable.ic_checked);
                // Keys come back after 500 ms and the session moves on through nextProblem.
                new Handler().postDelayed(() -> {
                    setButtonsEnabled(true);
                    nextProblem();
                }, 500);
            } else {
                playFeedback();
                showAnswerImage(input, R.drawable.ic_cross);
                // After the pause, explanations show the card with the correct answer stored on
                // the result; otherwise handleCompletion applies the game type's rule for a miss.
                new Handler().postDelayed(() -> {
                    if (model.isExplanationEnabled(level)) {
                        model.setLastAnswerCorrect(false);
                        model.getResults().get(model.getResults().size() - 1)
                                .setCorrectAnswer(model.getAnswerPrefix() + " " + task.getAnswer());
                        showFeedback(false);
                    } else handleCompletion();
                }, 500);
            }
        }
    }

    private void playFeedback() {
        if (vibrationEnabled) {
            // Vibrates for 250 ms when enabled; sound slot 0 is the wrong-answer sound, slot 1 the
            // correct one.
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(250);
        }
        if (soundEnabled) playSound(0);
    }

    private void showAnswerImage(String input, int drawableId) {
        try {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // A trailing space is appended so the image span can cover it, putting the tick or
            // cross just after the answer; if the span fails, the plain input is shown instead.
            ssb.append(input).append(" ");
            ssb.setSpan(new ImageSpan(activity, drawableId, ImageSpan.ALIGN_BOTTOM),
                    ssb.length() - 1, ssb.length(), 0);
            answerField.setText(ssb);
        } catch (Exception ex) {
            answerField.setText(input);
            ex.printStackTrace();
        }
        // The cursor is hidden while the answer is marked; nextQuestion shows it again.
        answerField.setCursorVisible(false);
    }

    private void handleCompletion() {
        GameType type = model.getGameType();
        // The correct answer is stored on the newest result as the answer prefix, a space and the
        // answer.
        model.getResults().get(model.getResults().size() - 1)
                .setCorrectAnswer(model.getAnswerPrefix() + " " + task.getAnswer());
        // Practice mode overrides the game type for choosing the rule below.
        if (model.isPractise()) type = GameType.Practise;
        switch (type) {
            case Practise:
                // In practice mode with a problem duration of 0, the answer is shown in the field
                // for 2 s, then the keys are restored and the next problem loads; with any other
                // duration only the miss feedback plays.
                if (model.getProblemDuration() == 0) {
                    String answer = task.getAnswer();
                    model.setLastAnswerCorrect(false);
                    answerField.setText(model.getAnswerPrefix() + " " + answer);
                    answerField.setCursorVisible(false);
                    new Handler().postDelayed(() -> {
                        for (int i = 0; i < digitButtons.length; i++) {
                            digitButtons[i].setOnClickListener(clickHandler);
                            disableLongClick(digitButtons[i]);
                        }
                        nextQuestion();
                    }, 2000);
                    return;
                } else playFeedback();
                break;

            // NoOfCorrect takes a time penalty and then falls through to the shared feedback
            // below.
            case NoOfCorrect:
                sessionTimer.applyPenalty();
            case NoOfMax:
            case MaxScore:
            case MaximumPoints:
            case CountDown:
                playFeedback();
                break;

            // In LastQuestions and LastTime games the first miss ends the session; game types not
            // listed here get no action.
            case LastQuestions:
            case LastTime:
                playFeedback();
                finishSession();
                break;
        }
    }

    private void setButtonsEnabled(boolean enabled) {
        // Disabling removes every key listener; enabling reattaches clickHandler only after a lock
        // has happened.
        if (!enabled) {
            buttonsLocked = true;
            for (int i = 0; i < digitButtons.length; i++) {
                digitButtons[i].setOnClickListener(null);
            }
        } else if (buttonsLocked) {
            for (int i = 0; i < digitButtons.length; i++) {
                digitButtons[i].setOnClickListener(clickHandler);
                disableLongClick(digitButtons[i]);
            }
        }
    }

    private void showFeedback(boolean correct) {
        // Picks the card type: trick tasks first, then percentage or square tasks without an
        // operator, then by operator symbol, with "2" treated as a square.
        String operator = task.getOperator();
        int[] operands = task.getOperands();
        if (task.isSpecificTrick()) {
            showFeedbackCard("specific_trick", operands[0], operands[1], correct);
        } else if (operator == null || operands == null || operands.length < 2) {
            if (task.isPercentage())
                showFeedbackCard("percentage", operands[0], operands[1], correct);
            else if (task.isSquare())
                showFeedbackCard("square", operands[0], 0, correct);
        } else {
            if (operator.equals("x")) showFeedbackCard("multiply", operands[0], operands[1], correct);
            else if (operator.equals("+")) showFeedbackCard("addition", operands[0], operands[1], correct);
            else if (operator.equals("-")) showFeedbackCard("subtraction", operands[0], operands[1], correct);
            else if (operator.equals("÷")) showFeedbackCard("division", operands[0], operands[1], correct);
            else if (operator.equals("2") || task.isSquare())
                showFeedbackCard("square", operands[0], 0, correct);
        }
        // Swaps in the explanation card, and 350 ms later wires its Next button.
        showExplanationIfNeeded();
        new Handler().postDelayed(() ->
                setupNextButton(), 350);
    }

    private void showFeedbackCard(String feedbackType, int operand1, int operand2, boolean wasCorrect) {
        FeedbackCards.FeedbackInfo feedbackInfo;
        // Trick tasks get feedback by their trick id, all others by the type string with both
        // operands.
        if (feedbackType.equals("specific_trick")) {
            TrickTask trickTask = (TrickTask) task;
            feedbackInfo = TrickFeedback.getFeedback(activity, trickTask.getTrickId(), operand1, operand2);
        } else {
            feedbackInfo = FeedbackCards.getFeedback(activity, feedbackType, operand1, operand2);
        }
        // The card is found in the current view; if it is missing nothing is bound.
        View feedbackCardView = getView().findViewById(R.id.feedback_card);
        if (feedbackCardView != null) {
            FeedbackCards.bind(requireContext(), feedbackCardView, feedbackInfo);
            TextView symbolText = feedbackCardView.findViewById(R.id.tv_feedback_symbol);
            TextView labelText = feedbackCardView.findViewById(R.id.tv_feedback_label);
            // A correct answer gets a green tick and a "Great!" label, a wrong one an
            // error-coloured cross and a "Learn:" label.
            if (wasCorrect) {
                symbolText.setText("✓");
                symbolText.setTextColor(ContextCompat.getColor(requireContext(), R.color.positive_green));
                labelText.setText("Great! " + feedbackInfo.title + ":");
            } else {
                symbolText.setText("✗");
                symbolText.setTextColor(ContextCompat.getColor(requireContext(), R.color.md_theme_error));
                labelText.setText("Learn: " + feedbackInfo.title + ":");
            }
        }
    }

    private void showExplanationIfNeeded() {
        // Skipped while a fade runs or when the card already shows, so repeated calls start no
        // second animation.
        if (transitioning || explanationCard.getVisibility() == View.VISIBLE) return;
        showExplanationCardAnimated();
    }

    private void startSessionTimer() {
        if (model.isCountDownMode()) {
            // Shows "01:00" until the first tick replaces it; the countdown ticks every 100 ms.
            stopwatch.setText("01:00");
            sessionTimer = new SessionTimer(model.getCountDownMillis(), 100);
            sessionTimer.start();
        } else {
            // Count-up mode starts the chronometer from the current elapsedRealtime.
            startChronometer(SystemClock.elapsedRealtime());
        }
    }

    private void startChronometer(long base) {
        // In practice mode the time keeps running but its text is transparent.
        if (model.isPractise())
            stopwatch.setTextColor(Color.TRANSPARENT);
        stopwatch.setBase(base);
        stopwatch.setOnChronometerTickListener(chronometer -> {
            // Each tick stores now minus base in the model; showResultsDialog turns it into whole
            // seconds, e.g. 83,400 ms gives 83.
            model.setElapsedTime(SystemClock.elapsedRealtime() - chronometer.getBase());
        });
        stopwatch.start();
    }

    private void showAnswerCardIfNeeded() {
        // Skipped while a fade runs or when the answer card already shows.
        if (transitioning || answerCard.getVisibility() == View.VISIBLE) return;
        showAnswerCardAnimated();
    }

    private void showAnswerCardAnimated() {
        if (transitioning) return;
        // Keys are re-enabled before the swap so the new problem can be answered once the card
        // appears.
        setButtonsEnabled(true);
        transitioning = true;
        // The explanation card fades out over 200 ms, then the answer card fades in over 150 ms;
        // transitioning is cleared only at the end of the second fade.
        explanationCard.animate()
                .alpha(0f)
                .setDuration(200)
                .withEndAction(() -> {
                    explanationCard.setVisibility(View.GONE);
                    answerCard.setVisibility(View.VISIBLE);
                    answerCard.setAlpha(0f);
                    answerCard.animate()
                            .alpha(1f)
                            .setDuration(150)
                            .withEndAction(() -> transitioning = false)
                            .start();
                })
                .start();
    }

    private void showExplanationCardAnimated() {
        if (transitioning) return;
        transitioning = true;
        // The answer card is hidden at once and the explanation card fades in over 300 ms.
        answerCard.setVisibility(View.GONE);
        explanationCard.setVisibility(View.VISIBLE);
        explanationCard.setAlpha(0f);
        explanationCard.animate()
                .alpha(1f)
                .setDuration(300)
                .withEndAction(() -> transitioning = false)
                .start();
    }

    private void saveSessionState() {
        // sessionTimer is null in count-up mode and is passed as it is.
        model.saveSession(level, arguments, sessionTimer);
    }

    private void playSound(int index) {
        try {
            // Plays the sound id at the given index at half volume on both sides, priority 1, no
            // loop, normal rate; any failure is only logged.
            soundPool.play(model.getSoundIds()[index], 0.5f,
                    0.5f, 1, 0, 1.0f);
        } catch (Exception e) {
            Log.d("MTWAudio", e.getMessage());
        }
    }

    private void showResultsDialog() {
        ArrayList<ResultItem> resultList = model.getResults();
        double taskDuration = (task != null)
                ? task.getDuration() : 0.0;
        // Copies the last getSessionResultCount results, e.g. 25 results and a count of 10 give
        // items 15 to 24; the copy detaches them from the subList view of the model's list.
        ArrayList<ResultItem> eventsList = new ArrayList<>(
                resultList.subList(resultList.size() - model.getSessionResultCount(),
                        resultList.size()));
        SessionSummaryBuilder summary = new SessionSummaryBuilder(activity, model.getLevel(), level, eventsList,
                model.getGameType(), task.getProblemType(), taskDuration,
                TimeUnit.MILLISECONDS.toSeconds(model.getElapsedTime()));
        // The dialog opens through the activity's result launcher with the app's transition
        // animations, and not at all when the launcher is null.
        Intent intent = new Intent(activity, DialogAdaptiveFeedbackUtil.class);
        Bundle bundle = new Bundle();
        bundle.putInt(getString(R.string.lbl_level), level);
        bundle.putParcelable("sessionSummary", summary.build());
        intent.putExtras(bundle);
        if (resultLauncher != null) {
            resultLauncher.launch(intent);
            getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
    }

    private void openPauseDialog() {
        Intent intent = new Intent(activity, DialogPauseUtils.class);
        // The pause dialog receives the full argument bundle.
        intent.putExtras(arguments);
        if (resultLauncher != null) {
            resultLauncher.launch(intent);
            getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
    }

    private void restartPractise() {
        // Restarts by launching a new ArithmeticPractise with the same arguments and finishing
        // this activity, so the fragment is rebuilt from scratch.
        Intent i = new Intent(context, ArithmeticPractise.class);
        i.putExtras(arguments);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        Toast.makeText(getActivity(), getResources().getString(R.string.toast_msg_practise_restarted), Toast.LENGTH_LONG).show();
        activity.finish();
    }

    private void togglePractise() {
        Intent i = new Intent(context, ArithmeticPractise.class);
        // Flips isPractise in the argument bundle itself before the restart carries it to the new
        // activity.
        if (arguments.getBoolean("isPractise")) {
            arguments.putBoolean("isPractise", false);
            Toast.makeText(getActivity(), getResources().getString(R.string.msg_practise_disable), Toast.LENGTH_LONG).show();
        } else {
            arguments.putBoolean("isPractise", true);
            Toast.makeText(getActivity(), getResources().getString(R.string.msg_practise_enable), Toast.LENGTH_LONG).show();
        }
        i.putExtras(arguments);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        activity.finish();
    }

    private void openNumberPadOptions() {
        // The pad options screen gets the current arguments and opens through the result launcher.
        Intent intent = new Intent(activity, NumberPadOptions.class);
        intent.putExtras(arguments);
        if (resultLauncher != null) {
            resultLauncher.launch(intent);
            getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
    }

    private void openPracticeSettings() {
        // The practice settings screen also opens through the result launcher with the current
        // arguments.
        Intent intent = new Intent(activity, PracticeModeSettings.class);
        intent.putExtras(arguments);
        if (resultLauncher != null) {
            resultLauncher.launch(intent);
            getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
    }

    private void toggleSound() {
        String msg;
        // The message is picked from the state before the flip.
        if (!soundEnabled)
            msg = getResources().getString(R.string.sound_on);
        else msg = getResources().getString(R.string.sound_off);
        soundEnabled = !soundEnabled;
        // Rebuilds or skips the pool for the new state and updates the icon on layout 2; the
        // choice is then saved.
        initSoundPool();
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("sound_enabled", soundEnabled);
        editor.apply();
    }

    public static void disableLongClick(View view) {
        // Returning true marks every long press as handled, so nothing else reacts to it.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    private void hideAnswerCard() { answerCard.setVisibility(View.GONE); }

    private void hideExplanationCard() { explanationCard.setVisibility(View.GONE); }

    private void showShowcase() {
        // The tour points at the practice settings icon with its text aligned opposite.
        ShowcaseView mShowcaseOptions = new ShowcaseView.Builder(activity)
                .setTarget(new ViewTarget(ivShowcase))
                .setContentTitle(getResources().getString(R.string.label_practise_settings))
                .setContentText(getResources().getString(R.string.lbl_practise_settings_message))
                .setStyle(R.style.CustomShowcaseTheme4)
                .build();
        mShowcaseOptions.setTitleTextAlignment(Layout.Alignment.ALIGN_OPPOSITE);
        mShowcaseOptions.setDetailTextAlignment(Layout.Alignment.ALIGN_OPPOSITE);
        mShowcaseOptions.show();
        // Storing the flag stops showShowcaseIfFirst from running the tour again.
        SharedPreferences.Editor showCasePrefEditor = context.getSharedPreferences("ShowCasePref", Context.MODE_PRIVATE).edit();
        showCasePrefEditor.putBoolean("isPractiseSettingViewed", true);
        showCasePrefEditor.apply();
    }

    /* -------------------------------------------------------------------------
     *  TimingTracker, SessionTimer and ProblemTimer classes
     * ------------------------------------------------------------------------- */

    public class TimingTracker {

        /**
         * Times are wall-clock milliseconds; totalElapsed sums the segments of one problem across
         * pauses, and recordAnswer adds the last segment.
         */
        long startTime;
        long endTime;
        long elapsed;
        long totalElapsed = 0;
        /**
         * "#.#" keeps at most one decimal place: 4.7 prints as "4.7" and 4.0 as "4".
         */
        DecimalFormat formatter = new DecimalFormat("#.#");

        public void recordAnswer() {
            // Adds the final segment and writes the total to the newest result; e.g. 3200 ms
            // before a pause plus 1500 ms after gives 4.7, shown as "4.7" plus the seconds label.
            endTime = System.currentTimeMillis();
            elapsed = (endTime - startTime);
            totalElapsed += elapsed;
            float duration = ((float) totalElapsed) / 1000;
            try {
                model.getResults().get(model.getResults().size() - 1).setTimeText(formatter
                        .format(duration) + " " + getString(R.string.time_unit_sec));
                model.getResults().get(model.getResults().size() - 1).setTimeTaken(duration);
                model.getResults().get(model.getResults().size() - 1).setProblemDuration(model.getProblemDuration());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void pauseTiming() {
            // Adds the segment up to the pause; startTiming opens the next one.
            endTime = System.currentTimeMillis();
            elapsed = (endTime - startTime);
            totalElapsed += elapsed;
        }

        public void startTiming() {
            startTime = System.currentTimeMillis();
            elapsed = 0;
        }

        public void applyBonusOffset() {
            if (model.isProblemTimerDisabled()) model.setLayoutVersion(0);
            // Starting from now plus the model's offset, a positive offset shortens the measured
            // time for this problem.
            startTime = System.currentTimeMillis() + model.getStartOffset();
        }
    }

    /**
     * CountDownTimer cannot change its end time, so remaining time is tracked here and each bonus,
     * penalty or resume builds a new SessionTimer stored in the fragment's sessionTimer field.
     */
    public class SessionTimer extends CountDownTimer {

        private long remainingMillis;
        private long tickIntervalMillis;
        /**
         * Cleared only in onFinish; nextQuestion and handleTimeout read it to tell whether the
         * countdown is still live.
         */
        private boolean running = true;

        public SessionTimer(long totalMillis, long tickMillis) {
            super(totalMillis, tickMillis);
            this.remainingMillis = totalMillis;
            this.tickIntervalMillis = tickMillis;
        }

        public long getSecondsRemaining() {
            // Truncates, so 4999 ms remaining gives 4.
            return TimeUnit.MILLISECONDS.toSeconds(remainingMillis);
        }

        public void addBonus() {
            // Adds the task duration in seconds, e.g. 20,000 ms left and a duration of 3 becomes
            // 23,000 ms on the new timer started below.
            remainingMillis += ((task.getDuration()) * 1000);
            model.setSessionDuration(model.getSessionDuration() + model.getTimeBonus(task));
            stopwatch.setTextColor(context.getResources().getColor(R.color.timer_bonus));
            penaltyText.setTextColor(context.getResources().getColor(R.color.timer_bonus));
            penaltyText.setVisibility(View.VISIBLE);
            penaltyText.setText("+" + task.getDuration() + "s");
            highlightMillis = 1000;
            // The current countdown is cancelled and a new one started from the updated remaining
            // time.
            cancelTimer();
            startTimer();
        }

        public void cancelTimer() {
            cancel();
        }

        public void startTimer() {
            sessionTimer = new SessionTimer(remainingMillis, tickIntervalMillis);
            sessionTimer.start();
        }

        public void applyPenalty() {
            // Above 5000 ms the bonus amount is subtracted; at or below it the clock drops to
            // zero, e.g. 4000 ms left becomes 0, and the new zero-length timer finishes at once,
            // ending the session.
            if (remainingMillis > 5000) {
                remainingMillis -= model.getTimeBonus(task);
                model.setSessionDuration(model.getSessionDuration() - model.getTimeBonus(task));
            } else {
                model.setSessionDuration(model.getSessionDuration() - remainingMillis);
                remainingMillis = 0;
            }
            stopwatch.setTextColor(context.getResources().getColor(R.color.timer_penalty));
            highlightMillis = 1000;
            penaltyText.setVisibility(View.VISIBLE);
            penaltyText.setTextColor(context.getResources().getColor(R.color.timer_penalty));
            penaltyText.setText("-" + task.getDuration() + "s");
            // Restarts from the reduced remaining time so the penalty shows on the next tick.
            cancelTimer();
            startTimer();
        }

        @Override
        public void onFinish() {
            // Marks the countdown over before finishSession so later checks see it as stopped.
            running = false;
            this.remainingMillis = 0;
            finishSession();
            stopwatch.setText("00:00");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Formats minutes and seconds, each within 0 to 59: 83,400 ms left gives 1 minute and
            // 83 minus 60 = 23 seconds, shown as "01:23".
            this.remainingMillis = millisUntilFinished;
            String time = String.format("%02d:%02d",
                    (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remainingMillis))),
                    (TimeUnit.MILLISECONDS.toSeconds(remainingMillis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingMillis))));
            stopwatch.setText(time);
            // With 100 ms ticks the highlight survives ten ticks (1000 down to 0) and is reset on
            // the eleventh, when it goes below zero.
            highlightMillis = highlightMillis - tickIntervalMillis;
            if (highlightMillis < 0) {
                stopwatch.setTextColor(context.getResources().getColor(R.color.md_theme_onErrorContainer));
                penaltyText.setVisibility(View.GONE);
            }
        }
    }

    public class ProblemTimer extends CountDownTimer {

        /**
         * Set to true in the constructor and never changed.
         */
        private final boolean enabled;
        private long totalMillis = 0;
        private long remainingMillis = 0;
        private long tickIntervalMillis = 0;

        public ProblemTimer(long totalMillis, long tickMillis) {
            super(totalMillis, tickMillis);
            this.enabled = true;
            // totalMillis always comes from the model, even for a resumed timer, so progress
            // continues: 5000 total, resumed with 2000 left, shows 3000 on the first tick.
            this.totalMillis = model.getProblemTimeMillis();
            this.remainingMillis = totalMillis;
            this.tickIntervalMillis = tickMillis;
            // Building any ProblemTimer marks the model's timer as running.
            model.setTimerRunning(true);
        }

        public void pause() {
            // Cancelling keeps remainingMillis from the last tick for resume.
            cancel();
        }

        public void resume() {
            // Replaces the fragment's problemTimer with a timer for what was left.
            problemTimer = new ProblemTimer(remainingMillis, tickIntervalMillis);
            problemTimer.start();
        }

        @Override
        public void onFinish() {
            handleTimeout();
        }

        @Override
        public void onTick(long remainingMillis) {
            this.remainingMillis = remainingMillis;
            // Progress is the elapsed time in ms out of the problem's total.
            int progress = (int) (totalMillis - remainingMillis);
            progressBar.setProgress(progress);
        }

        public void handleTimeout() {
            // With timing on and no suppression, a timeout counts as a miss: the completion rule
            // runs and the time is recorded.
            if (model.isTimingEnabled()) {
                if (!model.isTimeoutSuppressed()) {
                    model.setLastAnswerCorrect(false);
                    handleCompletion();
                    timingTracker.recordAnswer();
                    // The next problem follows unless it is a NoOfCorrect game whose countdown has
                    // already ended.
                    if (!model.getGameType().equals(GameType.NoOfCorrect)
                            || sessionTimer.running) nextProblem();
                }
                // Suppression lasts for one timeout only.
                model.setTimeoutSuppressed(false);
            }
        }
    }

    /* -------------------------------------------------------------------------
     *  Listener interface for session events
     * ------------------------------------------------------------------------- */

    public interface SessionListener {
        /**
         * Receives the bundle that finishSession filled with score, counts, stars, game type,
         * durations and the result list.
         */
        void onSessionFinished(Bundle args);
    }
}
