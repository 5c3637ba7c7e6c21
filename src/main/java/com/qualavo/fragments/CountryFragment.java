/*
 * Shows a dialog with a number picker of seven countries and preselects the one whose code is
 * stored in the session preferences. On Done, the picked country code is written both to the
 * SessionHandler field and to its preference, and the session language code is cleared. If a
 * caller set the optional buttons before showing the dialog, they are updated too: the country
 * button gets the country name, and the language button is reset and shown only for Belgium or
 * Switzerland.
 */
package com.qualavo.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.qualavo.R;
import com.qualavo.activities.Localizer;
import com.qualavo.app.SessionHandler;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.model.Tag;
import com.qualavo.utils.LocaleHelper;

/**
 * 
 * Fragment that allows the user to choose the country during registration.
 *
 */
public class CountryFragment extends DialogFragment {
    /**
     * Fetched from the application in onCreateDialog, before any button listener can run, because
     * the Done handler writes through it.
     */
    SessionHandler mSessionHandler;
    // Keep track of the selected value for the case the user goes back
    // without selecting anything
    int selected = 0;

    boolean calledFromSettings = false;

    /**
     * Optional buttons owned by the caller; when they are left null, the Done handler skips
     * updating them.
     */
    Button countryButton;
    Button languageButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (getActivity() != null) {
            Localizer.trackScreen(getActivity().getApplication(), "Select-country");
        }

        builder.setTitle(R.string.label_country);

        // Get the layout inflater
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_strings,
                null);

        mSessionHandler = QualaVoApplication.getInstance().getSessionHandler();

        // Number picker that shows the lists of countries
        final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.stringPicker);

        // The order here defines the picker index (0 = gb through 6 = tr); the preselection chain
        // below and the switch in the Done listener must keep the same order.
        String[] arr = { getString(R.string.great_britain), getString(R.string.norway),
                getString(R.string.sweden), getString(R.string.greece), getString(R.string.belgium),
                getString(R.string.switzerland), getString(R.string.turkey)};

        // A stored code that matches none of the seven leaves selected at its current value, 0 on
        // first creation, so the picker starts on the first entry; e.g. a stored "CH" matches
        // case-insensitively and gives index 5.
        String code = mSessionHandler.getStringPreference(SessionHandler.COUNTRY_CODE);

        if (code != null) {
            if (code.equalsIgnoreCase(Tag.gb.name())) {
                selected = 0;
            } else if (code.equalsIgnoreCase(Tag.no.name())) {
                selected = 1;
            } else if (code.equalsIgnoreCase(Tag.sv.name())) {
                selected = 2;
            } else if (code.equalsIgnoreCase(Tag.gr.name())) {
                selected = 3;
            } else if (code.equalsIgnoreCase(Tag.be.name())) {
                selected = 4;
            } else if (code.equalsIgnoreCase(Tag.ch.name())) {
                selected = 5;
            } else if (code.equalsIgnoreCase(Tag.tr.name())) {
                selected = 6;
            }
        }

        // The range 0 to arr.length - 1 (0..6) is set before setValue, since NumberPicker keeps
        // its value within its current range.
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(arr.length - 1);
        numberPicker.setValue(selected);

        numberPicker.setDisplayedValues(arr);

        // Set the layout for the dialog
        builder.setView(view)
        // Add action buttons
        .setPositiveButton(R.string.btn_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                int selectedId = numberPicker.getValue();

                // Falls back to gb for an index outside 0..6, which the default case leaves
                // untouched.
                String countryCode = Tag.gb.name();
                
                selected = selectedId;
                
                switch (selectedId) {
                case 0:
                    countryCode = Tag.gb.name();
                    break;

                case 1:
                    countryCode = Tag.no.name();
                    break;

                case 2:
                    countryCode = Tag.sv.name();
                    break;

                case 3:
                    countryCode = Tag.gr.name();
                    break;

                case 4:
                    countryCode = Tag.be.name();
                    break;

                case 5:
                    countryCode = Tag.ch.name();
                    break;

                case 6:
                    countryCode = Tag.tr.name();
                    break;

                default:
                    break;
                }
                
                // Kept in memory on the SessionHandler and persisted under COUNTRY_CODE, which is
                // the key the next opening of this dialog reads to preselect.
                mSessionHandler.countryCode = countryCode;

                QualaVoApplication.getInstance().getSessionHandler()
                        .saveStringPreference(SessionHandler.COUNTRY_CODE, countryCode);

                // Since only Belgium and Switzerland have more than one language
                // the Language tab has to be hidden by default
                mSessionHandler.languageCode = null;
                
                // The button is hidden and its text reset first, then shown again only for index 4
                // (be) or 5 (ch); e.g. picking Norway leaves it hidden with the generic prompt.
                if(languageButton != null){
                    languageButton.setVisibility(View.GONE);
                    languageButton.setText(R.string.choose_language);
                    // Show the language button only when the countries chosen are Belgium or
                    // Switzerland
                    if (selectedId == 4 || selectedId == 5) {
                        languageButton.setVisibility(View.VISIBLE);
                    }
                }
                
                // Update the country button, if one was set, with the name of the
                // selected country
                if(countryButton != null){
                    // Text comes from LocaleHelper.getCountryName for the chosen code, e.g. "ch"
                    // after index 5 is picked.
                    countryButton.setText(LocaleHelper.getCountryName(getActivity(), countryCode));
                }
            }
        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel only closes the dialog; no preference or button changes, and selected
                // keeps its last confirmed value.
                CountryFragment.this.getDialog().cancel();
            }
        });
        return builder.create();
    }

    public Button getCountryButton() {
        return countryButton;
    }

    public void setCountryButton(Button countryButton) {
        this.countryButton = countryButton;
    }

    public boolean isCalledFromSettings() {
        return calledFromSettings;
    }

    public void setCalledFromSettings(boolean calledFromSettings) {
        this.calledFromSettings = calledFromSettings;
    }

    public Button getLanguageButton() {
        return languageButton;
    }

    public void setLanguageButton(Button languageButton) {
        this.languageButton = languageButton;
    }

}
