/*
 * Shows a user profile form split into four collapsible sections (about you, account, settings,
 * locale) and runs it in insert or update mode, chosen by formType. onCreateView reads the mode
 * from the arguments, binds the views in initViews (which prefills them from the session in update
 * mode) and then fills the locale buttons. Each validate method clears old error marks, copies
 * field values into the shared SessionHandler fields, marks bad fields and records a
 * step-completed flag. In update mode, a valid submit calls update, which sends every session
 * field through XLSApi.status; in insert mode it moves to the next section or starts
 * NiceToMeetYouActivity. updateLanguage checks the country and language choice, sends the same
 * status call, and on success saves and applies the new locale.
 */
package com.qualavo.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.qualavo.R;
import com.qualavo.activities.Localizer;
import com.qualavo.activities.NiceToMeetYouActivity;
import com.qualavo.activities.QualaVoActivity;
import com.qualavo.api.CallbackReason;
import com.qualavo.api.XLSApi;
import com.qualavo.api.XLSApiImpl;
import com.qualavo.app.AppHelper;
import com.qualavo.app.Constants;
import com.qualavo.app.SessionHandler;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.model.Tag;
import com.qualavo.utils.LocaleHelper;
import com.qualavo.validators.PasswordValidator;
import com.qualavo.validators.Validator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Almost every method reads view fields that initViews binds, so none of them may run before
 * onCreateView has finished.
 */
public class UserFormsFragment extends Fragment {
    /**
     * Starts as the insert name. onCreateView replaces it when arguments exist, and those
     * arguments must then hold Tag.formType: Bundle.getString returns null for a missing key, and
     * formType.equals is called on this field throughout.
     */
    String formType = Tag.insert.name();
    /**
     * The collapsed and expanded arrow drawables that toggleItem and hideAllContainers use.
     * initFormType swaps both to the green variants in update mode.
     */
    int arrowDown = R.drawable.ic_arrow_down;
    int arrowRight = R.drawable.ic_arrow_right;
    /**
     * Static, so every instance shares it. When it is true, onResume opens the account section
     * with a simulated click and clears it, so the click happens once per set.
     */
    public static Boolean once = false;

    private ViewGroup mAboutYouView;
    private Button mCountryButton;
    private Button languageButton;
    private ViewGroup localeView;
    private ViewGroup mYourAccountView;
    private ViewGroup mSettingsView;

    private EditText mEmailEditText;
    private EditText mConfirmEmaiEditText;

    private EditText mPasswordEditText;
    private EditText mConfirmPasswordEditText;
    private EditText mSecurityAnswerEditText;
    private Button mDateOfBirthButton;
    private Spinner mSecurityQuestionSpinner;
    private int mYear;
    private int mMonth;
    private int mDay;

    private EditText mFirstNameEditText;
    private EditText mLastNameEditText;
    private EditText mMobileNumberEditText;

    private ImageView mAboutYouRightImageView;
    private ImageView mSettingsRightImageView;
    private ImageView localeRightImageView;
    private ImageView mYourAccountRightImage;
    private ImageView mAboutYouLeftImageView;
    private ImageView mYourAccountLeftImage;
    private ImageView mSettingsLeftImageView;

    private Button mAboutYouButton;
    private Button mYourAccountButton;
    private Button mRegisterButton;

    private CheckBox mSupportEmailsCheckBox;

    private Switch mMedicationSwitch;

    Validator validate = new Validator();
    PasswordValidator passwordValidator = new PasswordValidator();
    /**
     * Each of these three flags holds the last result of its step's validate method.
     */
    private boolean isFirstStepCompleted;
    private boolean isSecondStepCompleted;
    private boolean isThirdStepCompleted;
    // journey validation errors
    private TextView mSettingsValidationErrors;
    private View mYourAccountValidationErrors;
    private View mAboutYouValidationErrors;
    private TextView mAboutYouTextView;
    private TextView mSettingsTextView;
    private TextView mYourAccountTextView;
    private RadioButton mMaleRadioButton;
    private RadioButton mFemaleRadioButton;
    private RadioGroup genderGroup;
    private LinearLayout aboutYouStep1;
    private LinearLayout yourAccountStep2;
    private LinearLayout yourAccountItem;
    private LinearLayout settingsStep3;
    private LinearLayout localeStep4;

