/*
 * Swaps the signed-in screens as fragments into one container, each under a fixed tag that the
 * lookup helpers search for again, so the tags in showFragment and toggleSettings must match those
 * used in findFragmentByTag. Form clicks are forwarded to whichever fragment currently carries the
 * matching tag. The tip line appears only with the progress screen. A picture picked for a story
 * is kept in the SessionHandler's mBitmap, and then the story fragment is asked to show it.
 */
package com.qualavo.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualavo.R;
import com.qualavo.api.Callback;
import com.qualavo.api.XLSApiImpl;
import com.qualavo.app.Constants;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.app.SessionHandler;
import com.qualavo.fragments.AvatarDialogFragment;
import com.qualavo.fragments.BMIStartOverFragment;
import com.qualavo.fragments.DiaryFragment;
import com.qualavo.fragments.MoreFragment;
import com.qualavo.fragments.ProgressFinalFragment;
import com.qualavo.fragments.ProgressFragment;
import com.qualavo.fragments.RemindersFragment;
import com.qualavo.fragments.ShareYourStoryFinalFragment;
import com.qualavo.fragments.ShareYourStoryFragment;
import com.qualavo.fragments.UserFormsFragment;
import com.qualavo.model.Tag;
import com.qualavo.model.User;
import com.qualavo.model.WeekComparator;
import com.qualavo.model.Weight;
import com.qualavo.utils.RemindersHelper;
import com.qualavo.utils.TipsHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Main screen of a signed-in user: the progress, diary, reminders and more tabs. It also hosts
 * the click handlers named by its fragments' layouts, which resolve on the activity.
 */
public class QualaVoActivity extends AppCompatActivity implements AvatarDialogFragment.AvatarDialogListener {

    /**
     * Request codes that tell onActivityResult whether a result came from the camera or from the
     * picture chooser.
     */
    static final int REQUEST_TAKE_PICTURE = 1;
    static final int REQUEST_SELECT_PICTURE = 2;

