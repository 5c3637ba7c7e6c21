/*
 * Runs the anonymous start screen, which offers sign-in with email and password, a link to
 * registration and a collapsible forgot-password form. Sign-in and password recovery both go
 * through the XLSApi instance obtained in onCreate. Each callback checks isFinishing before
 * acting, and on success it opens QualaVoActivity. The forgot-password question can be picked on
 * the spinner directly or through SecurityQuestionFragment, which writes the pick back to the
 * spinner and to selectedQuestion. Crash and analytics sessions are opened in onStart and closed
 * in onStop.
 */
package com.qualavo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.bugsense.trace.BugSenseHandler;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.qualavo.R;
import com.qualavo.api.Callback;
import com.qualavo.api.XLSApi;
import com.qualavo.api.XLSApiImpl;
import com.qualavo.app.AppHelper;
import com.qualavo.app.Constants;
import com.qualavo.model.Tag;
import com.qualavo.validators.Validator;

public class HomeActivity extends AppCompatActivity {

    /**
     * Container of the forgot-password form. showForgotPasswordView switches it between VISIBLE
     * and GONE, and cancelForgotPassword hides it.
     */
    private ViewGroup mForgotPasswordView;
    Validator validate = new Validator();
    /**
     * This is the index of the question last confirmed in the picker dialog. It seeds the picker
     * when the dialog reopens; the spinner shows that question one position later, after its
     * "select" entry.
     */
    int selectedQuestion = 0;
    /**
     * Assigned in onCreate and must be set before signin or submitForgottenPassForm run.
     */
    XLSApi xlsApi;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        Localizer.trackScreen(getApplication(), "Home-anonymous");

        xlsApi = XLSApiImpl.getInstance(this.getApplicationContext());

        // Replaces the default title and home icon with a custom layout centred across the full
        // width of the action bar.
        View actionBarLayout = getLayoutInflater().inflate(
                R.layout.layout_action_bar, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        getSupportActionBar().setCustomView(actionBarLayout, params);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        EditText passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        // Resets the field to the default typeface, then masks the input with a password
        // transformation.
        passwordEditText.setTypeface(Typeface.DEFAULT);
        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());

