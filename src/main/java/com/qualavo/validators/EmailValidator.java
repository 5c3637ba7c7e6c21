package com.qualavo.validators;

import android.util.Patterns;

public class EmailValidator {

    /**
     * Null or empty text is not an email.
     */
    public boolean validate(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
