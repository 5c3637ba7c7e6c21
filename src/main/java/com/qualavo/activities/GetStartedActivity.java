/*
 * Runs a three-step sign-up form (about you, your account, settings) whose sections share one
 * screen, with one section open at a time and arrow icons marking the open one. Each step's submit
 * handler reads its fields, copies them into the application-wide SessionHandler and sets that
 * step's completion flag. A later step only advances when the earlier flags are true, so the steps
 * must be submitted in order. The account step asks the server whether the email is free before
 * opening the settings section. The last step fills the remaining session fields, validates the
 * whole form again and, if no message comes back, opens NiceToMeetYouActivity.
 */
package com.qualavo.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.flurry.android.FlurryAgent;
import com.qualavo.R;
import com.qualavo.adapters.SpinnerAdapter;
import com.qualavo.api.CallbackReason;
import com.qualavo.api.XLSApi;
import com.qualavo.api.XLSApiImpl;
import com.qualavo.app.AppHelper;
import com.qualavo.app.Constants;
import com.qualavo.app.SessionHandler;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.validators.PasswordValidator;
import com.qualavo.validators.Validator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The public handlers taking a single View match the signature Android requires for methods named
 * in a layout's onClick attribute.
 */
public class GetStartedActivity extends ActionBarActivity {

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText mobileNumberEditText;
    private EditText promotionalCodeEditText;
    private EditText emailEditText;
    private EditText confirmEmaiEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private EditText securityAnswerEditText;
    private Button dateOfBirthButton;
    private Spinner securityQuestionSpinner;
    private ImageView aboutYouRightImageView;
    private ImageView yourAccountRightImage;
    private ImageView settingsRightImageView;
    private ImageView yourAccountLeftImage;
    private ImageView aboutYouLeftImageView;
    private Switch medicationSwitch;
    private TextView consultDoctorTextView;

    /**
     * Summary views shown when a step's checks fail; the step 1 one is hidden again once that step
     * passes.
     */
    private View aboutYouValidationErrors;
    private View yourAccountValidationErrors;

    private ViewGroup aboutYouView;
    private ViewGroup yourAccountView;
    private ViewGroup settingsView;

    /**
     * Filled by DatePickerFragment.onDateSet with the month zero-based, as the platform picker
     * delivers it; all three stay 0 until a date is picked.
     */
    private int year;
    private int month;
    private int day;

    /**
     * One flag per step, recomputed each time that step is submitted; register() proceeds only
     * when all three are true.
     */
    private boolean isFirstStepCompleted;
    private boolean isSecondStepCompleted;
    private boolean isThirdStepCompleted;

    /**
     * Collects the entered values across the steps; register() runs its final form check on these
     * fields rather than on the views.
     */
    private SessionHandler sessionHandler;
    private String language;