    // session handler
    private SessionHandler mSessionHandler;
    /**
     * Client whose status call sends the profile in update and updateLanguage.
     */
    private XLSApi mXLSApi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_user_update, container, false);

        // Screen tracking is skipped when the fragment has no activity.
        if(this.getActivity() != null){
            Localizer.trackScreen(this.getActivity().getApplication(), "User-forms-logged-in");
        }

        // init session handler
        mSessionHandler = QualaVoApplication.getInstance().getSessionHandler();
        mXLSApi = XLSApiImpl.getInstance(getActivity());

        // The mode must be known before initViews, which picks the arrow drawables and the
        // update-mode layout from formType. initLocale runs after initViews because it writes to
        // mCountryButton and languageButton, which are bound there.
        if (getArguments() != null) {
            formType = getArguments().getString(Tag.formType.name());
        }

        // init views
        initViews(rootView);

        // init locale
        initLocale();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but the static flag limits the simulated click to once per time it
        // is set.
        if(once){
            yourAccountItem.performClick();
            once = false;
        }
    }

    /**
     * Any formType other than the two tag names leaves the arrow drawables as they are.
     */
    void initFormType() {
        if (formType.equals(Tag.update.name())) {
            arrowDown = R.drawable.ic_arrow_down_green;
            arrowRight = R.drawable.ic_arrow_right_green;
        } else if (formType.equals(Tag.insert.name())) {
            arrowDown = R.drawable.ic_arrow_down;
            arrowRight = R.drawable.ic_arrow_right;
        }
    }

    void initViews(View view) {
        // Must run before the arrows below are set, since they use arrowRight.
        initFormType();

        aboutYouStep1 = (LinearLayout) view.findViewById(R.id.aboutYouStep1);
        yourAccountStep2 = (LinearLayout) view.findViewById(R.id.yourAccountStep2);
        yourAccountItem = (LinearLayout) view.findViewById(R.id.yourAccountItem);
        settingsStep3 = (LinearLayout) view.findViewById(R.id.settingsStep3);
        localeStep4 = (LinearLayout) view.findViewById(R.id.localeStep4);

        mAboutYouView = (ViewGroup) view.findViewById(R.id.aboutYouView);
        mYourAccountView = (ViewGroup) view.findViewById(R.id.yourAccountView);
        mSettingsView = (ViewGroup) view.findViewById(R.id.settingsView);
        localeView = (ViewGroup) view.findViewById(R.id.localeView);

        mDateOfBirthButton = (Button) view.findViewById(R.id.dateOfBirthButton);

        mSecurityQuestionSpinner = (Spinner) view.findViewById(R.id.securityQuestionSpinner);
        // The spinner's positions are what validateSettingsForm stores as securityQuestion and
        // what setAllFormsData restores, so stored values depend on the order of entries in this
        // array resource.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(getActivity(), R.array.security_questions_array_with_select,
                        android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSecurityQuestionSpinner.setAdapter(adapter);

        mFirstNameEditText = (EditText) view.findViewById(R.id.firstNameEditText);
        mLastNameEditText = (EditText) view.findViewById(R.id.lastNameEditText);
        mMobileNumberEditText = (EditText) view.findViewById(R.id.mobileNumberEditText);
        mEmailEditText = (EditText) view.findViewById(R.id.emailEditText);
        mConfirmEmaiEditText = (EditText) view.findViewById(R.id.confirmEmaiEditText);
        mPasswordEditText = (EditText) view.findViewById(R.id.passwordEditText);
        // The change-password hint is set in both modes.
        mPasswordEditText
            .setHint(getResources().getString(R.string.hint_change_password));
        mConfirmPasswordEditText = (EditText) view.findViewById(R.id.confirmPasswordEditText);

        mAboutYouRightImageView = (ImageView) view.findViewById(R.id.aboutYouRightImageView);
        mYourAccountRightImage = (ImageView) view.findViewById(R.id.yourAccountRightImage);
        mSettingsRightImageView = (ImageView) view.findViewById(R.id.settingsRightImageView);
        localeRightImageView = (ImageView) view.findViewById(R.id.localeRightImageView);
        mSettingsLeftImageView = (ImageView) view.findViewById(R.id.settingsLeftImageView);

        mSecurityAnswerEditText = (EditText) view.findViewById(R.id.securityAnswerEditText);
        mYourAccountLeftImage = (ImageView) view.findViewById(R.id.yourAccountLeftImage);
        mAboutYouLeftImageView = (ImageView) view.findViewById(R.id.aboutYouLeftImageView);
        mAboutYouValidationErrors = (View) view.findViewById(R.id.aboutYouValidationErrors);
        mYourAccountValidationErrors = (View) view.findViewById(R.id.yourAccountValidationErrors);

        mSupportEmailsCheckBox = (CheckBox) view.findViewById(R.id.supportEmailsCheckBox);

        mMedicationSwitch = (Switch) view.findViewById(R.id.medicationSwitch);

        mSettingsValidationErrors = (TextView) view.findViewById(R.id.settingsValidationErrors);
        mAboutYouTextView = (TextView) view.findViewById(R.id.aboutYouTextView);
        mSettingsTextView = (TextView) view.findViewById(R.id.settingsTextView);
        mYourAccountTextView = (TextView) view.findViewById(R.id.yourAccountTextView);
        mMaleRadioButton = (RadioButton) view.findViewById(R.id.maleRadioButton);
        mFemaleRadioButton = (RadioButton) view.findViewById(R.id.femaleRadioButton);
        genderGroup = (RadioGroup) view.findViewById(R.id.genderGroup);
        mAboutYouButton = (Button) view.findViewById(R.id.aboutYouButton);
        mYourAccountButton = (Button) view.findViewById(R.id.yourAccountButton);
        mRegisterButton = (Button) view.findViewById(R.id.registerButton);
        mCountryButton = (Button) view.findViewById(R.id.countryButton);
        languageButton = (Button) view.findViewById(R.id.languageButton);

        // All arrows start collapsed. Whether each container starts open or closed comes from the
        // layout.
        mAboutYouRightImageView.setImageResource(arrowRight);
        mYourAccountRightImage.setImageResource(arrowRight);
        mSettingsRightImageView.setImageResource(arrowRight);
        localeRightImageView.setImageResource(arrowRight);

        // In update mode the step margins are zeroed, the email fields and left step images are
        // hidden, the date of birth, gender and mobile fields are shown, and every section button
        // is labelled as an update. The views are prefilled last, once everything is bound.
        if (formType.equals(Tag.update.name())) {
            LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) aboutYouStep1
                    .getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            aboutYouStep1.setLayoutParams(params);

            params = (android.widget.LinearLayout.LayoutParams) yourAccountStep2
                    .getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            yourAccountStep2.setLayoutParams(params);

            params = (android.widget.LinearLayout.LayoutParams) settingsStep3.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            settingsStep3.setLayoutParams(params);

            params = (android.widget.LinearLayout.LayoutParams) localeStep4.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            localeStep4.setLayoutParams(params);

            mEmailEditText.setVisibility(View.GONE);
            mConfirmEmaiEditText.setVisibility(View.GONE);
            mDateOfBirthButton.setVisibility(View.VISIBLE);
            mAboutYouLeftImageView.setVisibility(View.GONE);
            mYourAccountLeftImage.setVisibility(View.GONE);
            mSettingsLeftImageView.setVisibility(View.GONE);
            genderGroup.setVisibility(View.VISIBLE);
            mMobileNumberEditText.setVisibility(View.VISIBLE);
            mSettingsTextView.setText(R.string.label_privacy_and_terms);
            mAboutYouTextView.setTextAppearance(getActivity(), R.style.StepTextUpdate);
            mSettingsTextView.setTextAppearance(getActivity(), R.style.StepTextUpdate);
            mYourAccountTextView.setTextAppearance(getActivity(), R.style.StepTextUpdate);
            mAboutYouButton.setText(R.string.label_update);
            mYourAccountButton.setText(R.string.label_update);
            mRegisterButton.setText(R.string.label_update);

            setAllFormsData();
        }
    }

    /**
     * Collapses every section and resets every arrow, so toggleItem can keep at most one section
     * open.
     */
    void hideAllContainers() {
        mAboutYouView.setVisibility(View.GONE);
        mYourAccountView.setVisibility(View.GONE);
        mSettingsView.setVisibility(View.GONE);
        localeView.setVisibility(View.GONE);

        mAboutYouRightImageView.setImageResource(arrowRight);
        mYourAccountRightImage.setImageResource(arrowRight);
        mSettingsRightImageView.setImageResource(arrowRight);
        localeRightImageView.setImageResource(arrowRight);
    }

    /**
     * The container's visibility is read before hideAllContainers sets it to GONE, or every call
     * would look like an open request. Example: the account section is open, so visibility is
     * VISIBLE; everything is hidden and the else branch keeps it closed with a right arrow. If it
     * was GONE, it is shown with the down arrow and all others stay closed.
     */
    void toggleItem(ImageView arrow, ViewGroup container) {
        int visibility = container.getVisibility();
        hideAllContainers();
        if (visibility == View.GONE) {
            container.setVisibility(View.VISIBLE);
            arrow.setImageResource(arrowDown);
        } else {
            container.setVisibility(View.GONE);
            arrow.setImageResource(arrowRight);
        }
    }

    /**
     * Toggles in either mode, unlike the three methods below.
     */
    public void showAboutYouView() {
        toggleItem(mAboutYouRightImageView, mAboutYouView);
    }

    public void showYourAccountView() {
        // In update mode this toggles the account section.
        if (formType.equals(Tag.update.name())) {
            toggleItem(mYourAccountRightImage, mYourAccountView);
        } else if (isFirstStepCompleted) {
        }
    }

    public void showSettingsView() {
        if (formType.equals(Tag.update.name())) {
            toggleItem(mSettingsRightImageView, mSettingsView);
        } else if (isSecondStepCompleted) {
        }
    }

    public void showLocaleView() {
        if (formType.equals(Tag.update.name())) {
            toggleItem(localeRightImageView, localeView);
        } else if (isSecondStepCompleted) {
        }
    }

    /**
     * Nothing happens unless validation passes. In update mode, update sends every session field,
     * not only the ones from this section.
     */
    public void aboutYouSubmitButton() {
        boolean isFormOk = validateAboutYouForm();
        if (isFormOk) {
            if (formType.equals(Tag.update.name())) {
                update();
            } else {
                showYourAccountView();
            }
        }
    }

    public void yourAccountSubmitButton() {
        boolean isFormOk = validateYourAccountForm();
        if (isFormOk) {
            if (formType.equals(Tag.update.name())) {
                update();
            } else {
                showSettingsView();
            }
        }
    }

    /**
     * In insert mode a valid settings step ends the form and starts NiceToMeetYouActivity.
     */
    public void settingsSubmitButton() {
        boolean isFormOk = validateSettingsForm();
        if (isFormOk) {
                if (formType.equals(Tag.update.name())) {
                    update();
                } else {
                    startActivity(new Intent(getActivity(), NiceToMeetYouActivity.class));
                }
        }
    }

    /**
     * Backgrounds are reset first so error marks from an earlier attempt go away. The names and
     * mobile number are copied into the session even when the form fails, so the session holds the
     * latest input either way.
     */
    boolean validateAboutYouForm() {
        boolean isFormOk = true;
        mFirstNameEditText.setBackgroundResource(R.drawable.bkg_edit_text);
        mLastNameEditText.setBackgroundResource(R.drawable.bkg_edit_text);
        mDateOfBirthButton.setBackgroundResource(R.drawable.bkg_olive);
        mMobileNumberEditText.setBackgroundResource(R.drawable.bkg_edit_text);

        if (formType.equals(Tag.update.name())) {
            // Runs before the fields are copied, so the values set below replace whatever the
            // reset leaves.
            mSessionHandler.resetUserSessionData();

        }

        // If neither radio button is checked, gender keeps its current session value.
        if (mMaleRadioButton.isChecked()) {
            mSessionHandler.gender = "MALE";
        }
        if (mFemaleRadioButton.isChecked()) {
            mSessionHandler.gender = "FEMALE";
        }
        String firstName = mFirstNameEditText.getText().toString();
        mSessionHandler.firstName = firstName;
        if (TextUtils.isEmpty(firstName)) {
            isFormOk = false;
            mFirstNameEditText.setBackgroundResource(R.drawable.bkg_edittext_error);
            mFirstNameEditText.setTextColor(getResources().getColor(R.color.text_error));
        }

        String lastName = mLastNameEditText.getText().toString();
        mSessionHandler.lastName = lastName;
        if (TextUtils.isEmpty(lastName)) {
            isFormOk = false;
            mLastNameEditText.setBackgroundResource(R.drawable.bkg_edittext_error);
            mLastNameEditText.setTextColor(getResources().getColor(R.color.text_error));
        }

        // The button text matching "Date of birth" in any letter case means no date was picked.
        // Any other text must parse with the "dd MMMM yyyy" pattern in the default locale and is
        // stored as yyyy-MM-dd. For example, "05 March 1980" becomes "1980-03-05". setAllFormsData
        // writes the button text with the same pattern, so a prefilled date passes this check
        // again.
        if (mDateOfBirthButton.getText().toString().equalsIgnoreCase("Date of birth")) {
            isFormOk = false;
            mDateOfBirthButton.setBackgroundResource(R.drawable.error_olive_button);
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
            Date d;
            try {
                d = formatter.parse(mDateOfBirthButton.getText().toString());
                SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd");
                mSessionHandler.dateOfBirth = out.format(d);
            } catch (ParseException e) {
                // Text that does not parse fails the form and marks the button, just as an unset
                // date does.
                Log.e(Constants.LOG_TAG, "UserFormsFragment: Date parse exception");
                isFormOk = false;
                mDateOfBirthButton.setBackgroundResource(R.drawable.error_olive_button);
            }
        }

        String mobileNumber = mMobileNumberEditText.getText().toString();
        mSessionHandler.mobileNumber = mobileNumber;
        if (TextUtils.isEmpty(mobileNumber)) {
            isFormOk = false;
            mMobileNumberEditText.setBackgroundResource(R.drawable.bkg_edittext_error);
            mMobileNumberEditText.setTextColor(getResources().getColor(R.color.text_error));
        }

        // Set on every call, so a later failed attempt clears an earlier success.
        isFirstStepCompleted = isFormOk;
        return isFormOk;

    }

    /**
     * Both session password fields are set to null first, so the validator is given the texts
     * entered in the form. Its message, if there is one, is shown as an alert but does not fail the
     * form by itself.
     */
    boolean validateYourAccountForm() {
        boolean isFormOk = true;
        mPasswordEditText.setBackgroundResource(R.drawable.bkg_edit_text);
        mConfirmPasswordEditText.setBackgroundResource(R.drawable.bkg_edit_text);
        mSessionHandler.password = null;
        mSessionHandler.confirmPassword = null;
        String errors;
        if (formType.equals(Tag.update.name())) {
            // In update mode, the session is reset before the password fields are copied back in
            // below.
            mSessionHandler.resetUserSessionData();
            errors = validate.loginCredentialsForUpdate(mPasswordEditText.getText().toString(),
                    mConfirmPasswordEditText.getText().toString());
        } else {
            errors = validate.loginCredentials(mEmailEditText.getText().toString(),
                    mConfirmEmaiEditText.getText().toString(), mPasswordEditText.getText().toString(),
                    mConfirmPasswordEditText.getText().toString());
        }
        if (!TextUtils.isEmpty(errors)) {
            AppHelper.alert(getActivity(),
                    getResources().getString(R.string.form_issues),
                    errors);
        }

        // Email is checked only outside update mode, where initViews hides both email fields.
        if (!formType.endsWith(Tag.update.name())) {
            String email = mEmailEditText.getText().toString();
            mSessionHandler.email = email;
            if (TextUtils.isEmpty(email)) {
                isFormOk = false;
                mEmailEditText.setBackgroundResource(R.drawable.bkg_edittext_error);
                mEmailEditText.setTextColor(getResources().getColor(R.color.text_error));
            }
            String confirmEmail = mConfirmEmaiEditText.getText().toString();
            mSessionHandler.confirmEmail = confirmEmail;
            if (TextUtils.isEmpty(confirmEmail) ||
                !confirmEmail.equals(email)) {
                isFormOk = false;
                mConfirmEmaiEditText.setBackgroundResource(R.drawable.bkg_edittext_error);
                mConfirmEmaiEditText.setTextColor(getResources().getColor(R.color.text_error));
            }
        }

        String password = mPasswordEditText.getText().toString();
        // An empty field is stored as null, not "", so the status call receives null for a
        // password that was not entered.
        mSessionHandler.password = password.length() > 0 ? password : null;
        String confirmPassword = mConfirmPasswordEditText.getText().toString();
        mSessionHandler.confirmPassword = confirmPassword.length() > 0 ?
                confirmPassword : null;

        // In insert mode the password must be non-empty, must pass passwordValidator.validate and
        // must be matched by a non-empty confirmation. An empty password can fail both of the
        // first two checks, which also shows the invalid-password toast.
        if (!formType.equals(Tag.update.name())) {
            if (TextUtils.isEmpty(password)) {
                isFormOk = false;
                mPasswordEditText.setBackgroundResource(R.drawable.bkg_edittext_error);
                mPasswordEditText.setTextColor(getResources().getColor(R.color.text_error));
            }

            if (!passwordValidator.validate(password)) {
                isFormOk = false;
                mPasswordEditText.setBackgroundResource(R.drawable.bkg_edittext_error);
                mPasswordEditText.setTextColor(getResources().getColor(R.color.text_error));
                Toast.makeText(getActivity(), R.string.label_invalid_password, Toast.LENGTH_SHORT)
                        .show();
            }

            if (TextUtils.isEmpty(confirmPassword) ||
                !password.equals(confirmPassword)) {
                isFormOk = false;
                mConfirmPasswordEditText.setBackgroundResource(R.drawable.bkg_edittext_error);
                mConfirmPasswordEditText.setTextColor(getResources().getColor(R.color.text_error));
            }
        } else {
            // In update mode the password must pass validateForUpdate. The confirmation is
            // compared only when a password is present, but the check after it fails an empty
            // password anyway, so this path also needs a password to pass.
            if (!passwordValidator.validateForUpdate(password)) {
                isFormOk = false;
                mPasswordEditText.setBackgroundResource(R.drawable.bkg_edittext_error);
                mPasswordEditText.setTextColor(getResources().getColor(R.color.text_error));
                Toast.makeText(getActivity(), R.string.label_invalid_password, Toast.LENGTH_SHORT)
                        .show();
            }
            if (!TextUtils.isEmpty(password) && !password.equals(confirmPassword)) {
                isFormOk = false;
                mConfirmPasswordEditText.setBackgroundResource(R.drawable.bkg_edittext_error);
                mConfirmPasswordEditText.setTextColor(getResources().getColor(R.color.text_error));
            }
            if (TextUtils.isEmpty(password)) {
                isFormOk = false;
                mPasswordEditText.setBackgroundResource(R.drawable.bkg_edittext_error);
                mPasswordEditText.setTextColor(getResources().getColor(R.color.text_error));
            }
        }

       if (formType.equals(Tag.update.name())) {
        }
        // Recorded on every call, like isFirstStepCompleted.
        isSecondStepCompleted = isFormOk;
        return isFormOk;
    }

    boolean validateSettingsForm() {
        boolean isFormOk;
        // Cleared first so a failed check leaves no old answer in the session. The validator takes
        // the views themselves and decides the outcome alone.
        mSessionHandler.securityAnswer = null;
        if (formType.equals(Tag.update.name())) {
            mSessionHandler.resetUserSessionData();
            isFormOk = validate.registrationFormStepThreeForUpdate(mSecurityAnswerEditText,
                    mSecurityQuestionSpinner);
        } else {
            isFormOk = validate.registrationFormStepThree(mSecurityAnswerEditText,
                    mSecurityQuestionSpinner);
        }

        // The error text is hidden first and shown again only on failure, so a passing retry
        // clears it.
        mSettingsValidationErrors.setVisibility(View.GONE);
        if (isFormOk) {
            // The question is stored as the spinner position in text form. For example, the third
            // entry becomes "2", and setAllFormsData turns it back into a position with
            // Integer.parseInt.
            mSessionHandler.securityQuestion = String.valueOf(mSecurityQuestionSpinner.getSelectedItemPosition());
            mSessionHandler.securityAnswer = mSecurityAnswerEditText.getText().toString().length()
                > 0 ? mSecurityAnswerEditText.getText().toString() : null;
            // The opt-in is stored as "1" or "0" and medication as "yes" or "no". setAllFormsData
            // checks for exactly "1" and for "yes" in any letter case.
            mSessionHandler.optinEmailSupport = mSupportEmailsCheckBox.isChecked()
                ? String.valueOf(1) : String.valueOf(0);
            mSessionHandler.otherMedication = mMedicationSwitch.isChecked() ? "yes" : "no";
        } else {
            mSettingsValidationErrors.setVisibility(View.VISIBLE);
        }
        isThirdStepCompleted = isFormOk;
        return isFormOk;
    }

    /**
     * Sends the saved token together with every profile field held in the session, so the validate
     * methods must have filled those fields first. The callback shows a success alert, or the
     * error text when there is one. A failure with an empty error shows nothing.
     */
    void update(){
        String token = mSessionHandler.getStringPreference(SessionHandler.TOKEN_KEY);
        mXLSApi.status(token, mSessionHandler.email,
                mSessionHandler.password, mSessionHandler.firstName, mSessionHandler.lastName,
                mSessionHandler.gender, mSessionHandler.dateOfBirth, mSessionHandler.mobileNumber,
                mSessionHandler.securityQuestion, mSessionHandler.securityAnswer,
                mSessionHandler.heightMeasurementPreference, String.valueOf(mSessionHandler.height),
                mSessionHandler.weightMeasurementPreference,
                String.valueOf(mSessionHandler.weightStart),
                String.valueOf(mSessionHandler.weightTarget), null, mSessionHandler.reason,
                mSessionHandler.duration, mSessionHandler.optinEmailSupport,
                mSessionHandler.optinNewsletter, mSessionHandler.otherMedication,
                mSessionHandler.otherProducts, mSessionHandler.supportOptin,
                null, Localizer.getCountryCode(), new CallbackReason(){
                    @Override
                    public void run(boolean isUpdated, String error) {
                        if (isUpdated) {
                            AppHelper.alert(getActivity(),
                                    null,
                                        getResources().getString(R.string.successful_update));
                        } else if (!TextUtils.isEmpty(error)) {
                            AppHelper.alert(getActivity(),
                                    null,
                                    error);
                        }
                    }
                });
    }

    void setAllFormsData() {
        // Runs first so the session fields read below come from the refreshed data.
        mSessionHandler.refreshUserSessionData();

        String gender = mSessionHandler.gender;
        // Any non-empty value other than MALE, in any letter case, checks the female button. An
        // empty value leaves both buttons as they are.
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equalsIgnoreCase("MALE")) {
                mMaleRadioButton.setChecked(true);
                mFemaleRadioButton.setChecked(false);
            } else {
                mMaleRadioButton.setChecked(false);
                mFemaleRadioButton.setChecked(true);
            }
        }

        mFirstNameEditText.setText(mSessionHandler.firstName);
        mLastNameEditText.setText(mSessionHandler.lastName);

        // The stored yyyy-MM-dd date is shown as "dd MMMM yyyy". A date equal to the one parsed on
        // the next line leaves the button text alone, so validateAboutYouForm can still treat it
        // as unset. A parse failure is only logged.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date d;
        try {
            if (!TextUtils.isEmpty(mSessionHandler.dateOfBirth)) {
                d = formatter.parse(mSessionHandler.dateOfBirth);
                SimpleDateFormat out = new SimpleDateFormat("dd MMMM yyyy");
                Date placeholderDateOfBirth = formatter.parse("1900-1-1");
                if (placeholderDateOfBirth.compareTo(d) == 0) {
                } else {
                    mDateOfBirthButton.setText(out.format(d));
                }
            }
        } catch (ParseException e) {
            Log.e(Constants.LOG_TAG, "UserFormsFragment: Date parse exception");
        }

        if (!TextUtils.isEmpty(mSessionHandler.mobileNumber) &&
                !mSessionHandler.mobileNumber.equals("0000")) {
            mMobileNumberEditText.setText(mSessionHandler.mobileNumber);
        }

        // securityQuestion must hold a position number as text, as validateSettingsForm writes it.
        // Integer.parseInt throws NumberFormatException on null or non-numeric text, which would
        // break initViews.
        mSecurityQuestionSpinner.setSelection(Integer.parseInt(mSessionHandler.securityQuestion));

        if (mMedicationSwitch != null
            && !TextUtils.isEmpty(mSessionHandler.otherMedication)) {
            mMedicationSwitch.setChecked(mSessionHandler.otherMedication.equalsIgnoreCase("yes"));
        }

        // optinEmailSupport must not be null here; only "1" checks the box.
        mSupportEmailsCheckBox.setChecked(mSessionHandler.optinEmailSupport.equals("1"));
    }

    public String getFormType() {
        return formType;
    }

    /**
     * Changing the mode after onCreateView does not re-run initViews, so the arrows and layout
     * keep the old mode until the view is created again.
     */
    public void setFormType(String formType) {
        this.formType = formType;
    }

    public int getmYear() {
        return mYear;
    }

    public int getmMonth() {
        return mMonth;
    }

    public int getmDay() {
        return mDay;
    }

    public Button getmDateOfBirthButton() {
        return mDateOfBirthButton;
    }

    /**
     * The dialog gets both buttons so it can write the chosen country and language into them. The
     * fragment must be attached, since the activity's fragment manager is used.
     */
    public void showCountryDialog() {
        CountryFragment countryFragment = new CountryFragment();
        countryFragment.setCountryButton(mCountryButton);
        countryFragment.setLanguageButton(languageButton);
        countryFragment.show(getActivity().getSupportFragmentManager(), "countryFragmentInSettings");
    }

    /**
     * An empty msg means the choice is complete. With no country, msg asks for one. If the country
     * offers a language choice and none is set, msg asks for a language. For example, a country
     * without a language choice leaves msg empty, and the update is sent.
     */
    public void updateLanguage() {
        String countryCode = mSessionHandler.countryCode;
        String langCode = mSessionHandler.languageCode;
        String msg = "";

        if ( countryCode != null ) {
            boolean hasLangSelection = LocaleHelper.hasLanguageSelection(countryCode);
            if ( hasLangSelection ) {
                if ( langCode == null )
                    msg = getString(R.string.select_language);
            }
        } else {
            msg = getString(R.string.select_country);
        }

        if ( TextUtils.isEmpty(msg) ) {

            String token = mSessionHandler.getStringPreference(SessionHandler.TOKEN_KEY);
            // Same status call as update, carrying the current session fields with the new codes.
            mXLSApi.status(token, mSessionHandler.email,
                    mSessionHandler.password, mSessionHandler.firstName, mSessionHandler.lastName,
                    mSessionHandler.gender, mSessionHandler.dateOfBirth,
                    mSessionHandler.mobileNumber, mSessionHandler.securityQuestion,
                    mSessionHandler.securityAnswer, mSessionHandler.heightMeasurementPreference,
                    String.valueOf(mSessionHandler.height),
                    mSessionHandler.weightMeasurementPreference,
                    String.valueOf(mSessionHandler.weightStart),
                    String.valueOf(mSessionHandler.weightTarget), null, mSessionHandler.reason,
                    mSessionHandler.duration, mSessionHandler.optinEmailSupport,
                    mSessionHandler.optinNewsletter, mSessionHandler.otherMedication,
                    mSessionHandler.otherProducts, mSessionHandler.supportOptin,
                    null, Localizer.getCountryCode(), new CallbackReason() {
                        @Override
                        public void run(boolean isUpdated, String error) {
                            // On success, the codes are saved as preferences so initLocale picks
                            // them up next time. Then the locale is applied, and
                            // QualaVoActivity is started so its screens load with the new
                            // resources.
                            if (isUpdated) {
                                AppHelper.alert(getActivity(),
                                        null,
                                        getResources().getString(R.string.successful_update));

                                mSessionHandler.saveStringPreference(Tag.countryCode.name(), mSessionHandler.countryCode);
                                mSessionHandler.saveStringPreference(Tag.languageCode.name(), mSessionHandler.languageCode);
                                // The locale is applied before QualaVoActivity starts, so that
                                // screen loads with the new resources.
                                UserFormsFragment.this.updateLocale();
                                startActivity(new Intent(getActivity(), QualaVoActivity.class));
                            } else if (!TextUtils.isEmpty(error)) {
                                AppHelper.alert(getActivity(),
                                        null,
                                        error);
                            }
                        }
                    });

        } else {
            // An incomplete choice only shows the prompt; nothing is sent or saved.
            AppHelper.alert(getActivity(),
                    null,
                    msg);
        }
    }

    /**
     * Does nothing without a country code. Otherwise it builds a Locale from LocaleHelper's
     * language for the pair and the country code, makes it the JVM default, and pushes it into the
     * base context's resources with the current display metrics.
     */
    void updateLocale() {
        String countryCode = mSessionHandler.countryCode;
        String langCode = mSessionHandler.languageCode;
        if ( countryCode != null ) {
            String language = LocaleHelper.getLocale(countryCode, langCode);
            Locale locale = new Locale(language, countryCode);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getActivity().getBaseContext().getResources().updateConfiguration(config,
                    getActivity().getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Reads the saved preferences, not the session fields, so it shows what the last successful
     * updateLanguage stored. The language button is shown only when the country offers a language
     * choice and a language is saved. Otherwise its visibility stays as the layout sets it.
     */
    void initLocale() {
        String code = mSessionHandler.getStringPreference(Tag.countryCode.name());
        String lang = mSessionHandler.getStringPreference(Tag.languageCode.name());
        mCountryButton.setText(LocaleHelper.getCountryName(getActivity(), code));

        if ( LocaleHelper.hasLanguageSelection(code) ) {
            if ( lang != null ){
                languageButton.setVisibility(View.VISIBLE);
                languageButton.setText(LocaleHelper.getLanguageName(getActivity(), lang));
            }
        }
    }

    /**
     * The dialog gets languageButton so it can write the chosen language into it. Like
     * showCountryDialog, it needs an attached activity.
     */
    public void showLanguageDialog() {
        LanguageFragment languageFragment = new LanguageFragment();
        languageFragment.setLanguageButton(languageButton);
        languageFragment.show(getActivity().getSupportFragmentManager(), "languageFragment");
    }
}
