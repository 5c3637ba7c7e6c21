/*
 * Validates form input in two styles: the string methods build one message in which each failed
 * check appends a line starting with a space, and an empty string means every check passed. The
 * view methods first mark every field ok, then mark each failing field as missing and return false
 * if any failed. Email and password format checks are delegated to the EmailValidator and
 * PasswordValidator instances held in fields.
 */
package com.qualavo.validators;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Spinner;

public class Validator extends GeneralValidator {
    /**
     * Each Validator owns its own helper instances, created at construction.
     */
    EmailValidator emailValidator = new EmailValidator();
    MissingFieldsValidator missingFieldsValidator = new MissingFieldsValidator();
    PasswordValidator passwordValidator = new PasswordValidator();

    /**
     * Concatenates the login and user messages; if only the email fields and the mobile are empty,
     * the result is " Missing email\n Missing mobile\n".
     */
    public String registrationForm(
            String email,
            String confirmEmail,
            String password,
            String confirmPassword,
            String firstname,
            String lastname,
            String mobile) {

        String message = loginCredentials(email, confirmEmail, password, confirmPassword);
        message += userCredentials(firstname, lastname, mobile);
        return message;
    }

    public String loginCredentials(
            String email,
            String confirmEmail,
            String password,
            String confirmPassword) {

        String message = "";

        // If either email field is empty, only " Missing email" is added; the format is checked
        // before the match, so a mismatch is reported only for an email that passes isEmail.
        if (!(TextUtils.isEmpty(email)) && !(TextUtils.isEmpty(confirmEmail))) {
            boolean isValidEmail = isEmail(email);
            if (!isValidEmail) {
                message += " Not valid email\n";
            } else if (!email.equals(confirmEmail)) {
                message += " Emails do not match\n";
            }
        } else {
            message += " Missing email\n";
        }

        // Passwords here are only required and compared; isPassword is not applied.
        if (!(TextUtils.isEmpty(password)) && !(TextUtils.isEmpty(confirmPassword))) {
            if ( !password.equals(confirmPassword) ) {
                message += " Passwords do not match\n";
            }
        } else {
            message += " Missing password\n";
        }

        return message;
    }

    /**
     * Same email rules as loginCredentials, but the password is optional.
     */
    public String loginCredentialsForUpdate(
            String email,
            String confirmEmail,
            String password,
            String confirmPassword) {

        String message = "";

        if (!(TextUtils.isEmpty(email)) && !(TextUtils.isEmpty(confirmEmail))) {
            boolean isValidEmail = isEmail(email);
            if (!isValidEmail) {
                message += " Not valid email\n";
            } else if (!email.equals(confirmEmail)) {
                message += " Emails do not match\n";
            }
        } else {
            message += " Missing email\n";
        }

        // A null or empty password adds nothing, and confirmPassword is then ignored; a password
        // failing validateForUpdate is reported with the " Missing password" line.
        if(password != null && password.length() > 0 ) {
            boolean isValidPassword = passwordValidator.validateForUpdate(password);
            if (!isValidPassword) {
                message += " Missing password\n";
            } else if (!password.equals(confirmPassword)) {
                message += " Passwords do not match\n";
            }
        }

        return message;
    }

    /**
     * Password-only form of the update check, with the same rules.
     */
    public String loginCredentialsForUpdate(
            String password,
            String confirmPassword) {

        String message = "";

        if(password != null && password.length() > 0 ) {
            boolean isValidPassword = passwordValidator.validateForUpdate(password);
            if (!isValidPassword) {
                message += " Missing password\n";
            }
            else if (!password.equals(confirmPassword)) {
                message += " Passwords do not match\n";
            }
        }

        return message;
    }

    /**
     * Checks run independently, so all three lines can appear in one message.
     */
    public String userCredentials(String firstname, String lastname, String mobile) {
        String message = "";
        if (TextUtils.isEmpty(firstname)) {
            message += " Missing firstname\n";
        }
        if (TextUtils.isEmpty(lastname)) {
            message += " Missing lastname\n";
        }
        if (TextUtils.isEmpty(mobile)) {
            message += " Missing mobile\n";
        }
        return message;
    }

    @Override
    public boolean isEmail(String email) {
        return emailValidator.validate(email);
    }

    @Override
    public boolean isPassword(String password) {
        return passwordValidator.validate(password);
    }

    /**
     * Marking both fields ok first clears errors left from an earlier call, and both checks always
     * run, so both fields can be marked at once.
     */
    public boolean signIn(EditText emailEditText, EditText passwordEditText) {
        boolean ret = true;
        String email = getText(emailEditText);
        String password = getText(passwordEditText);

        markOk(emailEditText, passwordEditText);
        setFocusListener(emailEditText, passwordEditText);

        if (!this.isEmail(email)) {
            markMissing(emailEditText);
            ret = false;
        }

        if (!isPassword(password)) {
            markMissing(passwordEditText);
            ret = false;
        }

        return ret;
    }

    /**
     * Spinner position 0 counts as no question chosen; all three checks run before returning.
     */
    public boolean forgottenForm(EditText emailEditText, EditText securityAnswerEditText, Spinner securityQuestion) {
        boolean ret = true;

        String email = getText(emailEditText);
        String securityAnswer = getText(securityAnswerEditText);

        markOk(emailEditText, securityAnswerEditText);
        setFocusListener(emailEditText, securityAnswerEditText);
        markOk(securityQuestion);

        if (!this.isEmail(email)) {
            markMissing(emailEditText);
            ret = false;
        }

        if (TextUtils.isEmpty(securityAnswer)) {
            markMissing(securityAnswerEditText);
            ret = false;
        }

        if (securityQuestion.getSelectedItemPosition() == 0) {
            markMissing(securityQuestion);
            ret = false;
        }

        return ret;
    }

    /**
     * Same spinner and answer rules as forgottenForm, without the email.
     */
    public boolean registrationFormStepThree(
            EditText securityAnswerEditText,
            Spinner securityQuestion) {

        boolean ret = true;

        String securityAnswer = getText(securityAnswerEditText);

        markOk(securityAnswerEditText);
        setFocusListener(securityAnswerEditText);
        markOk(securityQuestion);

        if (securityQuestion.getSelectedItemPosition() == 0) {
            markMissing(securityQuestion);
            ret = false;
        }

        if(TextUtils.isEmpty(securityAnswer)) {
            markMissing(securityAnswerEditText);
            ret = false;
        }

        return ret;
    }

    /**
     * Only the spinner is checked; the answer field is reset to ok and given the focus listener,
     * but its text may be empty.
     */
    public boolean registrationFormStepThreeForUpdate(
            EditText securityAnswerEditText,
            Spinner securityQuestion) {

        boolean ret = true;

        markOk(securityAnswerEditText);
        setFocusListener(securityAnswerEditText);
        markOk(securityQuestion);

        if (securityQuestion.getSelectedItemPosition() == 0) {
            markMissing(securityQuestion);
            ret = false;
        }

        return ret;
    }
}
