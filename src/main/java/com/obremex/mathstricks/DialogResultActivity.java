/*
 * Shows the end-of-round result screen. It reads the round data from the launching extras, fills a
 * per-question list and the summary labels according to the game type, and sends the user onward
 * through Ok, Home or Play Again. onCreate reads the ad-free preference and the extras first, then
 * calls initViews, which wires the views and listeners and calls showResultDetails. It then calls
 * maybeShowAd, which may start loading an interstitial. The buttons only record selectedAction.
 * openNextScreen reads that value later, either at once or from the interstitial's dismiss or
 * failed-to-show callback.
 */
package com.obremex.mathstricks;


import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.obremex.mathstricks.font.MaterialDesignIconsTextView;
import com.obremex.mathstricks.font.RobotoTextView;

import java.util.ArrayList;

import org.json.JSONException;

import game.GameUtils;

public class DialogResultActivity extends BaseAdActivity {

    /**
     * Stays null until loadInterstitialAd succeeds, and is reset to null when loading fails or
     * once the ad has been shown. The Ok and Home handlers test it before showing an ad.
     */
    private InterstitialAd interstitialAd;

    /**
     * Per-question results taken from the extras. showResultDetails trims it down to the answered
     * questions.
     */
    private ArrayList resultList;
    /**
     * The whole launching extras. showResultDetails reads scores from them, and Play Again passes
     * them back to ArithmeticPractise so the same round setup is replayed.
     */
    private Bundle resultExtras;
    private ArithmeticPractise arithmeticPractise;

    /**
     * Stays -1 when the activity was started without extras.
     */
    private int chapterId = -1; //chapter id

    private int level;
    private int levelNumber;
    /**
     * Any value other than Nill makes initViews show the level info panel.
     */
    private enums.TaskStatus taskStatus = enums.TaskStatus.Nill;

    private boolean isPractise = false;

    private LinearLayout headerLayout;

    private TextView titleText;
    private TextView subtitleText;
    private TextView headingText;
    private TextView correctText;
    private TextView missedText;
    private TextView scoreText;
    private LinearLayout correctRow;
    private TextView practiseLabel;

    private TextView okButton;
    private TextView homeButton;
    private TextView playAgainButton;

    private LinearLayout levelInfoLayout;
    private RobotoTextView levelInfoText;
    private MaterialDesignIconsTextView levelInfoIcon;

    /**
     * Written by each button handler just before navigation and read by openNextScreen. It
     * defaults to Ok.
     */
    private model.ResultAction selectedAction = model.ResultAction.Ok;

    private  boolean isAdFree = false;
    /**
     * Becomes true only in maybeShowAd, once the shared counter reaches the threshold. An ad is
     * shown only when this is true and an ad has actually finished loading.
     */
    private boolean showAd = false;

