/*
 * Shows a dialog with a number picker of the two languages offered for the session's country,
 * Switzerland (French, German) or Belgium (French, Dutch), and preselects the stored language. The
 * country comes from the in-memory SessionHandler code, falling back to a stored preference. On
 * Done, the chosen code is written both to the SessionHandler field and to the LANGUAGE_CODE
 * preference, and the optional language button shows its name.
 */
package com.qualavo.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.qualavo.R;
import com.qualavo.app.SessionHandler;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.model.Tag;
import com.qualavo.utils.LocaleHelper;

/**
 * Fragment that allows the user to choose the language.
 * Only displayed for Belgium and Switzerland.
 * 
 *
 */
public class LanguageFragment extends DialogFragment {
    SessionHandler mSessionHandler;
    // Keep track of the selected value for the case the user goes back
    // without selecting anything
    int selected = 0;

    Button languageButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.label_language);

        // Get the layout inflater
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_strings,
                null);

        mSessionHandler = QualaVoApplication.getInstance().getSessionHandler();

        final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.stringPicker);

        String country = mSessionHandler.countryCode;

        // An empty or null in-memory code falls back to the preference; if that is also null, the
        // dialog is built with only its title, with no picker view and no buttons.
        if (TextUtils.isEmpty(country)) {
            country = mSessionHandler.getStringPreference(Tag.countryCode.name());

        }

        if (country != null) {
            // Get list of languages
            String arr[] = getLanguages(country);
            // Copied into a final local so the Done listener can choose between German and Dutch
            // for index 1.
            final String listCountry = country;

            numberPicker.setMinValue(0);
            numberPicker.setMaxValue(arr.length - 1);

            String code = mSessionHandler.getStringPreference(SessionHandler.LANGUAGE_CODE);

            // French maps to index 0, and German or Dutch to index 1, matching the order
            // getLanguages builds; any other stored code keeps selected at its current value.
            if (code != null) {
                if (code.equalsIgnoreCase(Tag.fr.name())) {
                    selected = 0;
                } else if (code.equalsIgnoreCase(Tag.de.name()) || code.equalsIgnoreCase(Tag.nl.name())) {
                    selected = 1;
                }
            }

            numberPicker.setValue(selected);

            numberPicker.setDisplayedValues(arr);

            // Set the layout for the dialog
            builder.setView(view)
            // Add action buttons
            .setPositiveButton(R.string.btn_done, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    int selectedId = numberPicker.getValue();

                    // Index 1 gives "nl" for country "be" and "de" for "ch"; for any other country
                    // index 1 leaves this null, and that null is what gets stored.
                    String languageCode = null;
                    selected = selectedId;

                    switch (selectedId) {
                    case 0:
                        languageCode = Tag.fr.name();
                        break;

                    case 1:
                        // German or Dutch depending on the country the list was made for
                        if (listCountry.equalsIgnoreCase(Tag.ch.name())) {
                            languageCode = Tag.de.name();
                        } else if (listCountry.equalsIgnoreCase(Tag.be.name())) {
                            languageCode = Tag.nl.name();
                        }
                        break;
                    default:
                        break;
                    }

                    selected = selectedId;

                    // The in-memory code and the persisted preference are updated together, so the
                    // next opening of the dialog preselects this choice.
                    mSessionHandler.languageCode = languageCode;

                    QualaVoApplication.getInstance().getSessionHandler()
                            .saveStringPreference(SessionHandler.LANGUAGE_CODE, languageCode);

                    if(languageButton != null){
                        languageButton.setText(LocaleHelper.getLanguageName(getActivity(),
                                languageCode));
                    }
                }
            }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    LanguageFragment.this.getDialog().cancel();
                }
            });
        }
        return builder.create();
    }
    
    /**
     * Get localized list of languages available for Belgium 
     * and Switzerland
     */
    String[] getLanguages(String country) {

        // The country comparison ignores case; a code other than ch or be yields this empty array.
        String[] ret = {};

        // French is first in both lists, so index 0 always means French, which the Done listener
        // relies on.
        final String[] switzerlandLangs = { getString(R.string.french), getString(R.string.german) };
        final String[] belgiumLangs = { getString(R.string.french), getString(R.string.dutch) };

        if (country.equalsIgnoreCase(Tag.ch.name())) {
            ret = switzerlandLangs;
        } else if (country.equalsIgnoreCase(Tag.be.name())) {
            ret = belgiumLangs;
        }

        return ret;
    }

    public Button getLanguageButton() {
        return languageButton;
    }

    public void setLanguageButton(Button languageButton) {
        this.languageButton = languageButton;
    }
    
}
