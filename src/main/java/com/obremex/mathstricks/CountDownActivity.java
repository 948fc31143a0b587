/*
 * Shows a short countdown before a practice session, then opens ArithmeticPractise with the exact
 * extras this screen was started with. Each onResume cancels any running animator, builds a new
 * one on the count text, and animates it only when the system animator duration scale is non-zero.
 * With animations off, a dialog sends the user back to the chapter list instead. Back and onStop
 * both cancel the countdown, and back also reopens ChapterStickyListActivity for the same chapter.
 */
package com.obremex.mathstricks;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import util.CountdownAnimator;

public class CountDownActivity extends BaseAdActivity implements CountdownAnimator.Listener{
    private TextView countText;
    private Bundle extras;
    private int chapterId;
    private CountdownAnimator countdown;
    private Intent launchIntent;


    /**
     * Reads the global animator duration scale, which defaults to 1 when unset; 0 means animations
     * are turned off. In that case it shows a non-cancelable dialog whose OK reopens the chapter
     * list for this chapter and finishes, and it returns false.
     */
    private boolean checkAnimationsEnabled(){
        float ANIMATOR_DURATION_SCALE = Settings.Global.getFloat(getApplicationContext().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1);

        if(ANIMATOR_DURATION_SCALE == 0){
            AlertDialog.Builder dialog = new AlertDialog.Builder(CountDownActivity.this);
            dialog.setCancelable(false);
            dialog.setMessage(getResources().getString(R.string.noanim_message));
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    Intent intent = new Intent(CountDownActivity.this, ChapterStickyListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt(activityContext.getString(R.string.id),chapterId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            });
            dialog.create().show();
            return false;
        }else{
            return true;
        }
    }

    /**
     * Countdown length in seconds, used both when the animator is built and when its start count
     * is set.
     */
    private int getCountdownSeconds(){
        return 3;
    }

    private void startCountdown(){
        countdown = new CountdownAnimator(countText, getCountdownSeconds(), this);
        countdown.setListener(this);
    }

    /**
     * Shrinks the text to nothing around its center while fading it out. AnimationSet(false) lets
     * each child keep its own interpolator.
     */
    private void runExitAnimation(){
        // Define animations
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);

        // Create an animation set to combine animations
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);

        countdown.setAnimation(animationSet);
        countdown.setStartCount(getCountdownSeconds());
        countdown.start();
    }

    @Override
    public void onCountdownFinished(final CountdownAnimator timer){
        countText.setText(getResources().getString(R.string.action_start));
        launchIntent = new Intent(getApplicationContext(), ArithmeticPractise.class);
        launchIntent.putExtras(extras);
        if (launchIntent != null) {
            startActivity(launchIntent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ChapterStickyListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(activityContext.getString(R.string.id),chapterId);
        intent.putExtras(bundle);
        startActivity(intent);
        countdown.cancel();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_down);
        extras = getIntent().getExtras();
        // The launching intent must carry extras, with the chapter id under the R.string.id key.
        chapterId = extras.getInt(activityContext.getString(R.string.id));

        countText = findViewById(R.id.txt_countdown);
        countText.setTextSize(60);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new animator is built on each resume, so returning restarts the countdown from the
        // start. It animates only when system animations are on. One still running is cancelled.
        if (countdown != null) countdown.cancel();
        startCountdown();
        if(checkAnimationsEnabled()) {
            runExitAnimation();
        }
    }

    @Override
    protected void onStop() {
        // Cancels the countdown whenever the screen leaves view; onResume builds a fresh one on
        // return.
        super.onStop();
        countdown.cancel();
    }

}