    SessionHandler mSessionHandler;
    TextView mTipTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qualavo);

        // The custom action bar layout replaces the title and home icon and fills the whole bar.
        View actionBarLayout = getLayoutInflater().inflate(R.layout.layout_action_bar, null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionBar.setCustomView(actionBarLayout, params);
        actionBar.setDisplayShowCustomEnabled(true);

        mSessionHandler = QualaVoApplication.getInstance().getSessionHandler();
        mTipTextView = (TextView) findViewById(R.id.tipTextView);

        // After a forgotten password the user lands on More > Settings > Your account
        if (Tag.more.name().equals(getIntent().getStringExtra(Tag.menuItem.name()))) {
            // Both once flags are set before the More screen is created. Any other or missing
            // menuItem extra opens the progress screen instead.
            MoreFragment.once = true;
            UserFormsFragment.once = true;
            goToMoreFragment(null);
        } else {
            goToProgressFragment(null);
        }
    }

    void showFragment(Fragment fragment, String tag) {
        // Every fragment switch hides the tip, and only goToProgressFragment shows it again
        // afterwards.
        mTipTextView.setVisibility(View.GONE);
        // replace removes whatever fragment the container held, and the tag given here is what the
        // find-by-tag helpers below look for.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment, tag).commit();
    }

    /**
     * From week 12 on the final outcome replaces the progress screen.
     */
    public void goToProgressFragment(View view) {
        // authenticatedUser must be non-null here. The sign-in, registration and getUser replies
        // store it before this screen is opened.
        User user = mSessionHandler.authenticatedUser;
        if (user.week >= 12) {
            showFragment(new ProgressFinalFragment(), "ProgressFinalFragment");
        } else {
            showFragment(new ProgressFragment(), "ProgressFragment");
        }
        // The tip is picked from today's weekday and the latest weight change. It is made visible
        // after showFragment, because showFragment hides it.
        mTipTextView.setText(new TipsHelper(this).getRandomTip(getDayOfWeek(), getWeightStatus(user)));
        mTipTextView.setVisibility(View.VISIBLE);
    }

    /**
     * 1 for Monday up to 7 for Sunday.
     */
    static int getDayOfWeek() {
        // Calendar counts Sunday as 1 and Saturday as 7, and shifting by 5 modulo 7 then adding 1
        // moves Monday to 1. Monday gives (2 + 5) % 7 + 1 = 1, and Sunday gives (1 + 5) % 7 + 1 =
        // 7.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    /**
     * The tip status of the last weekly change: 3 a loss over Constants.WEIGHT_LOSS_PER_WEEK, 2 a
     * loss, 1 a gain, 0 no change or fewer than two weigh-ins.
     */
    static int getWeightStatus(User user) {
        if (user.weights == null || user.weights.size() < 2) {
            return 0;
        }
        // Sorting a copy leaves the user's own list in its order.
        List<Weight> weights = new ArrayList<Weight>(user.weights);
        Collections.sort(weights, new WeekComparator());
        // The second-last weight minus the last one in WeekComparator order, so a drop is
        // positive. 80.0 then 79.0 gives a loss of 1.0: status 2, or 3 if 1.0 is above
        // WEIGHT_LOSS_PER_WEEK. 79.0 then 80.0 gives -1.0, status 1.
        double loss = weights.get(weights.size() - 2).weight - weights.get(weights.size() - 1).weight;
        if (loss > Constants.WEIGHT_LOSS_PER_WEEK) {
            return 3;
        } else if (loss > 0) {
            return 2;
        } else if (loss < 0) {
            return 1;
        }
        return 0;
    }

    public void goToDiaryFragment(View view) {
        showFragment(new DiaryFragment(), "DiaryFragment");
    }

    public void goToRemindersFragment(View view) {
        showFragment(new RemindersFragment(), "RemindersFragment");
    }

    public void goToMoreFragment(View view) {
        showFragment(new MoreFragment(), "MoreFragment");
    }

    public void goToShareYourStoryFragment() {
        showFragment(new ShareYourStoryFragment(), "ShareYourStoryFragment");
    }

    public void goToShareYourStoryFinalFragment() {
        showFragment(new ShareYourStoryFinalFragment(), "ShareYourStoryFinalFragment");
    }

    MoreFragment getMoreFragment() {
        // Null when no attached fragment carries this tag, so the handlers using it assume
        // MoreFragment is the one on screen.
        return (MoreFragment) getSupportFragmentManager().findFragmentByTag("MoreFragment");
    }

    UserFormsFragment getUserFormsFragment() {
        // Null until toggleSettings has opened the settings section, which is the only place this
        // tag is given. The form handlers below rely on that.
        return (UserFormsFragment) getSupportFragmentManager().findFragmentByTag("UserFormsFragment");
    }

    /**
     * Opens a closed section or closes an open one; returns whether it is now open.
     */
    boolean toggle(View container, ImageView arrow) {
        // Any state other than VISIBLE, including INVISIBLE, counts as closed, so a tap on a GONE
        // section opens it.
        boolean open = container.getVisibility() != View.VISIBLE;
        container.setVisibility(open ? View.VISIBLE : View.GONE);
        arrow.setImageResource(open ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_right);
        return open;
    }

    public void toggleAbout(View view) {
        MoreFragment moreFragment = getMoreFragment();
        toggle(moreFragment.getAboutContainer(), moreFragment.getAboutArrow());
    }

    /**
     * Opening the settings shows the user's forms in update mode.
     */
    public void toggleSettings(View view) {
        MoreFragment moreFragment = getMoreFragment();
        // Only opening adds the forms. Closing hides the container and leaves the fragment in
        // place, and each reopening replaces it with a fresh UserFormsFragment.
        if (toggle(moreFragment.getSettingsContainer(), moreFragment.getSettingsArrow())) {
            UserFormsFragment userFormsFragment = new UserFormsFragment();
            Bundle args = new Bundle();
            args.putString(Tag.formType.name(), Tag.update.name());
            userFormsFragment.setArguments(args);
            // The forms go into the settings fragment's container inside MoreFragment, found by
            // its id, not into the main fragmentContainer.
            getSupportFragmentManager().beginTransaction()
                    .replace(moreFragment.getSettingsFragment().getId(), userFormsFragment, "UserFormsFragment")
                    .commit();
        }
    }

    public void showHealthPlans(View view) {
        startActivity(new Intent(this, HealthPlansActivity.class));
    }

    public void showStartOver(View view) {
        showFragment(new BMIStartOverFragment(), "BMIStartOverFragment");
    }

    /**
     * Forgets the token, the user and the reminders, then returns to the sign-in screen.
     */
    public void logout(View view) {
        String token = mSessionHandler.getStringPreference(SessionHandler.TOKEN_KEY);
        // The callback ignores isSuccess. A failed logout request still calls run with false, so
        // the user is signed out locally all the same.
        XLSApiImpl.getInstance(getApplicationContext()).logout(token, new Callback() {
            @Override
            public void run(boolean isSuccess) {
                mSessionHandler.saveStringPreference(SessionHandler.TOKEN_KEY, null);
                mSessionHandler.authenticatedUser = null;
                RemindersHelper.removeReminders(QualaVoActivity.this);
                Intent intent = new Intent(QualaVoActivity.this, HomeActivity.class);
                // Clearing the task ends this screen, so Back from the sign-in screen cannot reach
                // the signed-out main screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    public void goToFoodPlans(View view) {
        // Opens the food plans address from resources in whatever app handles viewing it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_food_plans))));
    }

    // Settings forms: the handlers named in fragment_user_update
    public void showAboutYouView(View view) {
        getUserFormsFragment().showAboutYouView();
    }

    public void showYourAccountView(View view) {
        getUserFormsFragment().showYourAccountView();
    }

    public void showSettingsView(View view) {
        getUserFormsFragment().showSettingsView();
    }

    public void showLocaleView(View view) {
        getUserFormsFragment().showLocaleView();
    }

    public void aboutYouSubmitButton(View view) {
        // The submit handlers leave the reading and sending of each form to UserFormsFragment.
        getUserFormsFragment().aboutYouSubmitButton();
    }

    public void yourAccountSubmitButton(View view) {
        getUserFormsFragment().yourAccountSubmitButton();
    }

    public void settingsSubmitButton(View view) {
        getUserFormsFragment().settingsSubmitButton();
    }

    public void showCountryDialog(View view) {
        getUserFormsFragment().showCountryDialog();
    }

    public void showLanguageDialog(View view) {
        getUserFormsFragment().showLanguageDialog();
    }

    public void updateLanguage(View view) {
        getUserFormsFragment().updateLanguage();
    }

    /**
     * Writes the picked date on the button in the "dd MMMM yyyy" form the forms parse.
     */
    public void showDatePickerDialog(View view) {
        // The dialog opens on today's date rather than on the date already shown on the button.
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                Calendar date = Calendar.getInstance();
                // DatePicker months count from 0, the same as Calendar.set, so the month passes
                // through unchanged.
                date.set(year, month, day);
                // SimpleDateFormat uses the device's default locale for the month name, so in
                // English the text reads, for example, 05 March 1990.
                getUserFormsFragment().getmDateOfBirthButton()
                        .setText(new SimpleDateFormat("dd MMMM yyyy").format(date.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    // Share your story: the picture
    public void showAvatarDialog(View view) {
        // The dialog reports the user's choice back through the AvatarDialogListener methods
        // below.
        new AvatarDialogFragment().show(getSupportFragmentManager(), "AvatarDialogFragment");
    }

    @Override
    public void onDialogTakePictureClick() {
        // Without an output location the camera returns only a small thumbnail in the result.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PICTURE);
    }

    @Override
    public void onDialogSelectPictureClick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any image type may be chosen, and the result carries its content address.
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_SELECT_PICTURE);
    }

    /**
     * The camera hands back a thumbnail in its "data" extra; the gallery hands back the picture's
     * address.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves the current picture untouched.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            if (requestCode == REQUEST_TAKE_PICTURE) {
                // Both branches replace the single picture kept in the SessionHandler.
                mSessionHandler.mBitmap = (Bitmap) data.getExtras().get("data");
            } else if (requestCode == REQUEST_SELECT_PICTURE) {
                mSessionHandler.mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            }
        } catch (IOException e) {
            // When the chosen picture cannot be read, the earlier picture stays and the story
            // screen is still refreshed below.
            Log.e(Constants.LOG_TAG, "QualaVoActivity: picture not readable");
        }
        ShareYourStoryFragment shareYourStoryFragment = (ShareYourStoryFragment) getSupportFragmentManager()
                .findFragmentByTag("ShareYourStoryFragment");
        // The story screen is refreshed only if it is still the fragment under that tag. Otherwise
        // the picture just waits in the session.
        if (shareYourStoryFragment != null) {
            shareYourStoryFragment.showAvatar();
        }
    }
}