    Validator validate = new Validator();
    PasswordValidator passwordValidator = new PasswordValidator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_started);
        Localizer.trackScreen(getApplication(), "Lets-get-started");

        sessionHandler = QualaVoApplication.getInstance().getSessionHandler();

        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent, so its sizing comes from the ActionBar.LayoutParams below,
        // which stretch it over the whole bar and centre it.
        View actionBarLayout = inflater.inflate(R.layout.layout_action_bar, null);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionBar.setCustomView(actionBarLayout, params);
        actionBar.setDisplayShowCustomEnabled(true);

        aboutYouView = (ViewGroup) findViewById(R.id.aboutYouView);
        yourAccountView = (ViewGroup) findViewById(R.id.yourAccountView);
        settingsView = (ViewGroup) findViewById(R.id.settingsView);
        dateOfBirthButton = (Button) findViewById(R.id.dateOfBirthButton);
        securityQuestionSpinner = (Spinner) findViewById(R.id.securityQuestionSpinner);
        // The spinner holds a resource array, and register() stores the selected position, not the
        // question text.
        String[] values = getResources().getStringArray(R.array.security_questions_array_with_select);
        securityQuestionSpinner.setAdapter(new SpinnerAdapter(this, values));

        //about you
        firstNameEditText = (EditText) findViewById(R.id.firstNameEditText);
        lastNameEditText = (EditText) findViewById(R.id.lastNameEditText);
        mobileNumberEditText = (EditText) findViewById(R.id.mobileNumberEditText);
        promotionalCodeEditText = (EditText) findViewById(R.id.promotionalCode);
        // The same static flag decides in showYourAccountView whether the code is copied into the
        // session, so a hidden field is never read.
        if (Localizer.shouldShowPromotionalCode) {
            promotionalCodeEditText.setVisibility(View.VISIBLE);
        }

        //account
        emailEditText = (EditText) findViewById(R.id.emailEditText);
        confirmEmaiEditText = (EditText) findViewById(R.id.confirmEmaiEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        confirmPasswordEditText = (EditText) findViewById(R.id.confirmPasswordEditText);

        aboutYouRightImageView = (ImageView) findViewById(R.id.aboutYouRightImageView);
        yourAccountRightImage = (ImageView) findViewById(R.id.yourAccountRightImage);
        settingsRightImageView = (ImageView) findViewById(R.id.settingsRightImageView);
        securityAnswerEditText = (EditText) findViewById(R.id.securityAnswerEditText);

        yourAccountLeftImage = (ImageView) findViewById(R.id.yourAccountLeftImage);
        aboutYouLeftImageView = (ImageView) findViewById(R.id.aboutYouLeftImageView);


        aboutYouValidationErrors = (View) findViewById(R.id.aboutYouValidationErrors);
        yourAccountValidationErrors = (View) findViewById(R.id.yourAccountValidationErrors);

        medicationSwitch = (Switch) findViewById(R.id.medicationSwitch);
        consultDoctorTextView = (TextView) findViewById(R.id.consultDoctorTextView);
        // The doctor hint tracks the switch on every change; register() reads the switch again for
        // otherMedication.
        medicationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    consultDoctorTextView.setVisibility(View.VISIBLE);
                } else {
                    consultDoctorTextView.setVisibility(View.GONE);
                }
            }
        });

        CheckBox supportEmailsCheckBox = (CheckBox) findViewById(R.id.supportEmailsCheckBox);
        ImageView firstHorizontalLineImageView = (ImageView) findViewById(R.id.firstHorizontalLine);
        ImageView secondHorizontalLineImageView = (ImageView) findViewById(R.id.secondHorizontalLine);

        // Only for the "en" language is the support-emails opt-in shown; otherwise it and both
        // divider lines are hidden, and register() still reads the hidden checkbox, which keeps
        // its layout state.
        language = Locale.getDefault().getLanguage();
        if (!language.equals("en")) {
            supportEmailsCheckBox.setVisibility(View.GONE);
            firstHorizontalLineImageView.setVisibility(View.GONE);
            secondHorizontalLineImageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Starts the BugSense and Flurry sessions on every start; onStop closes both, so the two
     * methods must stay paired.
     */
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

    /**
     * Reopens step 1 and collapses the other sections; only the field backgrounds are reset, and
     * the completion flags keep their values.
     */
    public void showAboutYouView(View view) {
        aboutYouView.setVisibility(View.VISIBLE);
        aboutYouRightImageView.setImageResource(R.drawable.ic_arrow_down);
        yourAccountRightImage.setImageResource(R.drawable.ic_arrow_right);
        settingsRightImageView.setImageResource(R.drawable.ic_arrow_right);
        yourAccountView.setVisibility(View.GONE);
        settingsView.setVisibility(View.GONE);

        firstNameEditText.setBackgroundResource(R.drawable.bkg_edit_text);
        lastNameEditText.setBackgroundResource(R.drawable.bkg_edit_text);
        dateOfBirthButton.setBackgroundResource(R.drawable.bkg_olive);
        mobileNumberEditText.setBackgroundResource(R.drawable.bkg_edit_text);
    }

    /**
     * Submitting step 1 runs its checks, which also open step 2 when they pass.
     */
    public void aboutYouSubmitButton(View view) {
        showYourAccountView(view);
    }

    public void yourAccountSubmitButton(View view) {
        showSettingsView(view);
    }

    /**
     * Submitting step 3 goes straight to the final checks in register().
     */
    public void settingsSubmitButton(View view) {
        register(view);
    }

    /**
     * The flag starts true and each failing field clears it, so every bad field is marked in one
     * pass instead of stopping at the first.
     */
    public void showYourAccountView(View view) {

        isFirstStepCompleted = true;
        // Resetting backgrounds first makes a field that was fixed since the last try lose its
        // error look.
        firstNameEditText.setBackgroundResource(R.drawable.bkg_edit_text);
        lastNameEditText.setBackgroundResource(R.drawable.bkg_edit_text);
        dateOfBirthButton.setBackgroundResource(R.drawable.bkg_olive);
        mobileNumberEditText.setBackgroundResource(R.drawable.bkg_edit_text);

        String fName = firstNameEditText.getText().toString();
        // Each value is stored in the session before it is checked, so a failed attempt still
        // leaves what was typed there.
        sessionHandler.firstName = fName;
        if (TextUtils.isEmpty(fName)) {
            isFirstStepCompleted = false;
            firstNameEditText.setBackgroundResource(R.drawable.bkg_edittext_error);
            firstNameEditText.setTextColor(getResources().getColor(R.color.text_error));
        }

        String lName = lastNameEditText.getText().toString();
        sessionHandler.lastName = lName;
        if (TextUtils.isEmpty(lName)) {
            isFirstStepCompleted = false;
            lastNameEditText.setBackgroundResource(R.drawable.bkg_edittext_error);
            lastNameEditText.setTextColor(getResources().getColor(R.color.text_error));
        }
        String mobile = mobileNumberEditText.getText().toString();
        sessionHandler.mobileNumber = mobile;
        if (Localizer.shouldShowPromotionalCode) {
            sessionHandler.promotionalCode = promotionalCodeEditText.getText().toString();
        }
        // Mobile is optional: an empty entry is stored as "0000" and never clears the flag.
        if (TextUtils.isEmpty(mobile)) {
            sessionHandler.mobileNumber = "0000";
        }

        // Default gender; register() reads the MALE/FEMALE radio buttons
        sessionHandler.gender = "FEMALE";

        // On success the about-you section closes, the account section opens and step 1 gets its
        // completed icon.
        if (isFirstStepCompleted) {
            aboutYouRightImageView.setImageResource(R.drawable.ic_arrow_right);
            yourAccountRightImage.setImageResource(R.drawable.ic_arrow_down);
            settingsRightImageView.setImageResource(R.drawable.ic_arrow_right);

            aboutYouView.setVisibility(View.GONE);
            yourAccountView.setVisibility(View.VISIBLE);
            settingsView.setVisibility(View.GONE);
            aboutYouValidationErrors.setVisibility(View.GONE);
            aboutYouLeftImageView.setImageResource(R.drawable.ic_completed);

        } else {
            findViewById(R.id.aboutYouValidationErrors).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks step 2 the same way, clearing the flag on each failure so every bad field is marked
     * in one pass.
     */
    public void showSettingsView(View view) {

        isSecondStepCompleted = true;

        emailEditText.setBackgroundResource(R.drawable.bkg_edit_text);
        confirmEmaiEditText.setBackgroundResource(R.drawable.bkg_edit_text);
        passwordEditText.setBackgroundResource(R.drawable.bkg_edit_text);
        confirmPasswordEditText.setBackgroundResource(R.drawable.bkg_edit_text);

        String emailAdress = emailEditText.getText().toString();
        sessionHandler.email = emailAdress;
        // The address must be non-empty and pass Validator.isEmail.
        if (TextUtils.isEmpty(emailAdress) || !validate.isEmail(emailAdress)) {
            isSecondStepCompleted = false;
            emailEditText.setBackgroundResource(R.drawable.bkg_edittext_error);
            emailEditText.setTextColor(getResources().getColor(R.color.text_error));
        }

        String confirmEmail = confirmEmaiEditText.getText().toString();
        sessionHandler.confirmEmail = confirmEmail;
        // String.equals compares exactly, so the confirmation must match in case and whitespace.
        if (TextUtils.isEmpty(confirmEmail) || !confirmEmail.equals(emailAdress)) {
            isSecondStepCompleted = false;
            confirmEmaiEditText.setBackgroundResource(R.drawable.bkg_edittext_error);
            confirmEmaiEditText.setTextColor(getResources().getColor(R.color.text_error));
        }

        String password = passwordEditText.getText().toString();
        sessionHandler.password = password;
        if (TextUtils.isEmpty(password)) {
            isSecondStepCompleted = false;
            passwordEditText.setBackgroundResource(R.drawable.bkg_edittext_error);
            passwordEditText.setTextColor(getResources().getColor(R.color.text_error));
        }
        // Runs apart from the empty check, so the toast depends only on the PasswordValidator
        // result.
        if (!passwordValidator.validate(password)) {
            isSecondStepCompleted = false;
            passwordEditText.setBackgroundResource(R.drawable.bkg_edittext_error);
            passwordEditText.setTextColor(getResources().getColor(R.color.text_error));
            Toast.makeText(this, R.string.label_invalid_password, Toast.LENGTH_SHORT).show();
        }

        String confirmPassword = confirmPasswordEditText.getText().toString();
        sessionHandler.confirmPassword = confirmPassword;
        if (TextUtils.isEmpty(confirmPassword) || !password.equals(confirmPassword)) {
            isSecondStepCompleted = false;
            confirmPasswordEditText.setBackgroundResource(R.drawable.bkg_edittext_error);
            confirmPasswordEditText.setTextColor(getResources().getColor(R.color.text_error));
        }

        // Advances only if step 1 has also passed; the email check is asynchronous, so the
        // sections change inside the callback after this method has returned.
        if (isFirstStepCompleted && isSecondStepCompleted) {
            XLSApi xlsApi = XLSApiImpl.getInstance(getApplicationContext());
            xlsApi.checkEmail(emailAdress, new CallbackReason() {
                @Override
                public void run(boolean success, String reason) {
                    // Any unsuccessful result shows the email-taken alert; the reason string is
                    // not used.
                    if (success) {
                        aboutYouRightImageView.setImageResource(R.drawable.ic_arrow_right);
                        yourAccountRightImage.setImageResource(R.drawable.ic_arrow_right);
                        settingsRightImageView.setImageResource(R.drawable.ic_arrow_down);

                        aboutYouView.setVisibility(View.GONE);
                        yourAccountView.setVisibility(View.GONE);
                        settingsView.setVisibility(View.VISIBLE);
                        yourAccountLeftImage.setImageResource(R.drawable.ic_completed);
                    } else {
                        AppHelper.alert(GetStartedActivity.this, null, getResources().getString(R.string.label_email_taken));
                    }
                }
            });
        } else {
            yourAccountValidationErrors.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The picked date comes back through DatePickerFragment.onDateSet, which writes it into this
     * activity.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Step 3 is judged by Validator.registrationFormStepThree; only when all three flags hold are
     * the last fields copied and the whole form checked again from the session values.
     */
    public void register(View view) {

        isThirdStepCompleted = validate.registrationFormStepThree(securityAnswerEditText, securityQuestionSpinner);

        if (isFirstStepCompleted && isSecondStepCompleted && isThirdStepCompleted) {

            RadioButton male = (RadioButton) findViewById(R.id.maleRadioButton);
            RadioButton female = (RadioButton) findViewById(R.id.femaleRadioButton);

            // If neither radio button is checked, gender keeps the value set in
            // showYourAccountView.
            if (male.isChecked()) {
                sessionHandler.gender = "MALE";
            }
            if (female.isChecked()) {
                sessionHandler.gender = "FEMALE";
            }

            sessionHandler.dateOfBirth = year +  "-" + month + "-" + day;
            // Hardcoded date of birth overrides the picked date
            sessionHandler.dateOfBirth = "1900-1-1";

            sessionHandler.securityQuestion = String.valueOf(securityQuestionSpinner.getSelectedItemPosition());

            sessionHandler.securityAnswer = securityAnswerEditText.getText().toString();

            CheckBox supportEmailsCheckBox = (CheckBox) findViewById(R.id.supportEmailsCheckBox);
            // The opt-in is stored as "1" or "0", the medication answer as "yes" or "no".
            sessionHandler.optinEmailSupport = supportEmailsCheckBox.isChecked() ? String.valueOf(1) : String.valueOf(0);
            sessionHandler.otherMedication = medicationSwitch.isChecked() ? "yes" : "no";

            String errorMessage = validate.registrationForm(sessionHandler.email, sessionHandler.confirmEmail, sessionHandler.password, sessionHandler.confirmPassword, sessionHandler.firstName, sessionHandler.lastName, sessionHandler.mobileNumber);
            // TextUtils.isEmpty is true for both null and "", so either result counts as passing
            // and moves on to the next screen.
            if (!TextUtils.isEmpty(errorMessage)) {

                AppHelper.alert(this, getResources().getString(R.string.form_issues), errorMessage);
            } else {
                startActivity(new Intent(this, NiceToMeetYouActivity.class));
            }
        } else {
            // Shown whenever any of the three flags is false, including when an earlier step never
            // passed.
            findViewById(R.id.settingsValidationErrors).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static nested so the system can recreate the fragment on its own; it reaches the activity
     * only through getActivity().
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens at the current date.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // Assumes it is hosted by GetStartedActivity, and writes straight into that activity's
            // private fields.
            GetStartedActivity activity = (GetStartedActivity) getActivity();
            activity.year = year;
            activity.month = month;
            activity.day = day;

            Calendar calendar = Calendar.getInstance();
            // Calendar.set takes the same zero-based month as the picker, so 5 March 1990 arrives
            // as month 2 and is formatted back as "05 March 1990". Without a Locale,
            // SimpleDateFormat uses the default one, so the month name follows the device
            // language.
            calendar.set(year, month, day);

            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
            activity.dateOfBirthButton.setText(sdf.format(calendar.getTime()));
        }
    }

}
