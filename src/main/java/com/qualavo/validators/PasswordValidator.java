package com.qualavo.validators;

import android.text.TextUtils;

/**
 * A password has at least six characters.
 */
public class PasswordValidator {

    public boolean validate(String password) {
        return password != null && password.length() >= 6;
    }

    /**
     * On update an empty password keeps the current one, so only a new password is checked.
     */
    public boolean validateForUpdate(String password) {
        return TextUtils.isEmpty(password) || validate(password);
    }
}
