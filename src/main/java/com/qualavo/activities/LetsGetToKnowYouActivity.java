/*
 * Runs a multi-step onboarding screen that collects weight and height, shows BMI and a target
 * weight, records a motivation, and lets the user pick a product, a pack size and meal reminders
 * before moving to an email-support step or AllDoneActivity. The activity's click handlers swap
 * nested fragments into four containers and switch tick and arrow images to show which step is
 * open or done. Shared state lives in static fields: the SessionHandler that every step reads and
 * writes, view references that each fragment stores when it inflates, and reminder identifiers and
 * meal times shared by the time pickers and checkboxes. Each handler therefore expects the
 * fragment that owns the views it touches to have been inflated already.
 */
package com.qualavo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.flurry.android.FlurryAgent;
import com.qualavo.R;
import com.qualavo.api.XLSApi;
import com.qualavo.api.XLSApiImpl;
import com.qualavo.app.AppHelper;
import com.qualavo.app.Constants;
import com.qualavo.app.SessionHandler;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.model.Tag;
import com.qualavo.utils.RemindersHelper;
import com.qualavo.utils.TabletsDialogHelper;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implements the BMI-text listener so that the clickable span in CurrentWeightFragment can open
 * the BMI explanation dialog through onBMITextClicked.
 */
public class LetsGetToKnowYouActivity extends ActionBarActivity implements IOnBMITextClickedListener {

    private XLSApi xlsApi;

    private ImageView mYourTargetStepImageView;
    private ImageView mYourTargetRightImageView;
    private ImageView mMotivationStepImageView;
    private ImageView mMotivationRightImageView;
    private ImageView mQualaVoStepImageView;
    private ImageView mQualaVoRightImageView;
    private ImageView mSupportStepImageView;
    private ImageView mSupportRightImageView;
    /**
     * Holds the view id of the last tapped motivation icon and is 0 until selectMotivation runs;
     * showMotivationSelectionFragment maps this id to a reason and treats an id that matches no
     * icon as no choice made.
     */
    private int selectedMotivationImageViewId;
    private String mSelectedProduct;

    /**
     * Static view references are assigned when a nested fragment inflates, then read and written
     * by the picker dialogs, radio listeners and activity handlers. They point at the views of the
     * most recently inflated fragment, so a handler that runs before that fragment has been
     * created finds them null.
     */
    private static View sWeightView;
    private static View sHeightView;
    private static View sProductsView;
    private static View sRemindersView;

    private static View sSelectWeightView;
    private static View sSelectHeightView;

    private static View sYourTargetWeightView;
    /**
     * Assigned in onCreate and read by every nested fragment, dialog and static helper here, so
     * onCreate has to run before any of them.
     */
    private static SessionHandler sSessionHandler;
    private static RadioButton sKilogramsRadioButton;
    private static RadioButton sStonePoundsRadioButton;
    private static RadioButton sCentimetersRadioButton;
    private static RadioButton sFeetInchesRadioButton;
    private static TextView sWeightTextView;
    private static TextView sHeightTextView;

    private static ImageView sFeelBetterImageView;
    private static ImageView sImproveHealthImageView;
    private static ImageView sFitIntoMyClothesImageView;
    private static ImageView sWeddingImageView;
    private static ImageView sBigEventImageView;
    private static ImageView sHolidayImageView;
    private static EditText sOwnPersonalMessageEditText;
    private static EditText sReasonEditText;

    private static TextView sFatBinderTextView;
    private static TextView sCarbBlockerTextView;
    private static TextView sDirectTextView;
    private static TextView sCapsulesTextView;
    private static LinearLayout sMaxStrengthLayout;
    private static TextView sNewProductTextView;
    private static ImageView sMaxStrengthImageView;

    private static Spinner sPacketSizeSpinner;

    /**
     * Reminder identifiers are null until initReminders runs. Each re-save stores a fresh clock
     * value here so that the next removeReminder call can find the reminder that is currently
     * scheduled for that slot.
     */
    private static Long mWeighinIdentifier;
    private static Long mBreakfastIdentifier;
    private static Long mLunchIdentifier;
    private static Long mDinnerIdentifier;
    private static Long mProductTabletsIdentifier;
    private static Button sSetBreakfastHourButton;
    private static Button sSetLunchHourButton;
    private static Button sSetDinnerHourButton;

    /**
     * The meal times last picked in a time picker. Until a picker sets them they hold the default
     * times that initReminders saves and QualaVoFragment's buttons show.
     */
    private static int mBreakfastHourOfDay = 8;
    private static int mBreakfastMinute;
    private static int mLunchHourOfDay = 14;
    private static int mLunchMinute;
    private static int mDinnerHourOfDay = 20;
    private static int mDinnerMinute;

    private static ImageView sRemindersRightImageView;
    private static ImageView sProductsRightImageView;

    private static TextView sSetReminderDescTextView;

    private static TextView sChooseProduct;

    /**
     * Being static, this flag lasts for the life of the process rather than the activity; once it
     * is true, initReminders returns without touching reminders.
     */
    private static boolean isInitialized = false;
    /**
     * Read from the intent in onCreate. When it is true, CurrentWeightFragment loads the stored
     * user data, QualaVoFragment hides the reminders item and shows the saved product, the tablets
     * dialog skips default reminders, and the flag is forwarded to AllDoneActivity.
     */
    private static boolean startOver = false;

