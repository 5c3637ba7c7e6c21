/*
 * Abstract base that declares email and password checks for subclasses and supplies helpers that
 * flag form views: error marking swaps in error backgrounds (and an error text colour for edit
 * texts), ok marking restores the normal backgrounds, and a focus listener resets an edit text's
 * background when focus changes.
 */
package com.qualavo.validators;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.qualavo.R;

public abstract class GeneralValidator {

    abstract public boolean isEmail(String email) ;

    abstract public boolean isPassword(String password);

    void markMissing(EditText... editTexts) {
        for (EditText editText : editTexts) {
            editText.setBackgroundResource(R.drawable.bkg_edittext_error);
            editText.setTextColor(editText.getResources().getColor(R.color.text_error));
        }
    }

    void markMissing(Spinner... spinners) {
        for (Spinner spinner : spinners) {
            spinner.setBackgroundResource(R.drawable.error_spinner_button);
        }
    }

    void setFocusListener(final EditText... editTexts) {
        for (final EditText editText : editTexts) {
            View.OnFocusChangeListener focChangeListener = editText.getOnFocusChangeListener();
            // Only added when the field has no listener yet, so repeated validation calls do not
            // replace it, and a field that already carries another listener gets no reset.
            if (focChangeListener == null) {
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // hasFocus is not checked, so both gaining and losing focus clear the
                        // error background.
                        editText.setBackgroundResource(R.drawable.bkg_edit_text);
                    }
                });
            }
        }
    }

    void markOk(EditText... editTexts) {
        for (EditText editText : editTexts) {
            editText.setBackgroundResource(R.drawable.bkg_edit_text);
        }
    }

    void markOk(Spinner... spinners) {
        for (Spinner spinner : spinners) {
            spinner.setBackgroundResource(R.drawable.spinner_button);
        }
    }

    String getText(EditText editText) {
        return editText.getText().toString();
    }
}
