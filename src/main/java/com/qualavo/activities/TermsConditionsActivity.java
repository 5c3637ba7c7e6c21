/*
 * Terms screen that builds a checkbox label with tappable links to the terms and privacy policy,
 * may ask about push notifications through a dialog fragment, and only continues to
 * GetStartedActivity once three checkboxes are ticked. The session handler taken from the
 * application is shared state: the activity reads and writes preferences through it, and the
 * dialog's buttons reach it by casting their host activity, so the dialog works only when hosted
 * by this activity. The newsletter opt-in is hidden unless the device language is English.
 */
package com.qualavo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import com.bugsense.trace.BugSenseHandler;
import com.flurry.android.FlurryAgent;
import com.qualavo.R;
import com.qualavo.api.XLSApi;
import com.qualavo.api.XLSApiImpl;
import com.qualavo.app.AppHelper;
import com.qualavo.app.Constants;
import com.qualavo.app.SessionHandler;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.model.Tag;

import java.util.Locale;

public class TermsConditionsActivity extends ActionBarActivity {

  String mLocale;

  XLSApi mXLSApi;
  SessionHandler mSessionHandler;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_terms_conditions);

    Localizer.trackScreen(getApplication(), "Terms");

    mXLSApi = XLSApiImpl.getInstance(getApplicationContext());

    View actionBarLayout = getLayoutInflater().inflate(
        R.layout.layout_action_bar,
        null);

    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayShowTitleEnabled(false);

    ActionBar.LayoutParams params = new ActionBar.LayoutParams(
        ActionBar.LayoutParams.MATCH_PARENT,
        ActionBar.LayoutParams.MATCH_PARENT,
        Gravity.CENTER);

    actionBar.setCustomView(actionBarLayout, params);
    actionBar.setDisplayShowCustomEnabled(true);

    // Must be set before the dialog check below, and before any dialog button can be pressed,
    // because the dialog fragment reads this field.
    mSessionHandler = QualaVoApplication.getInstance().getSessionHandler();

    // The dialog appears whenever this flag is false, and Cancel stores false, so a user who
    // declined is asked again next time. A dialog restored with a recreated screen is not shown
    // a second time.
    boolean allowPushNotifications = mSessionHandler.getBooleanPreference(SessionHandler.PUSH_NOTIFICATIONS_KEY);

    if (!allowPushNotifications && getSupportFragmentManager().findFragmentByTag("pushNotificationsDialogFragment") == null) {
      DialogFragment dialogFragment = new PushNotificationsDialogFragment();
      dialogFragment.show(getSupportFragmentManager(), "pushNotificationsDialogFragment");
    }

    CheckBox adultCheckbox = (CheckBox) findViewById(R.id.adultCheckbox);

    // Produces text1a, a terms link, "and", a privacy link, then text1b. The privacy anchor is
    // closed below, with a period after it only for some countries.
    StringBuilder stringBuilder = new StringBuilder();

    stringBuilder.append(getString(R.string.terms_text1a));
    stringBuilder.append(" <a href=\"");
    stringBuilder.append(Localizer.getTermsAndConditionsUrl(this));
    stringBuilder.append("\">");
    stringBuilder.append(getString(R.string.terms_title));
    stringBuilder.append("</a> ");
    stringBuilder.append(getString(R.string.text_and));
    stringBuilder.append(" <a href=\"" + Localizer.getPrivacyPolicyUrl(this));
    stringBuilder.append("\">");
    stringBuilder.append(getString(R.string.terms_privacy_policy));

    String countryCode = mSessionHandler.getStringPreference(Tag.countryCode.name());
    mSessionHandler.getStringPreference(Tag.languageCode.name());

    // Country "tr" or "be", in any case such as "TR", closes the link with just a space; any other
    // code, or none stored, adds a period, e.g. "</a>. " for "de".
    if (!TextUtils.isEmpty(countryCode)) {
      if (countryCode.equalsIgnoreCase(Tag.tr.name())) {
        stringBuilder.append("</a> ");
      } else if (countryCode.equalsIgnoreCase(Tag.be.name())) {
        stringBuilder.append("</a> ");
      } else {
        stringBuilder.append("</a>. ");
      }
    } else {
      stringBuilder.append("</a>. ");
    }

    stringBuilder.append(getString(R.string.terms_text1b));

    // fromHtml turns the anchors into link spans, and the link movement method makes them tappable
    // inside the checkbox label.
    adultCheckbox.setText(Html.fromHtml(stringBuilder.toString()));
    adultCheckbox.setMovementMethod(LinkMovementMethod.getInstance());

    CheckBox optinNewsletterCheckBox = (CheckBox) findViewById(R.id.optinNewsletterCheckBox);
    // Language code only, e.g. "en" for an en_US device. Any other language hides the opt-in box.
    mLocale = Locale.getDefault().getLanguage();

    if (!mLocale.equals("en")) {
      optinNewsletterCheckBox.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    mLocale = Locale.getDefault().getLanguage();
  }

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
   * Takes a View, the signature of a click handler. It checks over-18, terms read and
   * use-as-directed in that order; the first unticked box shows its alert and returns with nothing
   * stored. Only when all three are ticked is the newsletter choice kept, the terms flag saved as
   * true and GetStartedActivity started. This activity is not finished, so Back returns here.
   */
  public void agreeWithTermsAndConditions(View view) {
    CheckBox over18CheckBox = (CheckBox) findViewById(R.id.over18CheckBox);

    if (!over18CheckBox.isChecked()) {
      AppHelper.alert(this, null, getString(R.string.alert_over18));
      return;
    }

    CheckBox adultCheckbox = (CheckBox) findViewById(R.id.adultCheckbox);

    if (!adultCheckbox.isChecked()) {
      AppHelper.alert(this, null, getString(R.string.alert_read_terms));
      return;
    }

    CheckBox asDirectedCheckBox = (CheckBox) findViewById(R.id.asDirectedCheckBox);

    if (!asDirectedCheckBox.isChecked()) {
      AppHelper.alert(this, null, getString(R.string.alert_terms_xls));
      return;
    }

    CheckBox optinNewsletterCheckBox = (CheckBox) findViewById(R.id.optinNewsletterCheckBox);

    // Kept as "1" or "0" on a session handler field, not saved as a preference here. A hidden box
    // is still read.
    mSessionHandler.optinNewsletter = optinNewsletterCheckBox.isChecked() ? "1" : "0";

    mSessionHandler.saveBooleanPreference(SessionHandler.TERMS_CONDITIONS_KEY, true);

    startActivity(new Intent(this, GetStartedActivity.class));
  }

  /**
   * Public and static so the system can recreate it with its host. OK saves true, so later
   * creations of the screen skip the dialog; Cancel saves false, so it is shown again.
   */
  public static class PushNotificationsDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

      builder.setMessage(R.string.dialog_would_like_to_push_notifications)
          .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              ((TermsConditionsActivity) getActivity()).mSessionHandler.saveBooleanPreference(SessionHandler.PUSH_NOTIFICATIONS_KEY, true);
            }
          })
          .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              ((TermsConditionsActivity) getActivity()).mSessionHandler.saveBooleanPreference(SessionHandler.PUSH_NOTIFICATIONS_KEY, false);
            }
          });

      // Dismissing without a button, e.g. with Back, saves nothing, so the flag keeps its old
      // value.
      return builder.create();
    }
  }
}
