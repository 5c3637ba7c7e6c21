/*
 * Lets the user review a starting weight and height in metric or imperial units, computes a BMI
 * from them and, from the result screen, submits a new starting and target weight. onCreateView
 * copies the authenticated user's values into the shared SessionHandler (init), shows them in the
 * chosen units and runs calculateBMI once. It then wires the arrows to open a picker dialog that
 * matches the checked unit radio button. Each dialog's Done stores weight in kilograms or height
 * in centimeters back into the session, updates the label and calls the host's calculateBMI again.
 * calculateBMI swaps a BMIFragment into the result container, and that fragment shows the category
 * and sends the start request. The nested static fragments reach the session, API and views only
 * through static fields that onCreateView assigns, so they depend on that method having run first.
 */
package com.qualavo.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.qualavo.R;
import com.qualavo.activities.Localizer;
import com.qualavo.activities.QualaVoActivity;
import com.qualavo.api.CallbackReason;
import com.qualavo.api.XLSApi;
import com.qualavo.api.XLSApiImpl;
import com.qualavo.app.AppHelper;
import com.qualavo.app.SessionHandler;
import com.qualavo.app.QualaVoApplication;

public class BMIStartOverFragment extends Fragment {
    /**
     * Unit radio buttons are static so setRadioClickListener's listeners and the picker flow share
     * one set per process; they are reassigned each time onCreateView inflates a new layout.
     */
    private static RadioButton sKilogramsRadioButton;
    private static RadioButton sStonePoundsRadioButton;
    private static RadioButton sCentimetersRadioButton;
    private static RadioButton sFeetInchesRadioButton;

    /**
     * Only per-instance field; getRootView hands it to calculateBMI, so calculateBMI needs
     * onCreateView to have run and stored it.
     */
    private View rootView;

    /**
     * Summary row for the current weight: the Edit link hides it and a weight dialog's Done makes
     * it visible again.
     */
    private static View sWeightView;
    private static TextView sWeightTextView;

    /**
     * Assigned in onCreateView, but no code in this class reads it afterwards.
     */
    private static View sSelectWeightView;

    /**
     * Height counterpart of sWeightView, hidden by the height Edit link and shown again by the
     * centimeters or feet/inches dialog.
     */
    private static View sHeightView;
    private static TextView sHeightTextView;

    private static View sSelectHeightView;

    /**
     * Assigned in onCreateView, but no code in this class reads it afterwards.
     */
    private static View sYourTargetWeightView;

    /**
     * Tapping these arrows opens the weight or height picker that matches the currently checked
     * unit radio button.
     */
    private static ImageView sCurrentWeightArrow;
    private static ImageView sCurrentHeightArrow;

    /**
     * Shared session state: weightStart is held in kilograms and height in centimeters whatever
     * units are displayed, and the *MeasurementPreference fields record only the display choice.
     */
    private static SessionHandler sSessionHandler;
    /**
     * Static so that BMIFragment, a static nested class with no outer instance, can send the start
     * request.
     */
    private static XLSApi mXLSApi;