    public void logAction(String action) {
    }
    /**
     * The enum names are compared as strings, and exactly one branch runs. Each branch starts its
     * target screen and finishes this one. Ok reopens ChapterStickyListActivity with the chapter
     * id, so the same chapter comes back. Home goes to MainActivity, and PlayAgain relaunches
     * ArithmeticPractise. This is called from the button handlers and from the interstitial
     * callbacks.
     */
    private void openNextScreen()
    {
        if (selectedAction.name().equals(model.ResultAction.Ok.name())) {
            Intent intent = new Intent(activityContext, ChapterStickyListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            logAction("Ok");
            Bundle mBundle = new Bundle();
            // The key comes from the same string resource that onCreate uses to read chapterId, so
            // the chapter list receives the value under the name it was sent with.
            mBundle.putInt(activityContext.getString(R.string.chapter_id), chapterId);
            intent.putExtras(mBundle);
            activityContext.startActivity(intent);
            ((AppCompatActivity) activityContext).finish();
        } else if (selectedAction.name().equals(model.ResultAction.Home.name()) ) {
            Intent intent = new Intent(activityContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            logAction("Home");
            activityContext.startActivity(intent);
            ((AppCompatActivity) activityContext).finish();
        } else if (selectedAction.name().equals(model.ResultAction.PlayAgain.name()) ) {
            Intent intent = new Intent(activityContext, ArithmeticPractise.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            logAction("Play Again");
            // The original extras carry the chapter, level and game type, so the new round starts
            // with the same settings.
            intent.putExtras(this.resultExtras);
            activityContext.startActivity(intent);
            ((AppCompatActivity) activityContext).finish();
        }
    }

    /**
     * This must run after onCreate has read resultList, taskStatus and isPractise, because the
     * adapter, the level panel and the practice label depend on them. It ends with
     * showResultDetails; a JSONException from it is only printed, and the screen stays up.
     */
    public void initViews(){

        headerLayout = findViewById(R.id.resultHeader);

        ListView resultListView = (ListView) findViewById(R.id.resultList);
        // The adapter receives the list before showResultDetails removes the unanswered rows.
        adapters.ResultListAdapter adapter = new adapters.ResultListAdapter(this, resultList);
        resultListView.setAdapter(adapter);

        resultListView.setVisibility(View.VISIBLE);

        titleText = findViewById(R.id.title);
        subtitleText = findViewById(R.id.subtitle);
        headingText = findViewById(R.id.heading);
        correctText = findViewById(R.id.correctvalue);
        missedText = findViewById(R.id.missedvalue);
        scoreText = findViewById(R.id.scorevalue);

        correctRow = findViewById(R.id.correctrow);
        practiseLabel = findViewById(R.id.practiseTxt);

        okButton = findViewById(R.id.okClick);
        homeButton = findViewById(R.id.home);
        playAgainButton = findViewById(R.id.playagain);

        levelInfoLayout = findViewById(R.id.dcl_layout);
        levelInfoText = findViewById(R.id.dcl_tv);
        levelInfoIcon = findViewById(R.id.dcl_icon);

        if(!taskStatus.equals(enums.TaskStatus.Nill)) {
            showLevelInfo();
        }

        if(isPractise)
        {
            practiseLabel.setText(getResources().getString(R.string.store_name));
            practiseLabel.setVisibility(View.VISIBLE);
        }

        setupButtonListeners();

        try {
            showResultDetails();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Ok and Home show the interstitial when one is ready and leave navigation to its callbacks.
     * Play Again always navigates at once and never shows an ad. Resetting the shared counter to
     * zero before showing makes the count toward the next interstitial start over.
     */
    private void setupButtonListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectedAction = model.ResultAction.Ok;
                if (showAd && interstitialAd != null) {
                    // Now we're going to show an interstitial.
                    common.AppUtils.interstitialCounter = 0;
                    // Navigation continues in onAdDismissedFullScreenContent or
                    // onAdFailedToShowFullScreenContent, using the selectedAction set above.
                    interstitialAd.show(DialogResultActivity.this);
                } else {
                    openNextScreen();
                }
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectedAction = model.ResultAction.Home;
                if (showAd && interstitialAd != null) {
                    // Now we're going to show an interstitial.
                    common.AppUtils.interstitialCounter = 0;
                    interstitialAd.show(DialogResultActivity.this);
                } else {
                    openNextScreen();
                }
            }
        });

        playAgainButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectedAction = model.ResultAction.PlayAgain;
                openNextScreen();
            }
        });

    }

    /**
     * The panel is made visible in both cases. Only for an uncompleted level is the text replaced
     * with the next-level message and the icon hidden. Otherwise the layout's own text and icon
     * stay.
     */
    private void showLevelInfo() {

        levelInfoLayout.setVisibility(View.VISIBLE);

        if(!isLevelCompleted()) {
            levelInfoText.setText(getString(R.string.das_next_level) + " " + GameUtils.getNextLevelName(chapterId, activityContext) + ".");
            levelInfoIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Each result screen increments the shared interstitialCounter, except when ads are disabled
     * or the user is ad-free. Example: if the threshold were 3, the third result screen would set
     * showAd and start a load. In this file the counter drops back to zero only when Ok or Home
     * shows an ad.
     */
    private void maybeShowAd() {

        if(!common.AppUtils.adsDisabled && !isAdFree) {
            common.AppUtils.interstitialCounter++;
            // You may decide what algorithm you should use to show ads.
            if (common.AppUtils.interstitialCounter >= common.AppUtils.interstitialThreshold) {
                showAd = true;
                loadInterstitialAd();
            }
        }

    }

    private void closeActivity(){
        finish();
    }

    private boolean isLevelCompleted() {
        return GameUtils.isLevelCompleted(chapterId, level);
    }

    /**
     * The load is asynchronous. If the user taps before onAdLoaded fires, interstitialAd is still
     * null and the handler navigates without an ad. onLoaded is a helper that stores the ad and
     * attaches the full-screen callbacks.
     */
    private void loadInterstitialAd() {
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000001", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.i("DialogResultActivity", adError.getMessage());
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                onLoaded(ad);
            }

            public void onLoaded(InterstitialAd ad) {
                interstitialAd = ad;

                Log.i("DialogResultActivity", "onAdLoaded");
                // Navigation is tied to the end of the ad, so the user first sees the ad and then
                // moves to the screen chosen by the tapped button.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("TAG", "The ad was dismissed.");
                        openNextScreen();
                        closeActivity();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d("TAG", "The ad failed to show.");
                        // If the ad cannot be shown, the user still moves on, so a button tap
                        // never leaves the screen stuck.
                        openNextScreen();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        interstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });


            }
        });
    }

    /**
     * The displayed score is the raw score minus a fixed deduction for each wrong answer. Example:
     * raw score 50, 4 incorrect, deduction 2 gives 50 − 8 = 42. Only the CountDown case shows this
     * adjusted score.
     */
    private void showResultDetails() throws JSONException {
        if(resultExtras != null) {
            int correct = resultExtras.getInt("noOfCorrect");
            int score = resultExtras.getInt("currentScore");
            int incorrect = resultExtras.getInt("noOfIncorrect");
            int deductionPoints = getResources().getInteger(R.integer.deduction_granted_for_wrong_answer);
            int penalty = incorrect * deductionPoints;
            score = (score - penalty);

            int solvedQuestions = resultList.size();

            // The extra entries are removed at the index equal to the answered count, and each
            // removal shifts the next one into that slot. Example: 20 entries with 7 correct and 3
            // incorrect removes index 10 ten times, leaving the first 10.
            if ((correct + incorrect) < solvedQuestions) {
                int remQuestions = solvedQuestions - (correct + incorrect);
                for (int i = remQuestions; i > 0; i--)
                    resultList.remove(correct + incorrect);
            }

            // The type becomes its string form. When the extra is missing it becomes "null", which
            // matches no case, so the labels keep their layout text. Practice rounds always use
            // the Practise case, whatever type was passed.
            String type = String.valueOf(resultExtras.getSerializable("type"));
            if (isPractise)
                type = "Practise";

            switch (type) {
                case "MaximumPoints":
                    titleText.setText(getResultTitle(level));
                    subtitleText.setText(getResultSubtitle(level));
                    headingText.setText("You reached " + resultExtras.getInt("MaximumPoints") + " in:");
                    correctText.setText("Correct: " + correct);
                    missedText.setText("Missed: " + incorrect);
                    scoreText.setText(resultExtras.getLong("timeTaken") + "s");
                    break;
                case "LastQuestions":
                    titleText.setText(getResultTitle(level));
                    subtitleText.setText(getResultSubtitle(level));
                    headingText.setText("No. of problems you could last:");
                    // Count-only modes hide the correct/missed row and show a single figure in
                    // scoreText.
                    correctRow.setVisibility(View.GONE);
                    scoreText.setText(Integer.toString(correct));
                    break;
                case "LastTime":
                    titleText.setText(getResultTitle(level));
                    subtitleText.setText(getResultSubtitle(level));
                    headingText.setText("You lasted for:");
                    correctRow.setVisibility(View.GONE);
                    scoreText.setText(resultExtras.getLong("timeTaken") + "s");
                    break;
                case "CountDown":
                    titleText.setText("Time Up");
                    subtitleText.setText(getResultSubtitle(level));
                    headingText.setText("Your score in " + resultExtras.getLong("countDownTime") + "s: ");
                    correctText.setText("Correct: " + correct);
                    missedText.setText("Missed: " + incorrect);
                    scoreText.setText(Integer.toString(score));
                    break;
                case "Practise":
                    subtitleText.setText("Practice Mode");

                    // Falls back to 20 problems when the extra was not supplied.
                    int NoOfProblems = resultExtras.getInt("noOfProblems", 20);

                    headingText.setText("No. of correct attempts in " + NoOfProblems + " problems:");
                    correctRow.setVisibility(View.GONE);
                    scoreText.setText(Integer.toString(correct));
                    break;
            }
        }
    }

    /**
     * Both helpers look up level text through GameUtils for the current chapterId, so chapterId
     * must already be read from the extras.
     */
    private String getResultTitle(int level){
        return GameUtils.getLevelTitle(chapterId, level, activityContext);
    }
    private String getResultSubtitle(int level) {
        return GameUtils.getLevelSubtitle(chapterId, level, activityContext);
    }


    /**
     * The order matters. The ad-free flag and the extras must be read before initViews uses them,
     * and maybeShowAd runs last so that loading can begin once the screen is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_result);

        SharedPreferences sharedPref = this.getSharedPreferences("paymentDetails", Context.MODE_PRIVATE);
        isAdFree = sharedPref.getBoolean("isAdFree", false);

        // resultExtras is kept even when null. showResultDetails checks for that and then leaves
        // the labels unchanged.
        Bundle extras = resultExtras = getIntent().getExtras();
        if (extras != null) {
            chapterId = extras.getInt(activityContext.getString(R.string.chapter_id));
            level = extras.getInt("level");
            isPractise = extras.getBoolean("isPractise", false);
            taskStatus = (enums.TaskStatus)extras.getSerializable("taskStatus");
            resultList = extras.getParcelableArrayList("resultList");
            levelNumber = extras.getInt("level");
        }

        MTWApplication application = (MTWApplication) ((Activity) activityContext).getApplication();

        initViews();

        maybeShowAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if(item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