    /**
     * Language code only, for example "en" for any English locale; handlers compare it with "en"
     * to choose between English-only layouts and the other branches.
     */
    private static String mLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lets_get_to_know_you);

        Localizer.trackScreen(getApplication(), "Let-get-to-know-you");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getBoolean returns false when the key is missing; when the intent has no extras at
            // all, the static field keeps whatever value it already had.
            startOver = bundle.getBoolean(Tag.startOver.name());
        }
        sSessionHandler = QualaVoApplication.getInstance().getSessionHandler();
        xlsApi = XLSApiImpl.getInstance(getApplicationContext());

        // Set custom layout for action bar
        View actionBarLayout = getLayoutInflater().inflate(R.layout.layout_action_bar, null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionBar.setCustomView(actionBarLayout, params);
        actionBar.setDisplayShowCustomEnabled(true);

        mYourTargetStepImageView = (ImageView) findViewById(R.id.yourTargetStepImageView);
        mYourTargetRightImageView = (ImageView) findViewById(R.id.yourTargetRightImageView);
        mMotivationStepImageView = (ImageView) findViewById(R.id.motivationStepImageView);
        mMotivationRightImageView = (ImageView) findViewById(R.id.motivationRightImageView);
        mQualaVoStepImageView = (ImageView) findViewById(R.id.qualaVoStepImageView);
        mQualaVoRightImageView = (ImageView) findViewById(R.id.qualaVoRightImageView);
        mSupportStepImageView = (ImageView) findViewById(R.id.supportStepImageView);
        mSupportRightImageView = (ImageView) findViewById(R.id.supportRightImageView);

        // Only English-language devices keep the support group; showSupport applies the same test
        // and, for other languages, skips the support step entirely.
        mLocale = Locale.getDefault().getLanguage();
        if (!mLocale.equals("en")) {
            findViewById(R.id.supportViewGroup).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads the language again on every resume, so a locale change made while the screen was
        // paused affects the handlers that run afterwards.
        mLocale = Locale.getDefault().getLanguage();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Crash-reporting and analytics sessions open in onStart and close in onStop, so each
        // period in which the screen is visible counts as one session.
        BugSenseHandler.startSession(this);
        FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
    }

    @Override
    protected void onStop() {
        super.onStop();

        BugSenseHandler.closeSession(this);
        FlurryAgent.onEndSession(this);
    }

    /**
     * Replaces any existing meal and weigh-in reminders with the defaults: weigh-in at 14:00,
     * breakfast at 08:00, lunch at 14:00 and dinner at 20:00. These defaults match the button
     * texts set in QualaVoFragment. After the first run in a process, later calls do nothing.
     */
    static void initReminders(Context context) {
        if (!isInitialized) {
            // Integer.parseInt throws NumberFormatException when otherProducts is null or not a
            // number; the tablets dialog only calls this method after a product click has stored a
            // numeric code.
            int product = Integer.parseInt(sSessionHandler.otherProducts);

            // Replace existing reminders with the default ones
            if (mWeighinIdentifier != null) RemindersHelper.removeReminder(context, mWeighinIdentifier, RemindersHelper.REMINDER_TYPE_WEIGHIN);
            // Each identifier comes from a separate clock read, and adding 1, 2 and 3 to the later
            // reads keeps all four distinct even when the reads fall in the same millisecond; for
            // example, reads at 1000 give 1000, 1001, 1002 and 1003.
            mWeighinIdentifier = System.currentTimeMillis();
            RemindersHelper.saveReminder(context, mWeighinIdentifier, RemindersHelper.REMINDER_TYPE_WEIGHIN, 14, 0, product);

            if (mBreakfastIdentifier != null) RemindersHelper.removeReminder(context, mBreakfastIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS);
            mBreakfastIdentifier = System.currentTimeMillis() + 1;
            RemindersHelper.saveReminder(context, mBreakfastIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS, 8, 0, product);

            if (mLunchIdentifier != null) RemindersHelper.removeReminder(context, mLunchIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS);
            mLunchIdentifier = System.currentTimeMillis() + 2;
            RemindersHelper.saveReminder(context, mLunchIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS, 14, 0, product);

            if (mDinnerIdentifier != null) RemindersHelper.removeReminder(context, mDinnerIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS);
            mDinnerIdentifier = System.currentTimeMillis() + 3;
            RemindersHelper.saveReminder(context, mDinnerIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS, 20, 0, product);

            // Set only after all four reminders have been saved, so an exception in one of the
            // saves leaves the method able to run again.
            isInitialized = true;
        }
    }

    /**
     * Attaches to one unit radio a listener that moves weight and height to the same unit system,
     * redraws both shown values in that system and checks the matching radio in each pair. The key
     * is compared ignoring case against "metricWeight", "englishWeight", "metricHeight" and
     * "englishHeight"; any other key makes the click do nothing. Values are rebuilt from
     * weightStart and height, which are kept in kilograms and centimetres. The four static radios
     * and both text views must already be assigned, which CurrentWeightFragment does before it
     * calls this.
     */
    static void setRadioClickListener(final Context ctx, RadioButton radioButton, final String measurement) {
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(measurement.equalsIgnoreCase("metricWeight")) {

                    sSessionHandler.weightMeasurementPreference = "metric";

                    if(sSessionHandler.weightStart != null) {
                        // intValue truncates rather than rounds, so a start weight of 70.9 kg is
                        // shown as 70.
                        int kilos = sSessionHandler.weightStart.intValue();
                        sWeightTextView.setText(String.format(ctx.getResources().getString(R.string.label_num_kilograms), kilos));
                    }

                    // Height follows the same unit system as weight
                    sSessionHandler.heightMeasurementPreference = "metric";

                    if(sSessionHandler.height != null) {
                        int height = sSessionHandler.height.intValue();
                        sHeightTextView.setText(String.format(ctx.getResources().getString(R.string.label_num_centimeters), height));
                    }

                    sKilogramsRadioButton.setChecked(true);
                    sCentimetersRadioButton.setChecked(true);

                } else if(measurement.equalsIgnoreCase("englishWeight")) {

                    sSessionHandler.weightMeasurementPreference = "english";

                    if(sSessionHandler.weightStart != null) {
                        // convertToEnglish returns stones at index 0 and the remaining pounds at
                        // index 1, and both are formatted into one text such as stones followed by
                        // pounds.
                        Integer[] w = AppHelper.convertToEnglish(sSessionHandler.weightStart);
                        sWeightTextView.setText(String.format(ctx.getResources().getString(R.string.label_num_stones), w[0]) + ", " + String.format(ctx.getResources().getString(R.string.label_num_pounds), w[1]));
                    }

                    // Height follows the same unit system as weight
                    sSessionHandler.heightMeasurementPreference = "english";

                    if(sSessionHandler.height != null) {
                        Integer[] h = AppHelper.convertHeightToEnglish(sSessionHandler.height);
                        sHeightTextView.setText(String.format(ctx.getResources().getString(R.string.label_num_feet), h[0]) + ", " + String.format(ctx.getResources().getString(R.string.label_num_inches), h[1]));
                    }

                    sStonePoundsRadioButton.setChecked(true);
                    sFeetInchesRadioButton.setChecked(true);
                } else if(measurement.equalsIgnoreCase("metricHeight")) {

                    sSessionHandler.heightMeasurementPreference = "metric";

                    if(sSessionHandler.height != null) {
                        int height = sSessionHandler.height.intValue();
                        sHeightTextView.setText(String.format(ctx.getResources().getString(R.string.label_num_centimeters), height));
                    }

                    sSessionHandler.weightMeasurementPreference = "metric";

                    if(sSessionHandler.weightStart != null) {
                        int kilos = sSessionHandler.weightStart.intValue();
                        sWeightTextView.setText(String.format(ctx.getResources().getString(R.string.label_num_kilograms), kilos));
                    }

                    sKilogramsRadioButton.setChecked(true);
                    sCentimetersRadioButton.setChecked(true);
                } else if(measurement.equalsIgnoreCase("englishHeight")) {

                    sSessionHandler.heightMeasurementPreference = "english";

                    if(sSessionHandler.height != null) {
                        Integer[] h = AppHelper.convertHeightToEnglish(sSessionHandler.height);
                        sHeightTextView.setText(String.format(ctx.getResources().getString(R.string.label_num_feet), h[0]) + ", " + String.format(ctx.getResources().getString(R.string.label_num_inches), h[1]));
                    }

                    // Weight follows the same unit system as height
                    sSessionHandler.weightMeasurementPreference = "english";

                    if(sSessionHandler.weightStart != null) {
                        Integer[] w = AppHelper.convertToEnglish(sSessionHandler.weightStart);
                        sWeightTextView.setText(String.format(ctx.getResources().getString(R.string.label_num_stones), w[0]) + ", " + String.format(ctx.getResources().getString(R.string.label_num_pounds), w[1]));
                    }

                    sStonePoundsRadioButton.setChecked(true);
                    sFeetInchesRadioButton.setChecked(true);
                }
            }
        });
    }

    /**
     * Opens the first step and passes this activity as the BMI listener; replacing the container
     * discards any BMI or target fragment that was shown there.
     */
    public void showCurrentWeightFragment(View view) {
        mYourTargetRightImageView.setImageResource(R.drawable.ic_arrow_down);
        getSupportFragmentManager().beginTransaction().replace(R.id.currentWeightContainer, new CurrentWeightFragment(this), "CurrentWeightFragment").commit();
    }

    /**
     * Needs a product code in the session; without one it shows an alert and the step does not
     * advance.
     */
    public void showSupport(View view) {
        if (sSessionHandler.otherProducts == null) {
            AppHelper.alert(this, null, getResources().getString(R.string.label_select_product_first));
        } else {
            // English devices get the support step: the product step is ticked and collapsed, and
            // the support arrow is opened.
            if (mLocale.equals("en")) {
                mQualaVoRightImageView.setImageResource(R.drawable.ic_arrow_right);
                mQualaVoStepImageView.setImageResource(R.drawable.ic_step_ok);
                mSupportRightImageView.setImageResource(R.drawable.ic_arrow_down);
                // QualaVoFragment sits in a different container. Replacing supportContainer
                // alone would leave it on screen, so it is removed in the same transaction.
                Fragment QualaVoFragment = getSupportFragmentManager().findFragmentByTag("QualaVoFragment");
                getSupportFragmentManager()
                        .beginTransaction()
                        .remove(QualaVoFragment)
                        .replace(R.id.supportContainer, new SupportFragment(), "SupportFragment").commit();
            } else {
                // Other languages have no support step, so the opt-out value "0" is recorded and
                // the flow goes straight to AllDoneActivity with the startOver flag.
                sSessionHandler.supportOptin = "0";

                Intent intent = new Intent(LetsGetToKnowYouActivity.this, AllDoneActivity.class);
                Bundle b = new Bundle();
                b.putBoolean(Tag.startOver.name(), startOver);
                intent.putExtras(b);
                startActivity(intent);
            }
        }
    }

    /**
     * Looks the radios up in the activity's view tree, which includes CurrentWeightFragment's
     * views, stores the unit they select and opens the matching picker dialog. The two checks are
     * independent, so when neither radio is checked no dialog opens.
     */
    public void showWeightPicker(View view) {
        RadioButton kilogramsRadioButton = (RadioButton) findViewById(R.id.kilogramsRadioButton);
        RadioButton stonePoundsRadioButton = (RadioButton) findViewById(R.id.stonePoundsRadioButton);

        if (kilogramsRadioButton.isChecked()) {
            sSessionHandler.weightMeasurementPreference = "metric";
            DialogFragment kilogramsFragment = new KilogramsFragment();
            kilogramsFragment.show(getSupportFragmentManager(), "kilogramsFragment");
        }
        if (stonePoundsRadioButton.isChecked()) {
            sSessionHandler.weightMeasurementPreference = "english";
            DialogFragment stonesPoundsFragment = new StonesPoundsFragment();
            stonesPoundsFragment.show(getSupportFragmentManager(), "stonesPoundsFragment");
        }
    }

    /**
     * Mirrors showWeightPicker for height: the checked radio decides the stored height unit and
     * whether the centimetre or feet-and-inches dialog opens.
     */
    public void showHeightPicker(View view) {
        RadioButton centimetersRadioButton = (RadioButton) findViewById(R.id.centimetersRadioButton);
        RadioButton feetInchesRadioButton = (RadioButton) findViewById(R.id.feetInchesRadioButton);

        if (centimetersRadioButton.isChecked()) {
            sSessionHandler.heightMeasurementPreference = "metric";
            DialogFragment centimetersFragment = new CentimetersFragment();
            centimetersFragment.show(getSupportFragmentManager(), "centimetersFragment");
        }
        if (feetInchesRadioButton.isChecked()) {
            sSessionHandler.heightMeasurementPreference = "english";
            DialogFragment feetInchesFragment = new FeetInchesFragment();
            feetInchesFragment.show(getSupportFragmentManager(), "feetInchesFragment");
        }
    }

    /**
     * Needs both start weight and height to be set and positive. It stores the BMI and a target
     * weight from getTargetWeightInKilos, called with the argument 12, then replaces the
     * current-weight step with a BMIFragment that carries the BMI value.
     */
    public void calculateBMI(View view) {
        // If start weight or height values are missing or zero, warn user to insert actual values
        if ((sSessionHandler.weightStart == null) || (sSessionHandler.height == null)) {
            Toast.makeText(this, R.string.label_missing_height_weight, Toast.LENGTH_SHORT).show();
        } else {
            // A zero or negative value reaches the same toast as a missing one.
            if ((sSessionHandler.weightStart > 0) && (sSessionHandler.height > 0)) {
                double bmi = AppHelper.getBmi(sSessionHandler.weightStart, sSessionHandler.height);
                sSessionHandler.bmi = bmi;

                // TargetWeightFragment later reads this stored target in its English-units branch,
                // so this method has to run before that fragment is shown.
                sSessionHandler.weightTarget = AppHelper.getTargetWeightInKilos(12, sSessionHandler.weightStart, sSessionHandler.height);
                getSupportFragmentManager().beginTransaction().replace(R.id.currentWeightContainer, BMIFragment.newInstance(bmi), "BMIFragment").commit();
            } else {
                Toast.makeText(this, R.string.label_missing_height_weight, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Swaps the BMI result for the target-weight view in the same container.
     */
    public void showTargetWeightFragment(View view) {
        getSupportFragmentManager().beginTransaction().replace(R.id.currentWeightContainer, new TargetWeightFragment(), "TargetWeightFragment").commit();
    }

    /**
     * Opens the food-plan address with ACTION_VIEW; Android throws ActivityNotFoundException when
     * no installed app can handle the link.
     */
    public void goToFoodPlans(View view) {
        Uri uri = Uri.parse(getString(R.string.url_food_plans));
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Saves the personal message only when the box exists and holds text, so an empty box keeps
     * any message saved earlier. It then shows the product step, marks the motivation step done
     * and hides the keyboard.
     */
    public void showQualaVoFragment(View view) {
        // Persist personal message
        if (null != sOwnPersonalMessageEditText && null != sOwnPersonalMessageEditText.getText() && !TextUtils.isEmpty(sOwnPersonalMessageEditText.getText().toString())) {
            sSessionHandler.saveStringPreference(SessionHandler.OWN_PERSONAL_MESSAGE, sOwnPersonalMessageEditText.getText().toString());
        }

        // Remove MotivationSelectionFragment
        Fragment motivationSelectionFragment = getSupportFragmentManager().findFragmentByTag("MotivationSelectionFragment");
        // MotivationSelectionFragment sits in motivationContainer, not in qualaVoContainer, so
        // replacing qualaVoContainer alone would leave it on screen; it is removed in the same
        // transaction instead.
        if (motivationSelectionFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(motivationSelectionFragment)
                    .replace(R.id.qualaVoContainer, new QualaVoFragment(), "QualaVoFragment").commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.qualaVoContainer, new QualaVoFragment(), "QualaVoFragment").commit();
        }

        // A tick marks the motivation step as done, its arrow points right as collapsed, and the
        // product step's arrow points down as open.
        mMotivationStepImageView.setImageResource(R.drawable.ic_step_ok);
        mMotivationRightImageView.setImageResource(R.drawable.ic_arrow_right);
        mQualaVoRightImageView.setImageResource(R.drawable.ic_arrow_down);

        // Hide keyboard
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Marks the target step done and opens the motivation step. TargetWeightFragment lives in
     * currentWeightContainer, so it is removed in the same transaction that fills
     * motivationContainer.
     */
    public void showMotivationFragment(View view) {
        Fragment targetWeightFragment = getSupportFragmentManager().findFragmentByTag("TargetWeightFragment");

        mYourTargetStepImageView.setImageResource(R.drawable.ic_step_ok);
        mYourTargetRightImageView.setImageResource(R.drawable.ic_arrow_right);
        mMotivationRightImageView.setImageResource(R.drawable.ic_arrow_down);

        if (targetWeightFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(targetWeightFragment)
                    .replace(R.id.motivationContainer, new MotivationFragment(), "MotivationFragment").commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.motivationContainer, new MotivationFragment(), "MotivationFragment").commit();
        }
    }

    /**
     * Gives exactly one of the six motivation icons the selected image, resets the other five and
     * stores the matching Tag name as the motivation; for example, tapping the wedding icon stores
     * Tag.wedding.name(). An id that matches no icon only updates the remembered id.
     * MotivationFragment must be inflated first, because the static icon fields come from it.
     */
    public void selectMotivation(View view) {
        selectedMotivationImageViewId = view.getId();

        if (selectedMotivationImageViewId == R.id.feelBetterImageView) {
            sFeelBetterImageView.setImageResource(R.drawable.ic_selected_motivation);
            sImproveHealthImageView.setImageResource(R.drawable.ic_improve_my_health);
            sFitIntoMyClothesImageView.setImageResource(R.drawable.ic_fit_into_my_clothes);
            sWeddingImageView.setImageResource(R.drawable.ic_wedding);
            sBigEventImageView.setImageResource(R.drawable.ic_big_event);
            sHolidayImageView.setImageResource(R.drawable.ic_holidays);
            sSessionHandler.motivation = Tag.feelBetter.name();
        }
        if (selectedMotivationImageViewId == R.id.improveHealthImageView) {
            sFeelBetterImageView.setImageResource(R.drawable.ic_feel_better);
            sImproveHealthImageView.setImageResource(R.drawable.ic_selected_motivation);
            sFitIntoMyClothesImageView.setImageResource(R.drawable.ic_fit_into_my_clothes);
            sWeddingImageView.setImageResource(R.drawable.ic_wedding);
            sBigEventImageView.setImageResource(R.drawable.ic_big_event);
            sHolidayImageView.setImageResource(R.drawable.ic_holidays);
            sSessionHandler.motivation = Tag.improveHealth.name();
        }
        if (selectedMotivationImageViewId == R.id.fitIntoMyClothesImageView) {
            sFeelBetterImageView.setImageResource(R.drawable.ic_feel_better);
            sImproveHealthImageView.setImageResource(R.drawable.ic_improve_my_health);
            sFitIntoMyClothesImageView.setImageResource(R.drawable.ic_selected_motivation);
            sWeddingImageView.setImageResource(R.drawable.ic_wedding);
            sBigEventImageView.setImageResource(R.drawable.ic_big_event);
            sHolidayImageView.setImageResource(R.drawable.ic_holidays);
            sSessionHandler.motivation = Tag.fitIntoMyClothes.name();
        }
        if (selectedMotivationImageViewId == R.id.weddingImageView) {
            sFeelBetterImageView.setImageResource(R.drawable.ic_feel_better);
            sImproveHealthImageView.setImageResource(R.drawable.ic_improve_my_health);
            sFitIntoMyClothesImageView.setImageResource(R.drawable.ic_fit_into_my_clothes);
            sWeddingImageView.setImageResource(R.drawable.ic_selected_motivation);
            sBigEventImageView.setImageResource(R.drawable.ic_big_event);
            sHolidayImageView.setImageResource(R.drawable.ic_holidays);
            sSessionHandler.motivation = Tag.wedding.name();
        }
        if (selectedMotivationImageViewId == R.id.bigEventImageView) {
            sFeelBetterImageView.setImageResource(R.drawable.ic_feel_better);
            sImproveHealthImageView.setImageResource(R.drawable.ic_improve_my_health);
            sFitIntoMyClothesImageView.setImageResource(R.drawable.ic_fit_into_my_clothes);
            sWeddingImageView.setImageResource(R.drawable.ic_wedding);
            sBigEventImageView.setImageResource(R.drawable.ic_selected_motivation);
            sHolidayImageView.setImageResource(R.drawable.ic_holidays);
            sSessionHandler.motivation = Tag.bigEvent.name();
        }
        if (selectedMotivationImageViewId == R.id.holidayImageView) {
            sFeelBetterImageView.setImageResource(R.drawable.ic_feel_better);
            sImproveHealthImageView.setImageResource(R.drawable.ic_improve_my_health);
            sFitIntoMyClothesImageView.setImageResource(R.drawable.ic_fit_into_my_clothes);
            sWeddingImageView.setImageResource(R.drawable.ic_wedding);
            sBigEventImageView.setImageResource(R.drawable.ic_big_event);
            sHolidayImageView.setImageResource(R.drawable.ic_selected_motivation);
            sSessionHandler.motivation = Tag.holiday.name();

        }
    }

    /**
     * Maps the remembered icon to its label string, stores that label as the session reason and
     * builds a MotivationSelectionFragment showing it.
     */
    public void showMotivationSelectionFragment(View view) {
        MotivationSelectionFragment motivationSelectionFragment = null;

        if (selectedMotivationImageViewId == R.id.feelBetterImageView) {
            motivationSelectionFragment = MotivationSelectionFragment.newInstance(getResources().getString(R.string.label_feel_better_about_myself));
            sSessionHandler.reason = getResources().getString(R.string.label_feel_better_about_myself);
        } else if (selectedMotivationImageViewId == R.id.improveHealthImageView) {
            motivationSelectionFragment = MotivationSelectionFragment.newInstance(getResources().getString(R.string.label_improve_my_health));
            sSessionHandler.reason = getResources().getString(R.string.label_improve_my_health);
        } else if (selectedMotivationImageViewId == R.id.fitIntoMyClothesImageView) {
            motivationSelectionFragment = MotivationSelectionFragment.newInstance(getResources().getString(R.string.label_fit_into_my_clothes));
            sSessionHandler.reason = getResources().getString(R.string.label_fit_into_my_clothes);
        } else if (selectedMotivationImageViewId == R.id.weddingImageView) {
            motivationSelectionFragment = MotivationSelectionFragment.newInstance(getResources().getString(R.string.label_wedding));
            sSessionHandler.reason = getResources().getString(R.string.label_wedding);
        } else if (selectedMotivationImageViewId == R.id.bigEventImageView) {
            motivationSelectionFragment = MotivationSelectionFragment.newInstance(getResources().getString(R.string.label_big_event));
            sSessionHandler.reason = getResources().getString(R.string.label_big_event);
        } else if (selectedMotivationImageViewId == R.id.holidayImageView) {
            motivationSelectionFragment = MotivationSelectionFragment.newInstance(getResources().getString(R.string.label_holidays));
            sSessionHandler.reason = getResources().getString(R.string.label_holidays);
        }

        // Typed text takes priority over the icon: it is saved as the MOTIVATION preference and
        // shown instead. For example, choosing the wedding icon and typing "Run a race" shows "Run
        // a race", while the reason keeps the wedding label. sReasonEditText must exist, so
        // MotivationFragment must have been inflated.
        String motivation = sReasonEditText.getText().toString();
        if (!TextUtils.isEmpty(motivation)) {
            sSessionHandler.saveStringPreference(SessionHandler.MOTIVATION, motivation);
            motivationSelectionFragment = MotivationSelectionFragment.newInstance(motivation);
        }

        // The fragment is null only when no icon was picked and no text was typed, in which case
        // the user gets an alert instead.
        if (motivationSelectionFragment != null) {
            // Hide keyboard
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.motivationContainer, motivationSelectionFragment, "MotivationSelectionFragment")
                    .commit();
        } else {
            AppHelper.alert(this, null, getResources().getString(R.string.label_select_motivation_first));
        }
    }

    /**
     * Opens only once a reason or a saved motivation exists. It first resets the product views to
     * a base set of three visible options, with the capsules, max-strength and spinner views
     * hidden, then applies locale rules in order, so later rules can override earlier ones.
     */
    public void showProducts(View view) {
        if (TextUtils.isEmpty(sSessionHandler.reason) && TextUtils.isEmpty(sSessionHandler.getStringPreference(SessionHandler.MOTIVATION))) {
            AppHelper.alert(this, null, getResources().getString(R.string.label_select_product_first));
        } else {
            sFatBinderTextView.setVisibility(View.VISIBLE);
            sCarbBlockerTextView.setVisibility(View.VISIBLE);
            sDirectTextView.setVisibility(View.VISIBLE);
            sCapsulesTextView.setVisibility(View.GONE);
            sMaxStrengthLayout.setVisibility(View.GONE);
            sPacketSizeSpinner.setVisibility(View.GONE);
            sProductsRightImageView.setImageResource(R.drawable.ic_arrow_down);
            sProductsView.setVisibility(View.VISIBLE);

            // Language-only rules: English adds the max-strength option, while the language codes
            // matching Tag.no, Tag.nb, Tag.sv and Tag.el drop the carb-blocker option.
            if (mLocale.equals("en")) {
                sMaxStrengthLayout.setVisibility(View.VISIBLE);
            } else if (mLocale.equals(Tag.no.name()) || mLocale.equals(Tag.nb.name())|| mLocale.equals(Tag.sv.name())|| mLocale.equals(Tag.el.name())) {
                sCarbBlockerTextView.setVisibility(View.GONE);
            }

            // Products available depend on the full locale (language and country)
            String loc = Locale.getDefault().toString();

            // Locale.toString gives forms such as "el_GR", which are compared ignoring case with
            // Tag names such as el_gr. As a trace, "nl_BE" shows capsules, shows max strength and
            // hides the new-product label, while the other base options stay visible; "de_CH"
            // hides the carb-blocker and direct options.
            if (loc.equalsIgnoreCase(Tag.el_gr.name())) {
                sMaxStrengthLayout.setVisibility(View.VISIBLE);
            }

            if(loc.equalsIgnoreCase(Tag.fr_be.name())|| mLocale.equalsIgnoreCase(Tag.fr_be.name())){
                sCapsulesTextView.setVisibility(View.VISIBLE);
            }
            if (loc.equalsIgnoreCase(Tag.nl_be.name())|| mLocale.equalsIgnoreCase(Tag.nl_be.name())){
                sCapsulesTextView.setVisibility(View.VISIBLE);
            }

            if (loc.equalsIgnoreCase(Tag.de_ch.name()) || mLocale.equalsIgnoreCase(Tag.de_ch.name())) {
                sCarbBlockerTextView.setVisibility(View.GONE);
                sDirectTextView.setVisibility(View.GONE);
            }
            if (loc.equalsIgnoreCase(Tag.fr_ch.name()) || mLocale.equalsIgnoreCase(Tag.fr_ch.name())) {
                sCarbBlockerTextView.setVisibility(View.GONE);
                sDirectTextView.setVisibility(View.GONE);
            }
            if (loc.equalsIgnoreCase(Tag.tr_tr.name()) || mLocale.equalsIgnoreCase(Tag.tr.name())) {
                sCarbBlockerTextView.setVisibility(View.GONE);
                sDirectTextView.setVisibility(View.GONE);
            }
            if (loc.equalsIgnoreCase(Tag.nb_no.name()) || loc.equalsIgnoreCase(Tag.no_no.name()) ||  loc.equalsIgnoreCase(Tag.no.name())){
                sMaxStrengthLayout.setVisibility(View.VISIBLE);
                sNewProductTextView.setVisibility(View.GONE);
            }

            if (loc.equalsIgnoreCase(Tag.nl.name()) || loc.equalsIgnoreCase(Tag.nl_be.name())) {
                sMaxStrengthLayout.setVisibility(View.VISIBLE);
            }

            if(loc.equalsIgnoreCase(Tag.fr_be.name()) || mLocale.equalsIgnoreCase(Tag.fr_be.name())){
                sMaxStrengthLayout.setVisibility(View.VISIBLE);
                sNewProductTextView.setVisibility(View.GONE);
            }
            if (loc.equalsIgnoreCase(Tag.nl_be.name()) || mLocale.equalsIgnoreCase(Tag.nl_be.name())){
                sMaxStrengthLayout.setVisibility(View.VISIBLE);
                sNewProductTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs a product code; otherwise it alerts. The code chooses the reminder text: "2" and "3"
     * fill a product name into label_remind_to_take_tablets, "4" uses the sachets text on English
     * devices and the tablets text elsewhere, "6" fills in the capsules word, and a code equal to
     * Constants.MAX_STRENGTH uses its own text. Any other code keeps the literal default. The text
     * view is looked up in the activity, which finds the one QualaVoFragment inflated, and then
     * the reminders section opens.
     */
    public void showReminders(View view) {

        if (sSessionHandler.otherProducts != null) {

            String text = "Remind to take your %s tablets"; // default

            if (sSessionHandler.otherProducts.equals("2")) {
                text = getResources().getString(R.string.label_remind_to_take_tablets, "Fat Binder");
            } else if (sSessionHandler.otherProducts.equals("3")) {
                text = getResources().getString(R.string.label_remind_to_take_tablets, "Carb Blocker");
            } else if (sSessionHandler.otherProducts.equals("4")) {
                if (mLocale.equals("en")) {
                    text = getResources().getString(R.string.label_remind_to_take_sachets);
                } else {
                    text = getResources().getString(R.string.label_remind_to_take_tablets, "Direct");
                }
            }else if(sSessionHandler.otherProducts.equals("6")){
                text = getResources().getString(R.string.label_remind_to_take_tablets, getResources().getString(R.string.capsules));

            } else if (sSessionHandler.otherProducts.equals(String.valueOf(Constants.MAX_STRENGTH))) {
                text = getResources().getString(R.string.label_remind_to_take_max_strength);
            }

            TextView setReminderDescTextView = (TextView) findViewById(R.id.setReminderDescTextView);
            setReminderDescTextView.setText(text);

            sRemindersRightImageView.setImageResource(R.drawable.ic_arrow_down);
            sRemindersView.setVisibility(View.VISIBLE);

        } else {
            AppHelper.alert(this, null, "Please select a product first");
        }
    }

    /**
     * English devices get the 12-hour TimePickerFragment; others get NordicTimePickerFragment,
     * which follows the device's 24-hour setting. Both classes define BREAKFAST, LUNCH and DINNER
     * as 0, 1 and 2, so the same meal constant works with either picker.
     */
    public void setBreakfastHour(View view) {
        if (mLocale.equals("en")) {
            TimePickerFragment.newInstance(TimePickerFragment.BREAKFAST).show(getSupportFragmentManager(), "BreakfastTimePicker");
        } else {
            NordicTimePickerFragment.newInstance(NordicTimePickerFragment.BREAKFAST).show(getSupportFragmentManager(), "BreakfastTimePicker");
        }
    }

    public void setLunchHour(View view) {
        if (mLocale.equals("en")) {
            TimePickerFragment.newInstance(TimePickerFragment.LUNCH).show(getSupportFragmentManager(), "LunchTimePicker");
        } else {
            NordicTimePickerFragment.newInstance(NordicTimePickerFragment.LUNCH).show(getSupportFragmentManager(), "LunchTimePicker");
        }
    }

    public void setDinnerHour(View view) {
        if (mLocale.equals("en")) {
            TimePickerFragment.newInstance(TimePickerFragment.DINNER).show(getSupportFragmentManager(), "DinnerPicker");
        } else {
            NordicTimePickerFragment.newInstance(NordicTimePickerFragment.DINNER).show(getSupportFragmentManager(), "DinnerPicker");
        }
    }

    /**
     * Records email-support consent as "1" and opens AllDoneActivity with the startOver flag;
     * optoutEmailSupport does the same with "0", the value showSupport also stores for non-English
     * devices.
     */
    public void optinEmailSupport(View view) {
        sSessionHandler.supportOptin = "1";

        Intent intent = new Intent(LetsGetToKnowYouActivity.this, AllDoneActivity.class);
        Bundle b = new Bundle();
        b.putBoolean(Tag.startOver.name(), startOver);
        intent.putExtras(b);
        startActivity(intent);
    }

    public void optoutEmailSupport(View view) {
        sSessionHandler.supportOptin = "0";

        Intent intent = new Intent(LetsGetToKnowYouActivity.this, AllDoneActivity.class);
        Bundle b = new Bundle();
        b.putBoolean(Tag.startOver.name(), startOver);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Reached from the clickable span in CurrentWeightFragment; shows the static BMI explanation
     * dialog.
     */
    @Override
    public void onBMITextClicked() {
        DialogFragment dialogFragment = new BMIDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "BMIDialogFragment");
    }

    /**
     * Shows the BMI rounded to two decimals together with a category, text, image and next-step
     * button chosen from fixed thresholds. newInstance keeps the BMI in the fragment arguments, so
     * the value is still there when the framework recreates the fragment.
     */
    public static class BMIFragment extends Fragment {

        private static final String ARG_BMI = "bmi";

        public static BMIFragment newInstance(double bmi) {
            BMIFragment fragment = new BMIFragment();
            Bundle args = new Bundle();
            args.putDouble(ARG_BMI, bmi);
            fragment.setArguments(args);
            return fragment;
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_bmi, container, false);

            // The value comes back as a Double and is unboxed; newInstance always stores it, while
            // a fragment built without that argument would throw here.
            double bmi = (Double) getArguments().get(ARG_BMI);

            TextView bmiTextView = (TextView) rootView.findViewById(R.id.bmiTextView);
            // String.format uses the default locale, so 24.6913 is shown as "24.69", or as "24,69"
            // in locales that use a decimal comma.
            bmiTextView.setText(String.format("%.2f", bmi));

            TextView bmiCategoryTextView = (TextView) rootView.findViewById(R.id.bmiCategoryTextView);
            TextView bmiDescriptionTextView = (TextView) rootView.findViewById(R.id.bmiDescriptionTextView);
            ImageView bmiImageView = (ImageView) rootView.findViewById(R.id.bmiImageView);

            Button bmiNextBtn = (Button) rootView.findViewById(R.id.bmiNextBtn);
            Button bmiFoodPlanBtn = (Button) rootView.findViewById(R.id.bmiFoodPlanBtn);
            // The food-plan button is hidden by default and only the underweight branch below
            // shows it.
            bmiFoodPlanBtn.setVisibility(View.GONE);

            AppHelper.lossTargetPerWeekKilos(12, sSessionHandler.weightStart, sSessionHandler.weightTarget);

            // Thresholds are tested from the highest down, so each BMI lands in the first band it
            // reaches: 31.0 is obese, 27.3 overweight, exactly 18.5 healthy and 18.4 underweight.
            if (bmi >= 30.0) {
                bmiCategoryTextView.setText(R.string.label_obese);
                bmiCategoryTextView.setTextColor(getResources().getColor(R.color.red));
                bmiDescriptionTextView.setText(R.string.label_obese_description);
                bmiImageView.setImageResource(R.drawable.ic_obese);
            } else if (bmi >= 25.0) {
                bmiCategoryTextView.setText(R.string.label_overweight);
                bmiCategoryTextView.setTextColor(getResources().getColor(R.color.orange));
                bmiDescriptionTextView.setText(R.string.label_overweight_description);
                bmiImageView.setImageResource(R.drawable.ic_overweight);
            } else if (bmi >= 18.5) {
                bmiCategoryTextView.setText(R.string.label_healthy);
                bmiCategoryTextView.setTextColor(getResources().getColor(R.color.holo_green_dark));
                bmiDescriptionTextView.setText(R.string.label_healthy_description);
                bmiImageView.setImageResource(R.drawable.ic_healthy);
            } else {
                bmiCategoryTextView.setText(R.string.label_underweight);
                bmiCategoryTextView.setTextColor(getResources().getColor(R.color.red));
                bmiDescriptionTextView.setText(R.string.label_underweight_description);
                bmiImageView.setImageResource(R.drawable.ic_underweight);
                bmiNextBtn.setVisibility(View.GONE); // Hide "Next" button
                bmiFoodPlanBtn.setVisibility(View.VISIBLE); // Show "Food plan" button instead
            }

            return rootView;
        }
    }

    /**
     * Kilogram picker dialog: the wheel runs from 40 to 150 and opens at the last picked
     * kilograms, or at 75 when none was picked. Done stores the value both as kilograms and as the
     * start weight in kilograms, and shows it in the weight row.
     */
    public static class KilogramsFragment extends DialogFragment {

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Set title
            builder.setTitle(R.string.label_kilograms);

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            // View with "kilograms" dialog
            View view = inflater.inflate(R.layout.dialog_kilograms, null);

            final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
            numberPicker.setMaxValue(150);
            numberPicker.setMinValue(40);

            // Check if kilograms value has been selected
            if (sSessionHandler.kilograms != null) {
                numberPicker.setValue(sSessionHandler.kilograms);
            } else {
                numberPicker.setValue(75);
            }

            numberPicker.setWrapSelectorWheel(true);

            // Set the layout for the dialog
            builder.setView(view)
            // Add action buttons
                    .setPositiveButton(R.string.btn_done, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Selected kilograms value
                            int kilograms = numberPicker.getValue();
                            sSessionHandler.kilograms = kilograms;

                            // Save start weight based on user selection
                            sSessionHandler.weightStart = (double) kilograms;

                            sWeightView.setVisibility(View.VISIBLE);

                            // Show value before navigated to next step
                            sWeightTextView.setText(String.format(getActivity().getResources().getString(R.string.label_num_kilograms), kilograms));
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel only closes the dialog, so the session values stay as they
                            // were.
                            KilogramsFragment.this.getDialog().cancel();
                        }
                    });

            return builder.create();
        }
    }

    /**
     * Stones-and-pounds picker dialog with wheels of 6 to 23 stones and 0 to 14 pounds, opening at
     * 11 stones and 0 pounds when nothing is known yet. Done converts the choice to kilograms for
     * weightStart and shows it in the weight row.
     */
    public static class StonesPoundsFragment extends DialogFragment {

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Set title
            builder.setTitle(R.string.label_stones_pounds);

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            // View with "stones / pounds" dialog
            View view = inflater.inflate(R.layout.dialog_stones_pounds, null);

            final NumberPicker stonesNumberPicker = (NumberPicker) view.findViewById(R.id.stonesNumberPicker);
            stonesNumberPicker.setMaxValue(23);
            stonesNumberPicker.setMinValue(6);

            // Check if weight has been selected
            if (sSessionHandler.weightStart != null) {
                Integer[] sp = AppHelper.convertToEnglish(sSessionHandler.weightStart);
                if (sp != null) {
                    sSessionHandler.stones = sp[0];
                    sSessionHandler.pounds = sp[1];
                }
            }

            if (sSessionHandler.stones != null) {
                stonesNumberPicker.setValue(sSessionHandler.stones);
            } else {
                stonesNumberPicker.setValue(11);
            }

            final NumberPicker poundsNumberPicker = (NumberPicker) view.findViewById(R.id.poundsNumberPicker);
            poundsNumberPicker.setMaxValue(14);
            poundsNumberPicker.setMinValue(0);

            // Check if weight has been selected
            if (sSessionHandler.pounds != null) {
                poundsNumberPicker.setValue(sSessionHandler.pounds);
            } else {
                poundsNumberPicker.setValue(0);
            }

            // Set the layout for the dialog
            builder.setView(view)
            // Add action buttons
                    .setPositiveButton(R.string.btn_done, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Selected stones value
                            int stones = stonesNumberPicker.getValue();
                            sSessionHandler.stones = stones;

                            // Selected pounds value
                            int pounds = poundsNumberPicker.getValue();
                            // The next statement turns total pounds into kilograms: 11 stones 0
                            // pounds gives 154 lb, and 154 / 2.2 = 70.0 kg, so weightStart stays
                            // in kilograms whichever unit was used.
                            sSessionHandler.pounds = pounds;

                            // Save start weight based on user selection
                            sSessionHandler.weightStart = (double) (stones * 14 + pounds) / 2.2;

                            sWeightView.setVisibility(View.VISIBLE);

                            // Show selected values before passing to next step
                            Resources resources = getActivity().getResources();
                            String s = String.format(resources.getString(R.string.label_num_stones), stones);
                            String p = String.format(resources.getString(R.string.label_num_pounds), pounds);
                            sWeightTextView.setText(s + ", " + p);
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            StonesPoundsFragment.this.getDialog().cancel();
                        }
                    });

            return builder.create();
        }
    }

    /**
     * Centimetre picker dialog: the wheel runs from 140 to 220 and opens at the last picked value,
     * or at 170 when none was picked. Done stores the value both as centimeters and as the height,
     * and shows it in the height row.
     */
    public static class CentimetersFragment extends DialogFragment {
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Set title
            builder.setTitle("Centimeters");

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            // View with "centimeters" dialog
            View view = inflater.inflate(R.layout.dialog_centimeters, null);

            final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
            numberPicker.setMaxValue(220);
            numberPicker.setMinValue(140);

            // Check if centimeters value has been selected
            if (sSessionHandler.centimeters != null) {
                numberPicker.setValue(sSessionHandler.centimeters);
            } else {
                numberPicker.setValue(170);
            }

            numberPicker.setWrapSelectorWheel(true);

            // Set the layout for the dialog
            builder.setView(view)
            // Add action buttons
                    .setPositiveButton(R.string.btn_done, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Selected centimeters value
                            int centimeters = numberPicker.getValue();
                            sSessionHandler.centimeters = centimeters;

                            // Save start height based on user selection
                            sSessionHandler.height = (double) centimeters;

                            sHeightView.setVisibility(View.VISIBLE);

                            // Show value before passing to next step
                            sHeightTextView.setText(String.format(getActivity().getResources().getString(R.string.label_num_centimeters), centimeters));
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            CentimetersFragment.this.getDialog().cancel();
                        }
                    });

            return builder.create();
        }
    }

    /**
     * Feet-and-inches picker dialog with wheels of 4 to 7 feet and 0 to 10 inches, opening at 5
     * feet 0 inches when nothing is known yet. Done converts the choice to centimetres for height.
     */
    public static class FeetInchesFragment extends DialogFragment {
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Set title
            builder.setTitle("Feet/Inches");

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            // View with "feet / inches" dialog
            View view = inflater.inflate(R.layout.dialog_feet_inches, null);

            final NumberPicker feetNumberPicker = (NumberPicker) view.findViewById(R.id.feetNumberPicker);
            feetNumberPicker.setMaxValue(7);
            feetNumberPicker.setMinValue(4);

            // Check if height value has been selected
            if (sSessionHandler.height != null) {
                Integer[] fi = AppHelper.convertHeightToEnglish(sSessionHandler.height);
                if (fi != null) {
                    sSessionHandler.feet = fi[0];
                    sSessionHandler.inches = fi[1];
                }
            }

            if (sSessionHandler.feet != null) {
                feetNumberPicker.setValue(sSessionHandler.feet);
            } else {
                feetNumberPicker.setValue(5);
            }

            final NumberPicker inchesNumberPicker = (NumberPicker) view.findViewById(R.id.inchesNumberPicker);
            inchesNumberPicker.setMaxValue(10);
            inchesNumberPicker.setMinValue(0);

            // Check if height value has been selected
            if (sSessionHandler.inches != null) {
                inchesNumberPicker.setValue(sSessionHandler.inches);
            } else {
                inchesNumberPicker.setValue(0);
            }

            // Set the layout for the dialog
            builder.setView(view)
            // Add action buttons
                    .setPositiveButton(R.string.btn_done, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int feet = feetNumberPicker.getValue();
                            sSessionHandler.feet = feet;

                            // The height assignment below converts to centimetres: 5 feet 7 inches
                            // is 67 inches, and 67 × 2.54 = 170.18 cm.
                            int inches = inchesNumberPicker.getValue();
                            sSessionHandler.inches = inches;

                            // Save start height based on user selection
                            sSessionHandler.height = (feet * 12 + inches) * 2.54;

                            sHeightView.setVisibility(View.VISIBLE);

                            // Show value before passing to next step
                            Resources resources = getActivity().getResources();
                            String f = String.format(resources.getString(R.string.label_num_feet), feet);
                            String i = String.format(resources.getString(R.string.label_num_inches), inches);
                            sHeightTextView.setText(f + ", " + i);
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            FeetInchesFragment.this.getDialog().cancel();
                        }
                    });

            return builder.create();
        }
    }

    /**
     * 12-hour time picker used on English devices. Setting a time reschedules that meal's reminder
     * and shows the time with AM or PM on the meal's button.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        private static final String TYPE = "type";

        private static final int BREAKFAST = 0;
        private static final int LUNCH = 1;
        private static final int DINNER = 2;

        /**
         * Set from the arguments in onCreate; it stays 0, which is BREAKFAST, when the fragment
         * has no arguments.
         */
        private int type;

        public static TimePickerFragment newInstance(int type) {
            TimePickerFragment fragment = new TimePickerFragment();
            Bundle args = new Bundle();
            args.putInt(TYPE, type);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                type = getArguments().getInt(TYPE);
            }
        }

        /**
         * The picker opens at the current clock time, not at the meal time stored earlier.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // Create a new 12-hour TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute, false);
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String amPm = "AM";
            int h = hourOfDay;
            // Hours from 12 on are marked PM and lose 12, and hour 0 shows as 12. For example,
            // 14:05 shows as "02:05 PM", 12:30 as "12:30 PM" and 00:15 as "12:15 AM".
            if (hourOfDay >= 12) {
                h = h - 12;
                amPm = "PM";
            }
            if (h == 0) {
                h = 12;
            }

            // parseInt needs otherProducts to hold a numeric code, which a product click sets
            // before the reminders section is used.
            int product = Integer.parseInt(sSessionHandler.otherProducts);

            if (type == BREAKFAST) {
                // The picked time is stored so that unchecking and then re-checking the meal
                // checkbox reschedules the reminder at this time and not at the default.
                mBreakfastHourOfDay = hourOfDay;
                mBreakfastMinute = minute;

                // The old reminder is removed under its old identifier before a fresh identifier
                // is taken, so only one reminder stays scheduled for this meal.
                RemindersHelper.removeReminder(getActivity(), mBreakfastIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS);
                mBreakfastIdentifier = System.currentTimeMillis();
                RemindersHelper.saveReminder(getActivity(), mBreakfastIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS, hourOfDay, minute, product);

                // DecimalFormat("00") pads to two digits, so h = 8 with minute 5 gives "08:05 AM".
                sSetBreakfastHourButton.setText(new DecimalFormat("00").format(h) + ":" + new DecimalFormat("00").format(minute) + " " + amPm);
            } else if (type == LUNCH) {
                mLunchHourOfDay = hourOfDay;
                mLunchMinute = minute;

                RemindersHelper.removeReminder(getActivity(), mLunchIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS);
                mLunchIdentifier = System.currentTimeMillis();
                RemindersHelper.saveReminder(getActivity(), mLunchIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS, hourOfDay, minute, product);

                sSetLunchHourButton.setText(new DecimalFormat("00").format(h) + ":" + new DecimalFormat("00").format(minute) + " " + amPm);
            } else if (type == DINNER) {
                mDinnerHourOfDay = hourOfDay;
                mDinnerMinute = minute;

                RemindersHelper.removeReminder(getActivity(), mDinnerIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS);
                mDinnerIdentifier = System.currentTimeMillis();
                RemindersHelper.saveReminder(getActivity(), mDinnerIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS, hourOfDay, minute, product);

                sSetDinnerHourButton.setText(new DecimalFormat("00").format(h) + ":" + new DecimalFormat("00").format(minute) + " " + amPm);
            }
        }
    }

    /**
     * Same meal-reminder flow as TimePickerFragment, but the picker follows the device's 24-hour
     * setting and the button shows the time as formatted by AppHelper.getFormated24HourTime.
     */
    public static class NordicTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        private static final String TYPE = "type";

        private static final int BREAKFAST = 0;
        private static final int LUNCH = 1;
        private static final int DINNER = 2;

        private int type;

        public static NordicTimePickerFragment newInstance(int type) {
            NordicTimePickerFragment fragment = new NordicTimePickerFragment();
            Bundle args = new Bundle();
            args.putInt(TYPE, type);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                type = getArguments().getInt(TYPE);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * Each branch stores the picked time, replaces that meal's reminder under a fresh clock
         * identifier and updates the meal's button.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            int product = Integer.parseInt(sSessionHandler.otherProducts);

            if (type == BREAKFAST) {
                mBreakfastHourOfDay = hourOfDay;
                mBreakfastMinute = minute;

                RemindersHelper.removeReminder(getActivity(), mBreakfastIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS);
                mBreakfastIdentifier = System.currentTimeMillis();
                RemindersHelper.saveReminder(getActivity(), mBreakfastIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS, hourOfDay, minute, product);

                sSetBreakfastHourButton.setText(AppHelper.getFormated24HourTime(hourOfDay, minute));
            } else if (type == LUNCH) {
                mLunchHourOfDay = hourOfDay;
                mLunchMinute = minute;

                RemindersHelper.removeReminder(getActivity(), mLunchIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS);
                mLunchIdentifier = System.currentTimeMillis();
                RemindersHelper.saveReminder(getActivity(), mLunchIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS, hourOfDay, minute, product);

                sSetLunchHourButton.setText(AppHelper.getFormated24HourTime(hourOfDay, minute));
            } else if (type == DINNER) {
                mDinnerHourOfDay = hourOfDay;
                mDinnerMinute = minute;

                RemindersHelper.removeReminder(getActivity(), mDinnerIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS);
                mDinnerIdentifier = System.currentTimeMillis();
                RemindersHelper.saveReminder(getActivity(), mDinnerIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS, hourOfDay, minute, product);

                sSetDinnerHourButton.setText(AppHelper.getFormated24HourTime(hourOfDay, minute));
            }
        }
    }

    /**
     * First step: lets the user pick weight and height in either unit system and offers a tappable
     * link to the BMI explanation. While inflating, it publishes its views to the static fields
     * that the activity handlers and picker dialogs use.
     */
    public static class CurrentWeightFragment extends Fragment {

        /**
         * Null when the framework rebuilt the fragment through the no-argument constructor; the
         * span click then falls back to the hosting activity.
         */
        private final IOnBMITextClickedListener onBMITextClickedListener;

        /**
         * The framework recreates the fragment through this constructor; the activity, which is
         * the listener, then receives the tap.
         */
        public CurrentWeightFragment() {
            this(null);
        }

        public CurrentWeightFragment(final IOnBMITextClickedListener onBMITextClickedListener) {
            this.onBMITextClickedListener = onBMITextClickedListener;
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_current_weight, container, false);

            // Make BMI text clickable
            SpannableString spannableString = new SpannableString(getResources().getString(R.string.label_calculate_target_weight));
            // Calls the stored listener or, failing that, casts the hosting activity to the
            // listener type, which throws ClassCastException if the activity does not implement
            // it.
            ClickableSpan clickableSpan = new ClickableSpan() {
                public void onClick(View textView) {
                    (onBMITextClickedListener != null ? onBMITextClickedListener : (IOnBMITextClickedListener) getActivity()).onBMITextClicked();
                }
            };

            String l = Locale.getDefault().toString();

            // The clickable part lies at a different position depending on the locale
            if(!l.equalsIgnoreCase(Tag.tr_tr.name())){
                // The span covers three characters near the end of the text. With a 40-character
                // string, the default range is 36 to 39 (end exclusive), so characters 36 to 38
                // are clickable, while nl_BE uses 26 to 29. On tr_TR no span is set and the text
                // is not clickable.
                if (l.equalsIgnoreCase(Tag.nl_be.name())) {
                    spannableString.setSpan(clickableSpan, (spannableString.length() - 14), (spannableString.length() - 11), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableString.setSpan(clickableSpan, (spannableString.length() - 4), (spannableString.length() - 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            TextView targetWeightDescrTextView = (TextView) rootView.findViewById(R.id.targetWeightDescrTextView);
            targetWeightDescrTextView.setText(spannableString);
            // LinkMovementMethod is what routes taps on the text to the ClickableSpan; without it
            // the span would not react.
            targetWeightDescrTextView.setMovementMethod(LinkMovementMethod.getInstance());

            // These static fields are assigned before the radio listeners are attached and before
            // initSession runs, because both write into these views.
            sWeightView = rootView.findViewById(R.id.weightView);
            sWeightTextView = (TextView) rootView.findViewById(R.id.weightTextView);

            sSelectWeightView = rootView.findViewById(R.id.selectWeightView);

            sHeightView = rootView.findViewById(R.id.heightView);
            sHeightTextView = (TextView) rootView.findViewById(R.id.heightTextView);
            sSelectHeightView = rootView.findViewById(R.id.selectHeightView);

            sYourTargetWeightView = rootView.findViewById(R.id.yourTargetWeightView);

            sKilogramsRadioButton = (RadioButton) rootView.findViewById(R.id.kilogramsRadioButton);
            setRadioClickListener(getActivity(), sKilogramsRadioButton, "metricWeight");
            sStonePoundsRadioButton = (RadioButton) rootView.findViewById(R.id.stonePoundsRadioButton);
            setRadioClickListener(getActivity(), sStonePoundsRadioButton, "englishWeight");

            sCentimetersRadioButton = (RadioButton) rootView.findViewById(R.id.centimetersRadioButton);
            setRadioClickListener(getActivity(), sCentimetersRadioButton, "metricHeight");
            sFeetInchesRadioButton = (RadioButton) rootView.findViewById(R.id.feetInchesRadioButton);
            setRadioClickListener(getActivity(), sFeetInchesRadioButton, "englishHeight");

            // On start-over, initSession loads the stored user's weight, height, units and product
            // into the session and redraws the shown values.
            if (startOver) {
                initSession(getActivity());
            }

            TextView editCurrentWeightTextView = (TextView) rootView.findViewById(R.id.editCurrentWeightTextView);
            // Adding UNDERLINE_TEXT_FLAG to the existing paint flags keeps the other flags and
            // adds the underline.
            editCurrentWeightTextView.setPaintFlags(editCurrentWeightTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            editCurrentWeightTextView.setText("Edit >");
            editCurrentWeightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Edit hides the value row; the picker's Done button makes the row visible
                    // again.
                    sWeightView.setVisibility(View.GONE);
                }
            });

            TextView editCurrentHeightTextView = (TextView) rootView.findViewById(R.id.editCurrentHeightTextView);
            editCurrentHeightTextView.setPaintFlags(editCurrentHeightTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            editCurrentHeightTextView.setText("Edit >");

            editCurrentHeightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sHeightView.setVisibility(View.GONE);
                }
            });

            // Restores the unit radios from the stored preferences: only "metric", ignoring case,
            // selects kilograms or centimetres, and a null or other value selects the English
            // units. setChecked does not fire click listeners, so restoring the radios does not
            // change the preferences.
            if (sSessionHandler.weightMeasurementPreference != null && sSessionHandler.weightMeasurementPreference.equalsIgnoreCase("metric")) {
                if(sSessionHandler.weightStart != null) {
                    int kilos = sSessionHandler.weightStart.intValue();
                    sWeightTextView.setText(String.format(getResources().getString(R.string.label_num_kilograms), kilos));
                }

                sKilogramsRadioButton.setChecked(true);
            } else {
                if (sSessionHandler.weightStart != null) {
                    Integer[] w = AppHelper.convertToEnglish(sSessionHandler.weightStart);
                    sWeightTextView.setText(String.format(getResources().getString(R.string.label_num_stones), w[0]) + ", " + String.format(getResources().getString(R.string.label_num_pounds), w[1]));
                }
                sStonePoundsRadioButton.setChecked(true);
            }

            if (sSessionHandler.heightMeasurementPreference != null && sSessionHandler.heightMeasurementPreference.equalsIgnoreCase("metric")) {
                if(sSessionHandler.height != null) {
                    int height = sSessionHandler.height.intValue();
                    sHeightTextView.setText(String.format(getResources().getString(R.string.label_num_centimeters), height));
                }

                sCentimetersRadioButton.setChecked(true);
            } else {
                if(sSessionHandler.height != null) {
                    Integer[] h = AppHelper.convertHeightToEnglish(sSessionHandler.height);
                    sHeightTextView.setText(String.format(getResources().getString(R.string.label_num_feet), h[0]) + ", " + String.format(getResources().getString(R.string.label_num_inches), h[1]));
                }

                sFeetInchesRadioButton.setChecked(true);
            }

            return rootView;
        }
    }

    /**
     * Shows start and target weights plus a recommended weekly loss, in the stored weight unit.
     * weightMeasurementPreference must be non-null here, since equals is called on it; the pickers
     * and radio listeners set it.
     */
    public static class TargetWeightFragment extends Fragment {

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_target_weight, container, false);

            TextView currentWeightTextView = (TextView) rootView.findViewById(R.id.currentWeightTextView);
            TextView targetWeightTextView = (TextView) rootView.findViewById(R.id.targetWeightTextView);
            TextView weightUnitTextView = (TextView) rootView.findViewById(R.id.weightUnitTextView);
            TextView targetWeightUnitTextView = (TextView) rootView.findViewById(R.id.targetWeightUnitTextView);

            if (sSessionHandler.weightMeasurementPreference.equals("metric")) {
                // The metric start weight is shown as Double text, for example 70.0 appears as
                // "70.0"; the target is recomputed from start weight and height rather than read
                // from weightTarget.
                currentWeightTextView.setText(String.valueOf(sSessionHandler.weightStart));
                targetWeightTextView.setText(String.valueOf(AppHelper.getTargetWeightInKilos(12, sSessionHandler.weightStart, sSessionHandler.height)));
                weightUnitTextView.setText(R.string.label_kgr);
                targetWeightUnitTextView.setText(R.string.label_kgr);
            }
            if (sSessionHandler.weightMeasurementPreference.equals("english")) {
                Resources r = getActivity().getResources();
                // The English branch puts stones in the value views and pounds in the unit views,
                // and it uses the weightTarget that calculateBMI stored.
                Integer[] spc = AppHelper.convertToEnglish(sSessionHandler.weightStart);
                currentWeightTextView.setText(String.format(r.getString(R.string.label_num_stones), spc[0]));
                weightUnitTextView.setText(String.format(r.getString(R.string.label_num_pounds), spc[1]));
                Integer[] sp = AppHelper.convertToEnglish(sSessionHandler.weightTarget);
                targetWeightTextView.setText(String.format(r.getString(R.string.label_num_stones), sp[0]));
                targetWeightUnitTextView.setText(String.format(r.getString(R.string.label_num_pounds), sp[1]));
            }

            TextView recommendedWeightLostTextView = (TextView) rootView.findViewById(R.id.recommendedWeightLostTextView);
            double lossTargetPerWeekKilos = AppHelper.lossTargetPerWeekKilos(12, sSessionHandler.weightStart, sSessionHandler.weightTarget);

            if (sSessionHandler.weightMeasurementPreference.equals("metric")) {
                // The kilogram rate is concatenated with "kg", so 0.5 becomes "0.5kg"; otherwise
                // the rate is converted to stones by the helper and suffixed with "st".
                recommendedWeightLostTextView.setText(getResources().getString(R.string.label_recommended_weight_loss, lossTargetPerWeekKilos + "kg"));
            } else {
                recommendedWeightLostTextView.setText(getResources().getString(R.string.label_recommended_weight_loss, AppHelper.getWeightLossPerWeekInStones(lossTargetPerWeekKilos) + "st"));
            }

            return rootView;
        }
    }

    /**
     * Inflates the motivation choices and publishes the six icons and the reason box to static
     * fields, which selectMotivation and showMotivationSelectionFragment read.
     */
    public static class MotivationFragment extends Fragment {

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_motivation, container, false);

            sFeelBetterImageView = (ImageView) rootView.findViewById(R.id.feelBetterImageView);
            sImproveHealthImageView = (ImageView) rootView.findViewById(R.id.improveHealthImageView);
            sFitIntoMyClothesImageView = (ImageView) rootView.findViewById(R.id.fitIntoMyClothesImageView);
            sWeddingImageView = (ImageView) rootView.findViewById(R.id.weddingImageView);
            sBigEventImageView = (ImageView) rootView.findViewById(R.id.bigEventImageView);
            sHolidayImageView = (ImageView) rootView.findViewById(R.id.holidayImageView);
            sReasonEditText = (EditText) rootView.findViewById(R.id.reasonEditText);

            return rootView;
        }
    }

    /**
     * Shows the chosen motivation text. An icon appears only when the text equals one of the six
     * label strings, so typed text is shown without an icon.
     */
    public static class MotivationSelectionFragment extends Fragment {

        private static final String ARG_MOTIVATION = "motivation";

        public static MotivationSelectionFragment newInstance(String motivation) {
            MotivationSelectionFragment fragment = new MotivationSelectionFragment();
            Bundle args = new Bundle();
            args.putString(ARG_MOTIVATION, motivation);
            fragment.setArguments(args);
            return fragment;
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_motivation_selection, container, false);

            // Set motivation text and icon
            TextView motivationTextView = (TextView) rootView.findViewById(R.id.motivationTextView);
            String motivation = (String) getArguments().get(ARG_MOTIVATION);
            motivationTextView.setText(motivation);
            if (motivation.equals(getResources().getString(R.string.label_feel_better_about_myself))) {
                motivationTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_feel_better), null, null, null);
            } else if (motivation.equals(getResources().getString(R.string.label_improve_my_health))) {
                motivationTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_improve_my_health), null, null, null);
            } else if (motivation.equals(getResources().getString(R.string.label_fit_into_my_clothes))) {
                motivationTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_fit_into_my_clothes), null, null, null);
            } else if (motivation.equals(getResources().getString(R.string.label_wedding))) {
                motivationTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_wedding), null, null, null);
            } else if (motivation.equals(getResources().getString(R.string.label_big_event))) {
                motivationTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_big_event), null, null, null);
            } else if (motivation.equals(getResources().getString(R.string.label_holidays))) {
                motivationTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_holidays), null, null, null);
            }

            // showQualaVoFragment reads this field to save the personal message.
            sOwnPersonalMessageEditText = (EditText) rootView.findViewById(R.id.ownPersonalMessageEditText);

            return rootView;
        }
    }

    /**
     * Product and reminder step: shows the product options, handles a product click by opening a
     * pack-size dialog, and keeps one tablet reminder per meal in step with three checkboxes.
     */
    public static class QualaVoFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_xls_medical, container, false);

            LinearLayout remindersMenuItem = (LinearLayout) rootView.findViewById(R.id.remindersMenuItem);
            // When starting over, the reminders menu item is hidden, so only the product choice is
            // offered.
            if (startOver) {
                remindersMenuItem.setVisibility(View.GONE);
            }

            sProductsRightImageView = (ImageView) rootView.findViewById(R.id.productsRightImageView);
            sProductsView = rootView.findViewById(R.id.productsView);

            sSetReminderDescTextView = (TextView) rootView.findViewById(R.id.setReminderDescTextView);

            sPacketSizeSpinner = (Spinner) rootView.findViewById(R.id.packetSizeSpinner);

            sCarbBlockerTextView = (TextView) rootView.findViewById(R.id.carbBlockerTextView);
            sDirectTextView = (TextView) rootView.findViewById(R.id.directTextView);
            sCapsulesTextView = (TextView) rootView.findViewById(R.id.capsulesTextView);
            sMaxStrengthLayout = (LinearLayout) rootView.findViewById(R.id.maxStrengthLayout);
            sNewProductTextView = (TextView) rootView.findViewById(R.id.newProductTextView);
            sMaxStrengthImageView = (ImageView) rootView.findViewById(R.id.maxStrengthImageView);

            sFatBinderTextView = (TextView) rootView.findViewById(R.id.fatBinderTextView);
            sFatBinderTextView.setOnClickListener(this);
            sCarbBlockerTextView.setOnClickListener(this);
            sDirectTextView.setOnClickListener(this);
            sCapsulesTextView.setOnClickListener(this);
            sMaxStrengthLayout.setOnClickListener(this);

            sRemindersRightImageView = (ImageView) rootView.findViewById(R.id.remindersRightImageView);
            sRemindersView = rootView.findViewById(R.id.remindersView);

            sSetDinnerHourButton = (Button) rootView.findViewById(R.id.setDinnerHourButton);
            sSetBreakfastHourButton = (Button) rootView.findViewById(R.id.setBreakfastHourButton);
            sSetLunchHourButton = (Button) rootView.findViewById(R.id.setLunchHourButton);

            sChooseProduct = (TextView) rootView.findViewById(R.id.chooseProduct);

            // On start-over, the saved product label and tablet count are shown, and only codes 2
            // and 3 get their selected icon made visible. parseInt needs a numeric stored code.
            if(startOver) {
                sChooseProduct.setText(sSessionHandler.productLabel + " (" + sSessionHandler.tablets + " " + getResources().getString(R.string.label_tablets) + ")");

                if (Integer.parseInt(sSessionHandler.otherProducts) == 2) {
                    sFatBinderTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_product_fat_binder_selected), null, null, null);
                    sFatBinderTextView.setVisibility(View.VISIBLE);
                } else if  (Integer.parseInt(sSessionHandler.otherProducts) == 3) {
                    sCarbBlockerTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_product_carb_blocker_selected), null, null, null);
                    sCarbBlockerTextView.setVisibility(View.VISIBLE);
                }
            }

            // Each checkbox is checked before its listener is attached, so this initial check does
            // not reach onCheckedChanged and does not save an extra reminder.
            CheckBox breakfastReminderCheckbox = (CheckBox) rootView.findViewById(R.id.breakfastReminderCheckbox);
            breakfastReminderCheckbox.setChecked(true);
            if(mLocale.equals("en")) {
                sSetBreakfastHourButton.setText("08:00 AM");
            } else {
                sSetBreakfastHourButton.setText("08:00");
            }
            breakfastReminderCheckbox.setOnCheckedChangeListener(this);

            CheckBox lunchReminderCheckbox = (CheckBox) rootView.findViewById(R.id.lunchReminderCheckbox);
            lunchReminderCheckbox.setChecked(true);
            if(mLocale.equals("en")) {
                sSetLunchHourButton.setText("02:00 PM");
            } else {
                sSetLunchHourButton.setText("14:00");
            }
            lunchReminderCheckbox.setOnCheckedChangeListener(this);

            CheckBox dinnerReminderCheckbox = (CheckBox) rootView.findViewById(R.id.dinnerReminderCheckbox);
            dinnerReminderCheckbox.setChecked(true);
            if(mLocale.equals("en")) {
                sSetDinnerHourButton.setText("08:00 PM");
            } else {
                sSetDinnerHourButton.setText("20:00");
            }
            dinnerReminderCheckbox.setOnCheckedChangeListener(this);

            // An orange background marks a meal reminder as on; onCheckedChanged switches it to
            // green when the reminder is turned off.
            sSetBreakfastHourButton.setBackgroundResource(R.drawable.bkg_orange);
            sSetLunchHourButton.setBackgroundResource(R.drawable.bkg_orange);
            sSetDinnerHourButton.setBackgroundResource(R.drawable.bkg_orange);

            return rootView;
        }

        /**
         * Clears the product choice to the code "-1", puts the unselected icon back on every
         * option and hides them all, so that onClick can then show only the chosen option.
         */
        void resetProductSelection() {
            sSessionHandler.otherProducts = "-1";

            sFatBinderTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_product_fat_binder), null, null, null);
            sFatBinderTextView.setVisibility(View.GONE);
            sDirectTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_product_direct), null, null, null);
            sDirectTextView.setVisibility(View.GONE);
            sCarbBlockerTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_product_carb_blocker), null, null, null);
            sCarbBlockerTextView.setVisibility(View.GONE);
            sCapsulesTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_product_appetizer), null, null, null);
            sCapsulesTextView.setVisibility(View.GONE);

            sMaxStrengthImageView.setImageResource(R.drawable.ic_product_maxstrength);
            sMaxStrengthLayout.setVisibility(View.GONE);

        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            boolean showTabletsPicker = false;
            // The reset runs first so the previous choice is cleared; the label stays empty and no
            // dialog opens when the clicked id matches none of the five options.
            resetProductSelection();

            sSessionHandler.productLabel = "";

            // Each option stores its own code, "2", "3", "4", "6" or "5", plus its label. The
            // first two fill the spinner from packet_size_array and the other three from
            // sticks_size_array.
            if (id == R.id.fatBinderTextView) {
                showTabletsPicker = true;
                sFatBinderTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_product_fat_binder_selected), null, null, null);
                sFatBinderTextView.setVisibility(View.VISIBLE);
                sSessionHandler.otherProducts = "2";
                sSessionHandler.productLabel = getResources().getString(R.string.product_fat_binder);
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.packet_size_array, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sPacketSizeSpinner.setAdapter(adapter);
            } else if (id == R.id.carbBlockerTextView) {
                showTabletsPicker = true;
                sCarbBlockerTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_product_carb_blocker_selected), null, null, null);
                sCarbBlockerTextView.setVisibility(View.VISIBLE);
                sSessionHandler.otherProducts = "3";
                sSessionHandler.productLabel = getResources().getString(R.string.product_carb_blocker);
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.packet_size_array, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sPacketSizeSpinner.setAdapter(adapter);
            } else if (id == R.id.directTextView) {
                showTabletsPicker = true;
                sDirectTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_product_direct_selected), null, null, null);
                sDirectTextView.setVisibility(View.VISIBLE);
                sSessionHandler.otherProducts = "4";
                sSessionHandler.productLabel = getResources().getString(R.string.product_direct);
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.sticks_size_array, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sPacketSizeSpinner.setAdapter(adapter);
            }else if (id == R.id.capsulesTextView) {
                showTabletsPicker = true;
                sCapsulesTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_product_appetizer_selected), null, null, null);
                sCapsulesTextView.setVisibility(View.VISIBLE);
                sSessionHandler.otherProducts = "6";
                sSessionHandler.productLabel = getResources().getString(R.string.product_capsules);
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.sticks_size_array, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sPacketSizeSpinner.setAdapter(adapter);
            } else if (id == R.id.maxStrengthLayout) {
                showTabletsPicker = true;
                sMaxStrengthImageView.setImageResource(R.drawable.ic_product_maxstrength_selected);
                sMaxStrengthLayout.setVisibility(View.VISIBLE);
                sSessionHandler.otherProducts = "5";
                sSessionHandler.productLabel = getResources().getString(R.string.product_maxstrength);
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.sticks_size_array, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sPacketSizeSpinner.setAdapter(adapter);
            }

            if (showTabletsPicker) {
                createTabletsDialog();
            }
        }

        /**
         * Builds and shows the pack-size dialog. The unit word follows the product code, with "4"
         * giving sticks, "6" capsules and any other code tablets, and the wheel's values and range
         * come from TabletsDialogHelper initialised from the session.
         */
        public void createTabletsDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_tablets, null);

            TextView packFormatTextView = (TextView) view.findViewById(R.id.packFormatTextView);

            if(sSessionHandler.otherProducts.equals("4")){
                packFormatTextView.setText(getResources().getString(R.string.label_sticks));
            }else if(sSessionHandler.otherProducts.equals("6")){
                packFormatTextView.setText(getResources().getString(R.string.capsules));
            }else{
                packFormatTextView.setText(getResources().getString(R.string.label_tablets));
            }

            final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.tabletsNumberPicker);
            final TabletsDialogHelper tdh = new TabletsDialogHelper();
            tdh.init(sSessionHandler);

            numberPicker.setDisplayedValues(tdh.displayedValues);
            numberPicker.setMaxValue(tdh.maxValue);
            numberPicker.setMinValue(tdh.minValue);

            numberPicker.setValue(tdh.value);
            builder.setView(view);
            builder.setPositiveButton(R.string.btn_done, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The wheel value is used directly as an index into displayedValuesInt, so the
                    // helper's range must match that array's indices; for example, value 2 stores
                    // displayedValuesInt[2] as the tablet count and as its string duration.
                    int i = numberPicker.getValue();
                    sSessionHandler.tablets = tdh.displayedValuesInt[i];
                    sSessionHandler.duration = String.valueOf(tdh.displayedValuesInt[i]);

                    if(sSessionHandler.otherProducts.equals("4")){

                        sChooseProduct.setText(sSessionHandler.productLabel + " (" + tdh.displayedValuesInt[i] + " " + getResources().getString(R.string.label_sticks) + ")");

                    }else if(sSessionHandler.otherProducts.equals("6")){

                        sChooseProduct.setText(sSessionHandler.productLabel + " (" + tdh.displayedValuesInt[i] + " " + getResources().getString(R.string.capsules) + ")");

                    }else{

                        sChooseProduct.setText(sSessionHandler.productLabel + " (" + tdh.displayedValuesInt[i] + " " + getResources().getString(R.string.label_tablets) + ")");

                    }



                    // After a choice the product list collapses and the reminder description shows
                    // the product label.
                    sProductsView.setVisibility(View.GONE);

                    sSetReminderDescTextView.setText(sSessionHandler.productLabel);

                    // Init default reminders unless starting over
                    if (!startOver) initReminders(getActivity());

                    // The dialog has no cancel button; dismissing it with Back skips this handler,
                    // so tablets and duration keep their earlier values.
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        /**
         * Turns one meal's reminder on or off. Checking saves a reminder under a fresh clock
         * identifier at the meal time stored last, and unchecking removes the reminder under the
         * current identifier. For example, after picking 07:30 for breakfast, unchecking removes
         * it and checking again saves it for 07:30 once more.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            // parseInt runs before the checkbox is identified, so otherProducts must hold a
            // numeric code, such as "-1" after a reset, whenever any checkbox changes.
            int product = Integer.parseInt(sSessionHandler.otherProducts);

            if (id == R.id.breakfastReminderCheckbox) {
                if (isChecked) {
                    mBreakfastIdentifier = System.currentTimeMillis();
                    RemindersHelper.saveReminder(getActivity(), mBreakfastIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS, mBreakfastHourOfDay, mBreakfastMinute, product);
                    sSetBreakfastHourButton.setBackgroundResource(R.drawable.bkg_orange);
                } else {
                    RemindersHelper.removeReminder(getActivity(), mBreakfastIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS);
                    sSetBreakfastHourButton.setBackgroundResource(R.drawable.bkg_green);
                }
            } else if (id == R.id.lunchReminderCheckbox) {
                if (isChecked) {
                    mLunchIdentifier = System.currentTimeMillis();
                    RemindersHelper.saveReminder(getActivity(), mLunchIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS, mLunchHourOfDay, mLunchMinute, product);
                    sSetLunchHourButton.setBackgroundResource(R.drawable.bkg_orange);
                } else {
                    RemindersHelper.removeReminder(getActivity(), mLunchIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS);
                    sSetLunchHourButton.setBackgroundResource(R.drawable.bkg_green);
                }
            } else if (id == R.id.dinnerReminderCheckbox) {
                if (isChecked) {
                    mDinnerIdentifier = System.currentTimeMillis();
                    RemindersHelper.saveReminder(getActivity(), mDinnerIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS, mDinnerHourOfDay, mDinnerMinute, product);
                    sSetDinnerHourButton.setBackgroundResource(R.drawable.bkg_orange);
                } else {
                    RemindersHelper.removeReminder(getActivity(), mDinnerIdentifier, RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS);
                    sSetDinnerHourButton.setBackgroundResource(R.drawable.bkg_green);
                }
            }
        }
    }

    public static class SupportFragment extends Fragment {
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_support, container, false);
        }
    }

    /**
     * Shows the BMI explanation layout with a single OK button that only closes the dialog.
     */
    public static class BMIDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_bmi, null);
            builder.setView(view);
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Do nothing
                }
            });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Copies the stored user's start weight, height, units, product and pack size into the session
     * and shows the values in the current-weight views. Nothing happens when no authenticated user
     * is set. The two text views must already be assigned, so CurrentWeightFragment calls this
     * after storing them.
     */
    static void initSession(Context ctx) {
        if (sSessionHandler.authenticatedUser != null) {
            sSessionHandler.weightStart = sSessionHandler.authenticatedUser.getStartWeight();

            sSessionHandler.weightMeasurementPreference = sSessionHandler.authenticatedUser.weightMeasurementPreference;

            // The stored height is text; a null or non-numeric value leaves no height.
            try {
                sSessionHandler.height = Double.parseDouble(sSessionHandler.authenticatedUser.height);
            } catch (NullPointerException | NumberFormatException e) {
                sSessionHandler.height = null;
            }
            sSessionHandler.heightMeasurementPreference = sSessionHandler.authenticatedUser.heightMeasurementPreference;

            if ("metric".equals(sSessionHandler.weightMeasurementPreference)) {
                if(sSessionHandler.weightStart != null) {
                    int kilos = sSessionHandler.weightStart.intValue();
                    sWeightTextView.setText(String.format(ctx.getResources().getString(R.string.label_num_kilograms), kilos));
                }
            } else if ("english".equals(sSessionHandler.weightMeasurementPreference)) {
                if(sSessionHandler.weightStart != null) {
                    Integer[] w = AppHelper.convertToEnglish(sSessionHandler.weightStart);
                    sWeightTextView.setText(String.format(ctx.getResources().getString(R.string.label_num_stones), w[0]) + ", " + String.format(ctx.getResources().getString(R.string.label_num_pounds), w[1]));
                }
            } else if ("metric".equals(sSessionHandler.heightMeasurementPreference)) {
                if(sSessionHandler.height != null) {
                    int height = sSessionHandler.height.intValue();
                    sHeightTextView.setText(String.format(ctx.getResources().getString(R.string.label_num_centimeters), height));
                }
            } else if ("english".equals(sSessionHandler.heightMeasurementPreference)) {
                if(sSessionHandler.height != null) {
                    Integer[] h = AppHelper.convertHeightToEnglish(sSessionHandler.height);
                    sHeightTextView.setText(String.format(ctx.getResources().getString(R.string.label_num_feet), h[0]) + ", " + String.format(ctx.getResources().getString(R.string.label_num_inches), h[1]));
                }
            }

            // Only a positive product code replaces the session product and its label; zero or a
            // negative value leaves them as they were.
            int product = sSessionHandler.authenticatedUser.otherProducts;

            if(product > 0) {
                sSessionHandler.otherProducts = product + "";
                sSessionHandler.productLabel = AppHelper.getProductLabel(ctx, product);
            }

            // The stored duration is parsed only when it is non-empty, and a non-numeric value
            // throws NumberFormatException; the parsed number becomes both the tablet count and
            // the duration string.
            if(!TextUtils.isEmpty(sSessionHandler.authenticatedUser.duration)){
                int tablets = Integer.parseInt(sSessionHandler.authenticatedUser.duration);
                sSessionHandler.tablets = tablets;
                sSessionHandler.duration = String.valueOf(tablets);
            }
        }
    }
}
