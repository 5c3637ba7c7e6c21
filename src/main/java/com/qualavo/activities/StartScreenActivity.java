/*
 * Shows a three-page swipeable intro in a ViewFlipper with three page-indicator dots, and a button
 * that opens HomeActivity. Touches not consumed by child views go to a gesture detector; on a
 * horizontal fling its listener animates the flipper to the next or previous page, moves mCounter
 * cyclically through 1..3, and posts runnable to highlight the dot matching mCounter. onStart and
 * onStop open and close the crash-reporting and analytics sessions, and onResume reports app
 * activation to Facebook.
 */
package com.qualavo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.bugsense.trace.BugSenseHandler;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.qualavo.R;
import com.qualavo.app.Constants;
import com.qualavo.ui.AnimationHelper;

public class StartScreenActivity extends AppCompatActivity implements View.OnClickListener {

  private android.view.GestureDetector mGestureDetector;
  private ViewFlipper mViewFlipper;

  private ImageView mFirstBulletImageView;
  private ImageView mSecondBulletImageView;
  private ImageView mThirdBulletImageView;

  private Handler handler = new Handler();

  /**
   * 1-based index of the page shown, kept in 1..3 in step with the flipper. It starts at 1 to
   * match the first child the flipper shows.
   */
  private int mCounter = 1;

  /**
   * Repaints the dots so only the one matching mCounter uses the selected drawable; any value
   * outside 1..3 leaves them unchanged. It reads mCounter when it runs, not when it was posted.
   */
  private Runnable runnable = new Runnable() {
    @Override
    public void run() {
      if (mCounter == 1) {
        mFirstBulletImageView.setImageResource(R.drawable.ic_dot_selected);
        mSecondBulletImageView.setImageResource(R.drawable.ic_dot_normal);
        mThirdBulletImageView.setImageResource(R.drawable.ic_dot_normal);
      } else if (mCounter == 2) {
        mFirstBulletImageView.setImageResource(R.drawable.ic_dot_normal);
        mSecondBulletImageView.setImageResource(R.drawable.ic_dot_selected);
        mThirdBulletImageView.setImageResource(R.drawable.ic_dot_normal);
      } else if (mCounter == 3) {
        mFirstBulletImageView.setImageResource(R.drawable.ic_dot_normal);
        mSecondBulletImageView.setImageResource(R.drawable.ic_dot_normal);
        mThirdBulletImageView.setImageResource(R.drawable.ic_dot_selected);
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_start_screen);

    Localizer.trackScreen(getApplication(), "Start-Screen-Lets go");

    // Inflated with no parent, so its sizing comes from the layout params passed to setCustomView
    // below.
    View actionBarLayout = getLayoutInflater().inflate(
        R.layout.layout_action_bar,
        null);

    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayShowTitleEnabled(false);

    ActionBar.LayoutParams params = new ActionBar.LayoutParams(
        ActionBar.LayoutParams.MATCH_PARENT,
        ActionBar.LayoutParams.MATCH_PARENT,
        Gravity.CENTER);


    actionBar.setCustomView(actionBarLayout, params);
    actionBar.setDisplayShowCustomEnabled(true);

    // The inner listener class shares the platform class's simple name, so the platform detector
    // is written out in full here and fed the inner listener.
    mGestureDetector = new android.view.GestureDetector(this, new GestureDetector());

    mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
    mFirstBulletImageView = (ImageView) findViewById(R.id.firstBulletImageView);
    mSecondBulletImageView = (ImageView) findViewById(R.id.secondBulletImageView);
    mThirdBulletImageView = (ImageView) findViewById(R.id.thirdBulletImageView);

    Button letsGoButton = (Button) findViewById(R.id.letsGoButton);

    letsGoButton.setOnClickListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    AppEventsLogger.activateApp(this, Constants.FACEBOOK_API_ID);
  }

  @Override
  protected void onStart() {
    super.onStart();

    BugSenseHandler.startSession(this);
    FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
  }

  @Override
  protected void onStop() {
    super.onStop();

    BugSenseHandler.closeSession(this);
    FlurryAgent.onEndSession(this);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The detector's result decides whether this event counts as consumed.
    return mGestureDetector.onTouchEvent(event);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.letsGoButton) {
      startActivity(new Intent(this, HomeActivity.class));
    }
  }

  class GestureDetector extends android.view.GestureDetector.SimpleOnGestureListener {
    /**
     * Distances are in pixels and the velocity in pixels per second, as MotionEvent and onFling
     * report them.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private static final int SWIPE_MAX_OFF_PATH = 250;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      // A fling that drifts more than 250 px vertically is ignored and changes no page, e.g. a
      // mostly diagonal or vertical swipe.
      if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
        return false;

      // right to left swipe
      if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
        AnimationHelper.startRightViewFlipperAnimation(mViewFlipper);
        mViewFlipper.showNext();
        // Wraps 3 to 1, matching showNext moving from the last child back to the first.
        mCounter++;

        if (mCounter == 4) {
          mCounter = 1;
        }

        // The dots change half a second after the swipe, not at the moment the page starts moving.
        handler.postDelayed(runnable, 500);

      } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
        AnimationHelper.startLeftViewFlipperAnimation(mViewFlipper);
        mViewFlipper.showPrevious();
        mCounter--;

        // Wraps 1 to 3, matching showPrevious moving from the first child to the last.
        if (mCounter == 0) {
          mCounter = 3;
        }

        handler.postDelayed(runnable, 500);
      }
      // Returns the base listener's value even when a page change happened.
      return super.onFling(e1, e2, velocityX, velocityY);
    }
  }
}