            mForgotPasswordView = (ViewGroup) findViewById(R.id.forgotPasswordView);
            Spinner spinner = (Spinner) findViewById(R.id.securityQuestionSpinner);
            //drop down menu for security questions
            ArrayAdapter<CharSequence> adapter = ArrayAdapter
                    .createFromResource(this, R.array.security_questions_array_with_select,
                            android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // submitForgottenPassForm sends the selected position as it is, so the value sent
            // counts questions from 1 and 0 means the prompt entry.
            spinner.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Crash reporting and analytics sessions open here and close in onStop, so each visible
        // period of the screen forms one session.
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
    protected void onResume() {
        super.onResume();
        // Reports an app activation to Facebook app events each time the screen returns to the
        // foreground.
        AppEventsLogger.activateApp(this, Constants.FACEBOOK_API_ID);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void register(View view) {
        // Registration goes through the terms screen first, and this screen stays on the back
        // stack.
        startActivity(new Intent(HomeActivity.this, TermsConditionsActivity.class));
    }

    public void showForgotPasswordView(View view) {
        // Works as a toggle: a visible form is removed from layout with GONE, and any other state
        // shows it.
        int visibility = mForgotPasswordView.getVisibility();
        if (visibility == View.VISIBLE) { // visible-> invisible

            mForgotPasswordView.setVisibility(View.GONE);

        } else { // invisible-> visible

            mForgotPasswordView.setVisibility(View.VISIBLE);
            EditText emailEditText = (EditText) findViewById(R.id.forgotPasswordEmailEditText);
            // The recovery email field gets focus, but the soft keyboard is closed for its window.
            emailEditText.requestFocus();

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);

        }
    }


    /*
    * User sign in method
    * */
    public void signin(View view) {
        EditText emailEditText = (EditText) findViewById(R.id.emailEditText);
        String email = emailEditText.getText().toString();
        EditText passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        String password = passwordEditText.getText().toString();
        // Login takes the country code from Localizer and null as its fourth argument. The answer
        // arrives later in the callback.
        xlsApi.login(email, password, Localizer.getCountryCode(), null, new Callback() {
            @Override
            public void run(boolean isAuthenticated) {
                // The reply can come after the user has left, so nothing is started or alerted on
                // a finishing activity.
                if (!isFinishing()) {
                    if (isAuthenticated) {
                        Intent intent = new Intent(HomeActivity.this, QualaVoActivity.class);
                        // Clearing the task makes QualaVoActivity the new root, so Back from it
                        // does not return to this sign-in screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        //Invalid Login Attempt
                        AppHelper.alert(HomeActivity.this, null,
                                getString(R.string.alert_unable_to_login));
                    }
                }
            }
        });
    }

    /**
     * Forgot password
     * @param view
     */
    public void submitForgottenPassForm(View view) {
        EditText emailEditText = (EditText) findViewById(R.id.forgotPasswordEmailEditText);
        String email = emailEditText.getText().toString();
        Spinner securityQuestionSpinner = (Spinner) findViewById(R.id.securityQuestionSpinner);
        // The question is sent as the spinner position in text form. For example, "3" is sent when
        // the picker's third question (index 2) was chosen, because position 0 is the select
        // entry.
        String securityQuestion = String.valueOf(securityQuestionSpinner.getSelectedItemPosition());
        EditText securityAnswerEditText = (EditText) findViewById(R.id.securityAnswerEditText);
        String securityAnswer = securityAnswerEditText.getText().toString();
        // No request is made unless the validator accepts the email field, the answer field and
        // the spinner.
        boolean isForgottenFormValidated = validate.forgottenForm(emailEditText, securityAnswerEditText, securityQuestionSpinner);
        if (isForgottenFormValidated) {
            xlsApi.forgot(email, securityQuestion, securityAnswer, new Callback() {
                @Override
                public void run(boolean result) {
                    if (!isFinishing()) {
                        // A false result leaves the form as it is and shows no message.
                        if (result) {
                            Intent intent = new Intent(HomeActivity.this, QualaVoActivity.class);
                            Bundle b = new Bundle();
                            // The extra, keyed and valued by enum names, asks QualaVoActivity
                            // to open on the "more" menu item. No task flags are set, so this
                            // screen stays on the back stack.
                            b.putString(Tag.menuItem.name(), Tag.more.name());
                            intent.putExtras(b);
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    public void cancelForgotPassword(View view) {
        // Hides the form without clearing its fields, so reopening it shows the earlier input.
        mForgotPasswordView.setVisibility(View.GONE);
    }

    public void showSecurityQuestionsView(View v) {
        // A new fragment is created on each tap. It reads the last confirmed index from
        // selectedQuestion, so the picker reopens on the prior choice.
        DialogFragment securityQuestionsFragment = new SecurityQuestionFragment();
        securityQuestionsFragment.show(getSupportFragmentManager(), "securityQuestionsFragment");
    }

    public void hideSecurityQuestionsView(View v) {

    }

    /**
     * Picker dialog for the security question. Through getActivity() it reads and writes the
     * activity's selectedQuestion and its spinner.
     */
    public static class SecurityQuestionFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // The cast requires this dialog to be shown from HomeActivity. Any other host throws
            // ClassCastException here.
            final HomeActivity activity = (HomeActivity) getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Security Questions");
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_security_question, null);
            final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.questionPicker);
            // This array has no select entry, so the picker range of 0 to length-1 covers exactly
            // the real questions. With four questions, the values run from 0 to 3.
            String[] questionsArray = getResources().getStringArray(R.array.security_questions_array);
            numberPicker.setMinValue(0);
            numberPicker.setMaxValue(questionsArray.length - 1);
            numberPicker.setValue(activity.selectedQuestion);
            // The spinner is looked up in the activity's layout, not in the dialog's view.
            final Spinner spinner = (Spinner) activity.findViewById(R.id.securityQuestionSpinner);


            // Displayed values must cover the whole min-to-max range. This array has exactly that
            // many entries, so each value shows its question text.
            numberPicker.setDisplayedValues(questionsArray);

            builder.setView(view)
                    .setPositiveButton(R.string.btn_done, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Done selects the picked question on the spinner, past its "select"
                            // entry, and remembers the index. Cancel leaves both unchanged.
                            int selectedId = numberPicker.getValue();
                            spinner.setSelection(selectedId + 1);
                            activity.selectedQuestion = selectedId;
                        }
                    }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancels the dialog held by this fragment, which also dismisses it.
                    SecurityQuestionFragment.this.getDialog().cancel();
                }
            });
            return builder.create();
        }

    }

}