    public BMIStartOverFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_bmi_startover, container, false);

        // getActivity() can be null when the fragment is detached; the screen is tracked only
        // while it is attached.
        if (getActivity() != null) {
            Localizer.trackScreen(getActivity().getApplication(), "BMI-start-over");
        }

        // These singletons must be fetched before init() and before any dialog or BMIFragment
        // reads the static fields.
        sSessionHandler = QualaVoApplication.getInstance().getSessionHandler();
        mXLSApi = XLSApiImpl.getInstance(getActivity());

        sWeightView = rootView.findViewById(R.id.weightView);
        sWeightTextView = (TextView) rootView.findViewById(R.id.weightTextView);
        sSelectWeightView = rootView.findViewById(R.id.selectWeightView);

        sHeightView = rootView.findViewById(R.id.heightView);
        sHeightTextView = (TextView) rootView.findViewById(R.id.heightTextView);
        sSelectHeightView = rootView.findViewById(R.id.selectHeightView);

        sYourTargetWeightView = rootView.findViewById(R.id.yourTargetWeightView);

        sCurrentWeightArrow = (ImageView) rootView.findViewById(R.id.currentWeightArrow);
        sCurrentHeightArrow = (ImageView) rootView.findViewById(R.id.currentHeightArrow);

        // init must come first: it fills weightStart and height in the session, and calculateBMI
        // reads them, showing a toast instead of a result if either is still missing.
        init();
        calculateBMI();

        // The arrow handlers pass rootView because showWeightPicker and showHeightPicker look the
        // radio buttons up from the view they receive.
        sCurrentWeightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWeightPicker(rootView);
            }
        });

        sCurrentHeightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHeightPicker(rootView);
            }
        });

        // Each radio button gets a measurement key that its click handler uses to choose the
        // preference to store and how to reformat the shown value.
        sKilogramsRadioButton = (RadioButton) rootView.findViewById(R.id.kilogramsRadioButton);
        setRadioClickListener(getActivity(), sKilogramsRadioButton, "metricWeight");

        sStonePoundsRadioButton = (RadioButton) rootView.findViewById(R.id.stonePoundsRadioButton);
        setRadioClickListener(getActivity(), sStonePoundsRadioButton, "englishWeight");

        sCentimetersRadioButton = (RadioButton) rootView.findViewById(R.id.centimetersRadioButton);
        setRadioClickListener(getActivity(), sCentimetersRadioButton, "metricHeight");

        sFeetInchesRadioButton = (RadioButton) rootView.findViewById(R.id.feetInchesRadioButton);
        setRadioClickListener(getActivity(), sFeetInchesRadioButton, "englishHeight");

        TextView editCurrentWeightTextView = (TextView) rootView.findViewById(R.id.editCurrentWeightTextView);
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the existing paint flags and adds an underline so
        // the text reads as a link.
        editCurrentWeightTextView.setPaintFlags(editCurrentWeightTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        editCurrentWeightTextView.setText("Edit >");
        // Hides the weight summary only; the picker opens from the arrow, and the summary comes
        // back when a weight dialog's Done is pressed.
        editCurrentWeightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sWeightView.setVisibility(View.GONE);
            }
        });

        TextView editCurrentHeightTextView = (TextView) rootView.findViewById(R.id.editCurrentHeightTextView);
        editCurrentHeightTextView.setPaintFlags(editCurrentHeightTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        editCurrentHeightTextView.setText("Edit >");
        editCurrentHeightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sHeightView.setVisibility(View.GONE);
            }
        });

        // The comparison ignores case, so "METRIC" shows kilograms, while null or any other value
        // falls through to stones and pounds. This overwrites whatever label init set and also
        // checks the matching radio button.
        if ( (null != sSessionHandler.weightMeasurementPreference) && (sSessionHandler.weightMeasurementPreference.equalsIgnoreCase("metric")) ) {
            if (null != sSessionHandler.weightStart) {
                int kilos = sSessionHandler.weightStart.intValue();
                sWeightTextView.setText(String.format(getResources().getString(R.string.label_num_kilograms), kilos));
            }

            sKilogramsRadioButton.setChecked(true);
        } else {
            if (null != sSessionHandler.weightStart) {
                // convertToEnglish returns the stones in index 0 and the leftover pounds in index
                // 1, which are formatted into the two labels.
                Integer[] w = AppHelper.convertToEnglish(sSessionHandler.weightStart);
                sWeightTextView.setText(String.format(getResources().getString(R.string.label_num_stones), w[0]) +
                        ", " + String.format(getResources().getString(R.string.label_num_pounds), w[1]));
            }

            sStonePoundsRadioButton.setChecked(true);
        }

        // Same rule for height: only a case-insensitive "metric" shows centimeters, and anything
        // else, null included, shows feet and inches.
        if ( (null != sSessionHandler.heightMeasurementPreference) && (sSessionHandler.heightMeasurementPreference.equalsIgnoreCase("metric")) ) {
            if (null != sSessionHandler.height) {
                // intValue truncates, so a stored 177.8 cm is displayed as 177.
                int height = sSessionHandler.height.intValue();
                sHeightTextView.setText(String.format(getResources().getString(R.string.label_num_centimeters), height));
            }

            sCentimetersRadioButton.setChecked(true);
        } else {
            if (null != sSessionHandler.height) {
                Integer[] h = AppHelper.convertHeightToEnglish(sSessionHandler.height);
                sHeightTextView.setText(String.format(getResources().getString(R.string.label_num_feet), h[0]) +
                        ", " + String.format(getResources().getString(R.string.label_num_inches), h[1]));
            }

            sFeetInchesRadioButton.setChecked(true);
        }

        return rootView;
    }

    /**
     * Copies the authenticated user's start weight, height and unit preferences into the session
     * so calculateBMI and the dialogs work from them; with no authenticated user the session keeps
     * whatever it already held.
     */
    void init() {
        // load height and weight values from the currently authenticated user

        if (null != sSessionHandler.authenticatedUser) {
            sSessionHandler.weightStart = sSessionHandler.authenticatedUser.getStartWeight();
            sSessionHandler.weightMeasurementPreference = sSessionHandler.authenticatedUser.weightMeasurementPreference;
            // The user's height is held as text and parsed here. A null value or a non-numeric
            // value leaves no height, so calculateBMI asks for one.
            try {
                sSessionHandler.height = Double.parseDouble(sSessionHandler.authenticatedUser.height);
            } catch (NullPointerException | NumberFormatException e) {
                sSessionHandler.height = null;
            }
            sSessionHandler.heightMeasurementPreference = sSessionHandler.authenticatedUser.heightMeasurementPreference;

            // Matching here is exact and case-sensitive, unlike the equalsIgnoreCase checks in
            // onCreateView, which run afterwards and set both labels again.
            if ("metric".equals(sSessionHandler.weightMeasurementPreference)) {
                if (null != sSessionHandler.weightStart) {
                    int kilos = sSessionHandler.weightStart.intValue();
                    sWeightTextView.setText(String.format(getResources().getString(R.string.label_num_kilograms), kilos));
                }
            } else if ("english".equals(sSessionHandler.weightMeasurementPreference)) {
                if (null != sSessionHandler.weightStart) {
                    Integer[] w = AppHelper.convertToEnglish(sSessionHandler.weightStart);
                    sWeightTextView.setText(String.format(getResources().getString(R.string.label_num_stones), w[0]) +
                            ", " + String.format(getResources().getString(R.string.label_num_pounds), w[1]));
                }
            } else if ("metric".equals(sSessionHandler.heightMeasurementPreference)) {
                if (null != sSessionHandler.height) {
                    int height = sSessionHandler.height.intValue();
                    sHeightTextView.setText(String.format(getResources().getString(R.string.label_num_centimeters), height));
                }
            } else if ("english".equals(sSessionHandler.heightMeasurementPreference)) {
                if (null != sSessionHandler.height) {
                    Integer[] h = AppHelper.convertHeightToEnglish(sSessionHandler.height);
                    sHeightTextView.setText(String.format(getResources().getString(R.string.label_num_feet), h[0]) +
                            ", " + String.format(getResources().getString(R.string.label_num_inches), h[1]));
                }
            }
        }
    }

    /**
     * Computes the BMI from the session's kilograms and centimeters, stores it and a target weight
     * in the session, and shows the result in a child BMIFragment. It is called from onCreateView
     * and from each picker dialog's Done handler.
     */
    public void calculateBMI() {
        View view = getRootView();

        // Both values must be present and positive. A null height, for example from unparseable
        // user text, or a zero weight shows the missing-value toast and leaves the previous result
        // in place.
        if ((null != sSessionHandler.weightStart) && (null != sSessionHandler.height) ) {
            if ((sSessionHandler.weightStart > 0) && (sSessionHandler.height > 0)) {
                // Only the AppHelper result is used here; this method applies no unit conversion
                // because the session already holds metric values.
                double bmi = AppHelper.getBmi(sSessionHandler.weightStart, sSessionHandler.height);
                sSessionHandler.bmi = bmi;
                // The target weight is kept in the session, where BMIFragment reads it back when
                // it builds its view.
                sSessionHandler.weightTarget = AppHelper.getTargetWeightInKilos(12, sSessionHandler.weightStart,
                        sSessionHandler.height);

                // replace swaps out any earlier BMIFragment in the container, so repeated
                // calculations show one result rather than stacking them. The id is read from the
                // container view itself and equals R.id.currentWeightContainer.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(view.findViewById(R.id.currentWeightContainer).getId(), BMIFragment.newInstance(bmi), "BMIFragment")
                        .commit();
            } else {
                Toast.makeText(getActivity(), R.string.label_missing_height_weight, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.label_missing_height_weight, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Installs a click handler that records a unit preference and redisplays the stored value in
     * that unit without changing the stored kilograms or centimeters. The measurement key must be
     * one of the four strings used in onCreateView; any other key makes the click do nothing.
     */
    void setRadioClickListener(final Context ctx, RadioButton radioButton, final String measurement) {
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keys are compared ignoring case; ctx is captured in the listener so the label
                // format strings can be loaded when the click arrives.
                if (measurement.equalsIgnoreCase("metricWeight")) {

                    sSessionHandler.weightMeasurementPreference = "metric";

                    if (null != sSessionHandler.weightStart) {
                        int kilos = sSessionHandler.weightStart.intValue();
                        sWeightTextView.setText(String.format(ctx.getResources().getString(R.string.label_num_kilograms), kilos));
                    }
                } else if (measurement.equalsIgnoreCase("englishWeight")) {

                    sSessionHandler.weightMeasurementPreference = "english";

                    if (null != sSessionHandler.weightStart) {
                        // Only the display changes: for example, a stored 70.0 kg is shown as
                        // stones and pounds via convertToEnglish while weightStart stays 70.0.
                        Integer[] w = AppHelper.convertToEnglish(sSessionHandler.weightStart);
                        sWeightTextView.setText(String.format(ctx.getResources().getString(R.string.label_num_stones), w[0]) +
                                ", " + String.format(ctx.getResources().getString(R.string.label_num_pounds), w[1]));
                    }
                } else if (measurement.equalsIgnoreCase("metricHeight")) {

                    sSessionHandler.heightMeasurementPreference = "metric";

                    if (null != sSessionHandler.height) {
                        int height = sSessionHandler.height.intValue();
                        sHeightTextView.setText(String.format(ctx.getResources().getString(R.string.label_num_centimeters), height));
                    }
                } else if (measurement.equalsIgnoreCase("englishHeight")) {

                    sSessionHandler.heightMeasurementPreference = "english";

                    if (null != sSessionHandler.height) {
                        Integer[] h = AppHelper.convertHeightToEnglish(sSessionHandler.height);
                        sHeightTextView.setText(String.format(ctx.getResources().getString(R.string.label_num_feet), h[0]) +
                                ", " + String.format(ctx.getResources().getString(R.string.label_num_inches), h[1]));
                    }
                }
            }
        });
    }

    /**
     * Opens the kilograms or the stones/pounds dialog, depending on which weight radio button in
     * the given view is checked, and first records the matching preference in the session.
     */
    public void showWeightPicker(View view) {
        RadioButton kilogramsRadioButton = (RadioButton) view.findViewById(R.id.kilogramsRadioButton);
        RadioButton stonePoundsRadioButton = (RadioButton) view.findViewById(R.id.stonePoundsRadioButton);

        // Two separate checks rather than if/else: each checked button opens its own dialog, and
        // if neither is checked nothing opens.
        if (kilogramsRadioButton.isChecked()) {
            sSessionHandler.weightMeasurementPreference = "metric";
            DialogFragment kilogramsFragment = new KilogramsFragment();
            kilogramsFragment.show(getActivity().getSupportFragmentManager(), "kilogramsFragment");
        }

        if (stonePoundsRadioButton.isChecked()) {
            sSessionHandler.weightMeasurementPreference = "english";
            DialogFragment stonesPoundsFragment = new StonesPoundsFragment();
            stonesPoundsFragment.show(getActivity().getSupportFragmentManager(), "stonesPoundsFragment");
        }
    }

    /**
     * Dialog that picks a whole number of kilograms and writes it to the session as the starting
     * weight.
     */
    public static class KilogramsFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Unlike the other dialogs, the title and the Cancel label here are literal strings
            // rather than resources.
            builder.setTitle("Kilograms");

            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_kilograms, null);

            // The range is 40 to 150 kg, starting at the session weight or at 75 kg when none is
            // stored.
            final NumberPicker  numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
            numberPicker.setMaxValue(150);
            numberPicker.setMinValue(40);

            if (null != sSessionHandler.weightStart) {
                // intValue truncates a fractional weight, so 82.7 kg starts the picker at 82.
                numberPicker.setValue(sSessionHandler.weightStart.intValue());
            } else {
                numberPicker.setValue(75);
            }

            numberPicker.setWrapSelectorWheel(true);

            builder.setView(view)
                   .setPositiveButton(R.string.btn_done, new DialogInterface.OnClickListener() {
                       // On Done the choice is stored both as the integer kilograms field and as
                       // weightStart, which calculateBMI reads. The summary row is then shown
                       // again and its label updated before the BMI is recalculated.
                       public void onClick(DialogInterface dialog, int id) {
                            int kilograms = numberPicker.getValue();
                            sSessionHandler.kilograms = kilograms;
                            sSessionHandler.weightStart = (double) kilograms;

                           sWeightView.setVisibility(View.VISIBLE);

                           sWeightTextView.setText(String.format(getActivity().getResources().getString(R.string.label_num_kilograms), kilograms));

                           // The host is found by the tag "BMIStartOverFragment", so it must have
                           // been added under exactly that tag; findFragmentByTag returns null
                           // otherwise.
                           BMIStartOverFragment bmiStartOverFragment = (BMIStartOverFragment) getActivity().getSupportFragmentManager().findFragmentByTag("BMIStartOverFragment");
                           bmiStartOverFragment.calculateBMI();
                       }
                   })
                   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           // Cancel changes no session values and does not restore a summary row
                           // hidden by the Edit link.
                           KilogramsFragment.this.getDialog().cancel();
                       }
                   });

            return builder.create();
        }
    }


    /**
     * Dialog that picks stones and pounds and converts the pair to kilograms for the session's
     * starting weight.
     */
    public static class StonesPoundsFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("Stones/Pounds");

            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_stones_pounds, null);

            // Stones range from 6 to 23, with 11 as the default when the session holds no stones
            // value.
            final NumberPicker  stonesNumberPicker = (NumberPicker) view.findViewById(R.id.stonesNumberPicker);
            stonesNumberPicker.setMaxValue(23);
            stonesNumberPicker.setMinValue(6);

            // Seeds the stones and pounds fields from the current kilogram weight so the pickers
            // start at that weight. If there is no weight, or the conversion returns null, values
            // left from an earlier choice are used instead.
            if (null != sSessionHandler.weightStart) {
                Integer[] sp = AppHelper.convertToEnglish(sSessionHandler.weightStart);
                if (null != sp) {
                    sSessionHandler.stones = sp[0];
                    sSessionHandler.pounds = sp[1];
                }
            }

            if (null != sSessionHandler.stones) {
                stonesNumberPicker.setValue(sSessionHandler.stones);
            } else {
                stonesNumberPicker.setValue(11);
            }

            final NumberPicker poundsNumberPicker = (NumberPicker) view.findViewById(R.id.poundsNumberPicker);
            // The pounds picker runs from 0 to 14 and defaults to 0.
            poundsNumberPicker.setMaxValue(14);
            poundsNumberPicker.setMinValue(0);

            if (null != sSessionHandler.pounds) {
                poundsNumberPicker.setValue(sSessionHandler.pounds);
            } else {
                poundsNumberPicker.setValue(0);
            }

            builder.setView(view)
                   .setPositiveButton(R.string.btn_done, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                            int stones = stonesNumberPicker.getValue();
                            sSessionHandler.stones = stones;

                            int pounds = poundsNumberPicker.getValue();
                            sSessionHandler.pounds = pounds;

                            // Converts at 14 pounds per stone and 2.2 pounds per kilogram, for
                            // example 11 st 3 lb gives 157 / 2.2, about 71.36 kg. The label still
                            // shows the stones and pounds exactly as picked.
                            sSessionHandler.weightStart = (double) (stones * 14 + pounds) / 2.2;

                           sWeightView.setVisibility(View.VISIBLE);

                           Resources resources = getActivity().getResources();
                           String s = String.format(resources.getString(R.string.label_num_stones), stones);
                           String p = String.format(resources.getString(R.string.label_num_pounds), pounds);

                           sWeightTextView.setText(s + ", " + p);

                           // Same tag-based lookup of the host as the kilograms dialog; the BMI is
                           // recalculated from the converted weight.
                           BMIStartOverFragment bmiStartOverFragment = (BMIStartOverFragment) getActivity().getSupportFragmentManager().findFragmentByTag("BMIStartOverFragment");
                           bmiStartOverFragment.calculateBMI();
                       }
                   })
                   .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           // Leaves the session unchanged; only the dialog closes.
                           StonesPoundsFragment.this.getDialog().cancel();
                       }
                   });

            return builder.create();
        }
    }

    /**
     * Height counterpart of showWeightPicker: records the preference matching the checked height
     * radio button and opens the centimeters or feet/inches dialog.
     */
    public void showHeightPicker(View view) {
        RadioButton centimetersRadioButton = (RadioButton) view.findViewById(R.id.centimetersRadioButton);
        RadioButton feetInchesRadioButton = (RadioButton) view.findViewById(R.id.feetInchesRadioButton);

        if (centimetersRadioButton.isChecked()) {
            sSessionHandler.heightMeasurementPreference = "metric";
            DialogFragment centimetersFragment = new CentimetersFragment();
            centimetersFragment.show(getActivity().getSupportFragmentManager(), "centimetersFragment");
        }

        if (feetInchesRadioButton.isChecked()) {
            sSessionHandler.heightMeasurementPreference = "english";
            DialogFragment feetInchesFragment = new FeetInchesFragment();
            feetInchesFragment.show(getActivity().getSupportFragmentManager(), "feetInchesFragment");
        }
    }

    /**
     * Dialog that picks a whole number of centimeters and stores it as the session height.
     */
    public static class CentimetersFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("Centimeters");

            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_centimeters, null);

            // The range is 140 to 220 cm, starting at the stored height truncated to an int, or at
            // 170 cm when there is none.
            final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
            numberPicker.setMaxValue(220);
            numberPicker.setMinValue(140);

            if (null != sSessionHandler.height) {
                numberPicker.setValue(sSessionHandler.height.intValue());
            } else {
                numberPicker.setValue(170);
            }

            numberPicker.setWrapSelectorWheel(true);

            builder.setView(view)
                    .setPositiveButton(R.string.btn_done, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The value is stored as the integer centimeters field and as the
                            // double height that calculateBMI uses, then the height row is shown
                            // again and the BMI recomputed.
                            int centimeters = numberPicker.getValue();
                            sSessionHandler.centimeters = centimeters;
                            sSessionHandler.height = (double) centimeters;

                            sHeightView.setVisibility(View.VISIBLE);

                            sHeightTextView.setText(String.format(getActivity().getResources().getString(R.string.label_num_centimeters), centimeters));

                            BMIStartOverFragment bmiStartOverFragment = (BMIStartOverFragment) getActivity().getSupportFragmentManager().findFragmentByTag("BMIStartOverFragment");
                            bmiStartOverFragment.calculateBMI();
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
     * Dialog that picks feet and inches and converts them to centimeters for the session height.
     */
    public static class FeetInchesFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("Feet/Inches");

            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_feet_inches, null);

            // Feet range from 4 to 7, with 5 as the default when the session holds no feet value.
            final NumberPicker  feetNumberPicker = (NumberPicker) view.findViewById(R.id.feetNumberPicker);
            feetNumberPicker.setMaxValue(7);
            feetNumberPicker.setMinValue(4);

            // Seeds the feet and inches fields from the stored centimeters; a null conversion
            // leaves values from an earlier choice in place.
            if (null != sSessionHandler.height) {
                Integer[] fi = AppHelper.convertHeightToEnglish(sSessionHandler.height);
                if (null != fi) {
                    sSessionHandler.feet = fi[0];
                    sSessionHandler.inches = fi[1];
                }
            }

            if (null != sSessionHandler.feet) {
                feetNumberPicker.setValue(sSessionHandler.feet);
            } else {
                feetNumberPicker.setValue(5);
            }

            // Inches run from 0 to 11, so one step past 11 is the next whole foot; the default is
            // 0.
            final NumberPicker inchesNumberPicker = (NumberPicker) view.findViewById(R.id.inchesNumberPicker);
            inchesNumberPicker.setMaxValue(11);
            inchesNumberPicker.setMinValue(0);

            if (null != sSessionHandler.inches) {
                inchesNumberPicker.setValue(sSessionHandler.inches);
            } else {
                inchesNumberPicker.setValue(0);
            }

            builder.setView(view)
                    .setPositiveButton(R.string.btn_done, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int feet = feetNumberPicker.getValue();
                            sSessionHandler.feet = feet;

                            int inches = inchesNumberPicker.getValue();
                            sSessionHandler.inches = inches;

                            // Converts at 12 inches per foot and 2.54 cm per inch, for example 5
                            // ft 10 in gives 70 × 2.54 = 177.8 cm.
                            sSessionHandler.height = (feet * 12 + inches) * 2.54;

                            sHeightView.setVisibility(View.VISIBLE);

                            Resources resources = getActivity().getResources();
                            String f = String.format(resources.getString(R.string.label_num_feet), feet);
                            String i = String.format(resources.getString(R.string.label_num_inches), inches);

                            sHeightTextView.setText(f + ", " + i);

                            // Recalculates through the host found by tag, as the other dialogs do.
                            BMIStartOverFragment bmiStartOverFragment = (BMIStartOverFragment) getActivity().getSupportFragmentManager().findFragmentByTag("BMIStartOverFragment");
                            bmiStartOverFragment.calculateBMI();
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
     * Result panel that shows one BMI value with its category, and either a start-over action or a
     * food-plan button depending on that category.
     */
    public static class BMIFragment extends Fragment {
        private static final String ARG_BMI = "bmi";

        /**
         * The BMI travels in the argument bundle rather than a field, so the value is still there
         * when the framework recreates the fragment with its no-argument constructor.
         */
        public static BMIFragment newInstance(double bmi) {
            BMIFragment fragment = new BMIFragment();
            Bundle args = new Bundle();
            args.putDouble(ARG_BMI, bmi);
            fragment.setArguments(args);
            return fragment;
        }

        public BMIFragment() {
            //empty constructor
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_bmi_startover_calculate, container, false);

            // get returns an Object that is cast to Double and unboxed; the key must be present,
            // as newInstance guarantees.
            double bmi = (Double) getArguments().get(ARG_BMI);

            TextView bmiTextView = (TextView) rootView.findViewById(R.id.bmiTextView);
            // Two decimals are shown, for example 24.6913 is displayed as "24.69".
            bmiTextView.setText(String.format("%.2f" , bmi));
            TextView bmiCategoryTextView = (TextView) rootView.findViewById(R.id.bmiCategoryTextView);
            TextView bmiDescriptionTextView = (TextView) rootView.findViewById(R.id.bmiDescriptionTextView);
            ImageView bmiImageView = (ImageView) rootView.findViewById(R.id.bmiImageView);
            Button bmiCancelButton = (Button) rootView.findViewById(R.id.bmiCancelButton);
            bmiCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel and a successful start both open QualaVoActivity.
                    startActivity(new Intent(getActivity(), QualaVoActivity.class));
                }
            });

            Button bmiFoodPlanBtn = (Button) rootView.findViewById(R.id.bmiFoodPlanBtn);
            Button startOverBtn = (Button) rootView.findViewById(R.id.startOverBtn);

            // The food-plan button stays hidden except in the underweight branch below, which
            // shows it instead of the start-over button.
            bmiFoodPlanBtn.setVisibility(View.GONE);

            AppHelper.lossTargetPerWeekKilos(12, sSessionHandler.weightStart, sSessionHandler.weightTarget);

            // Thresholds are checked from the top down, so each value lands in one band: 30 and
            // above is obese, 25 up to 30 overweight, 18.5 up to 25 healthy, and anything lower
            // underweight. For example 24.99 is healthy while 25.0 is overweight.
            if ( bmi >= 30.0 ) {

                bmiCategoryTextView.setText(R.string.label_obese);
                bmiCategoryTextView.setTextColor(getResources().getColor(R.color.red));
                bmiDescriptionTextView.setText(R.string.label_obese_description);
                bmiImageView.setImageResource(R.drawable.ic_obese);
            } else if ( bmi >= 25.0 ) {

                bmiCategoryTextView.setText(R.string.label_overweight);
                bmiCategoryTextView.setTextColor(getResources().getColor(R.color.orange));
                bmiDescriptionTextView.setText(R.string.label_overweight_description);
                bmiImageView.setImageResource(R.drawable.ic_overweight);
            } else if ( bmi >= 18.5 ) {

                bmiCategoryTextView.setText(R.string.label_healthy);
                bmiCategoryTextView.setTextColor(getResources().getColor(R.color.holo_green_dark));
                bmiDescriptionTextView.setText(R.string.label_healthy_description);
                bmiImageView.setImageResource(R.drawable.ic_healthy);
            } else {

                bmiCategoryTextView.setText(R.string.label_underweight);
                bmiCategoryTextView.setTextColor(getResources().getColor(R.color.red));
                bmiDescriptionTextView.setText(R.string.label_underweight_description);
                bmiImageView.setImageResource(R.drawable.ic_underweight);

                // Only underweight results swap the start-over button for the food-plan button.
                startOverBtn.setVisibility(View.GONE);
                bmiFoodPlanBtn.setVisibility(View.VISIBLE);
            }

            startOverBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Sends the auth token, the display preference, the start weight truncated to
                    // whole kilograms and a freshly computed target weight; the weights are sent
                    // as strings.
                    String token = sSessionHandler.getStringPreference(SessionHandler.TOKEN_KEY);
                    Integer wStart = sSessionHandler.weightStart.intValue();
                    // The target is recomputed from the current session values rather than taken
                    // from the value calculateBMI stored.
                    Double wTarget = AppHelper.getTargetWeightInKilos(12, sSessionHandler.weightStart,
                            sSessionHandler.height);
                    String weightPreference = sSessionHandler.weightMeasurementPreference;

                    mXLSApi.start(token, weightPreference, wStart.toString(), wTarget.toString(), new CallbackReason() {
                        @Override
                        public void run(boolean success, String reason) {
                            // On failure an alert appears only when the reason is non-empty; a
                            // failure with an empty or null reason shows nothing.
                            if (success) {
                                startActivity(new Intent(getActivity(), QualaVoActivity.class));
                            } else if (!TextUtils.isEmpty(reason)) {
                                // show alert dialog with given reason.
                                AppHelper.alert(getActivity(), null, reason);
                            }
                        }
                    });
                }
            });


            return rootView;
        }
    }

    /**
     * Returns the view inflated in onCreateView, or null before the first inflation.
     */
    public View getRootView() {
        return rootView;
    }
}
