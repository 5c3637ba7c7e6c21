/*
 * Shows the final progress summary for the signed-in user. It compares start and current weight,
 * picks one of three outcomes, and fills the header, background graphic and three weight rows to
 * match. onCreateView inflates the layout, binds every view and wires the two buttons, and only
 * then calls init, which reads the session's authenticatedUser and writes into those views.
 * getWeekChallengeResult decides the outcome from whole-number weights, and init then derives the
 * amount gained or lost. The learn-more button hands off to the host activity, while keep-going
 * starts a new activity flagged to start over.
 */
package com.qualavo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavo.R;
import com.qualavo.activities.LetsGetToKnowYouActivity;
import com.qualavo.activities.Localizer;
import com.qualavo.activities.QualaVoActivity;
import com.qualavo.app.AppHelper;
import com.qualavo.app.SessionHandler;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.model.Tag;

public class ProgressFinalFragment extends Fragment {

	TextView progressCurrentWeightUnitTextView;
	TextView progressCurrentWeightTextView;
	TextView progressTargetWeightUnitTextView;
	TextView progressTargetWeightTextView;
	TextView progressStartWeightUnitTextView;
	TextView progressStartWeightTextView;
	Button progressFinalKeepGoingButton;
	TextView progressFinalKeepGoingLabel;
	TextView progressFinalYouLostLabel;
	LinearLayout progressFinalGeneralLayout;
	LinearLayout progressFinalGraph;
	TextView progressFinalHeaderUser;
	TextView progressFinalHeader;
	Button progressFinalLearnMoreButton;
	LinearLayout progressFinalLearnMoreLayout;
	private int dietResult;
	/**
	 * Outcome codes returned by getWeekChallengeResult and switched on in init: the weight went
	 * up, stayed the same whole number, or went down.
	 */
	public static final int FAIL=0;
	public static final int NO_LOSS=1;
	public static final int SUCCESS=2;
	SessionHandler sessionHandler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Taken before init, which reads authenticatedUser from it without a null check, so a
		// signed-in user must already be in the session when this view is built.
		this.sessionHandler = QualaVoApplication.getInstance()
				.getSessionHandler();
		View rootView = inflater.inflate(R.layout.fragment_progress_final,
				container, false);
		// Screen tracking is skipped when the fragment is detached, since the Application is
		// reached through the activity.
		if (getActivity() != null)
			Localizer.trackScreen(getActivity().getApplication(), "Progress-final");

		progressFinalHeaderUser =  (TextView) rootView.findViewById(R.id.progressFinalHeaderUser);
		progressFinalHeader =  (TextView) rootView.findViewById(R.id.progressFinalHeader);
		progressFinalGraph = (LinearLayout) rootView.findViewById(R.id.progressFinalGraph);
		progressFinalLearnMoreLayout = (LinearLayout) rootView.findViewById(R.id.progressFinalLearnMoreLayout);
		progressFinalKeepGoingLabel = (TextView) rootView.findViewById(R.id.progressFinalKeepGoingLabel);
		progressFinalYouLostLabel = (TextView) rootView.findViewById(R.id.progressFinalYouLostLabel);
		progressStartWeightTextView = (TextView) rootView
				.findViewById(R.id.progressStartWeightTextView2);
		progressStartWeightUnitTextView = (TextView) rootView
				.findViewById(R.id.progressStartWeightUnitTextView);
		progressCurrentWeightTextView = (TextView) rootView
				.findViewById(R.id.progressCurrentWeightTextView);
		progressCurrentWeightUnitTextView = (TextView) rootView
				.findViewById(R.id.progressCurrentWeightUnitTextView);
		progressTargetWeightTextView = (TextView) rootView
				.findViewById(R.id.progressTargetWeightTextView);
		progressTargetWeightUnitTextView = (TextView) rootView
				.findViewById(R.id.progressTargetWeightUnitTextView);
		progressFinalKeepGoingButton = (Button) rootView.findViewById(R.id.progressFinalKeepGoingButton);
		progressFinalGeneralLayout = (LinearLayout) rootView.findViewById(R.id.progressFinalGeneralLayout);
		progressFinalLearnMoreButton = (Button) rootView.findViewById(R.id.progressFinalLearnMoreButton);
		progressFinalLearnMoreButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				// The host activity must be an QualaVoActivity, or this cast throws
				// ClassCastException on click.
				QualaVoActivity activity = (QualaVoActivity) getActivity();
				activity.goToShareYourStoryFragment();
				
			}
		});
		
		progressFinalKeepGoingButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ProgressFinalFragment.this.getActivity(),LetsGetToKnowYouActivity.class);
                Bundle b = new Bundle();
                // The start-over flag is a boolean extra keyed by the enum constant's name, so the
                // receiving activity must read the same key to see it.
                b.putBoolean(Tag.startOver.name(), true);
                intent.putExtras(b);
                startActivity(intent);
			}
		});
		
		// init must run after every findViewById above, because it writes text and backgrounds
		// into those fields.
		init();
		
		return rootView;
		
	}
	
	void init(){
		
		// Both weights are cast to int, which truncates toward zero, so 89.9 becomes 89. Every
		// comparison and displayed number below uses these whole values, while targetLoss keeps
		// the target's fraction: start 90 and target 79.5 give targetLoss 10.5.
		int weightCurrent = (int) sessionHandler.authenticatedUser.getCurrentWeight();
		int weightStart = (int) sessionHandler.authenticatedUser.getStartWeight();
		double weightTarget = sessionHandler.authenticatedUser.getTargetWeight();
		double targetLoss = weightStart-weightTarget; 
		
		String name=sessionHandler.authenticatedUser.firstname;
		// Stays 0 for NO_LOSS, so that case shows zero lost. The other two cases set it to a
		// positive difference.
		int weightChange=0;
		int result=getWeekChallengeResult(weightStart, weightCurrent);
		switch (result) {
        case FAIL: 
        	// The gain is kept as a positive number: start 80 and current 83 give 3 under the "You
        	// gained" label.
        	weightChange = weightCurrent - weightStart;
        	progressFinalGraph.setBackgroundResource(R.drawable.ic_progress_final_fail);
			progressFinalHeaderUser.setText("Help is at hand!");
			progressFinalHeader.setText("You 've gained a little weight. That's okay, we 've plenty of tips that can help.");
			progressFinalYouLostLabel.setText("You gained");
        	break;
        case NO_LOSS:
        	progressFinalGraph.setBackgroundResource(R.drawable.ic_progress_final_noloss);
			progressFinalHeaderUser.setText(name+", You 've made 12 weeks!");
			progressFinalHeader.setText("Keep going - you can do it!");
			progressFinalYouLostLabel.setText("You lost");
        	break;
        case SUCCESS: 
        	weightChange = weightStart - weightCurrent;
			progressFinalGraph.setBackgroundResource(R.drawable.ic_progress_final_success);
			progressFinalYouLostLabel.setText("You lost");
			// The headers are banded by how far the loss falls short of targetLoss. With start 90
			// and target 80 (targetLoss 10), a loss of 2 or less is "Getting there", 3 to 8 is
			// "Good job", 9 or 10 is "You made it", and 11 or more is "You're amazing".
			if (weightChange <= targetLoss-8) {
				progressFinalHeaderUser.setText("Getting there "+name+"!");
				progressFinalHeader.setText("You 've made a great start. After 12 weeks you lost..");
			} else if (weightChange <= targetLoss-2) {	
				progressFinalHeaderUser.setText("Good job "+name+"!");
				progressFinalHeader.setText("You 're almost there. After 12 weeks you lost..");
			} else if (weightChange <= targetLoss) {	
				progressFinalHeaderUser.setText("You made it "+name+"!");
				progressFinalHeader.setText("You 've reached you goal!");
				// Only the two goal-reached bands reveal the learn-more layout and prefix the
				// keep-going button text with "YES! ".
				progressFinalLearnMoreLayout.setVisibility(View.VISIBLE);	
				String btnLbl = "YES! " + getResources().getString(R.string.btn_keep_going);
				progressFinalKeepGoingButton.setText(btnLbl);
			} else {
				progressFinalHeaderUser.setText(name +", "+ "You 're amazing!");
				progressFinalHeader.setText("You 've not just hit your target - you 've bettered it! After just 12 weeks");
				progressFinalLearnMoreLayout.setVisibility(View.VISIBLE);
				String btnLbl = "YES! " + getResources().getString(R.string.btn_keep_going);
				progressFinalKeepGoingButton.setText(btnLbl);
			}
        	break;      	
		}
		
		// Any weightMeasurementPreference other than "english" (ignoring case), or none, is shown
		// in kg.
		String weightMeasurement = sessionHandler.authenticatedUser.weightMeasurementPreference;
		if ("english".equalsIgnoreCase(weightMeasurement)) {
			// convertToEnglish returns a pair read here as stones at index 0 and pounds at index
			// 1, each formatted into its own label.
			Integer[] st = AppHelper.convertToEnglish(weightStart);
			progressStartWeightTextView.setText(String.format(getResources().getString(R.string.label_num_stones), st[0]));
			progressStartWeightUnitTextView.setText(String.format(getResources().getString(R.string.label_num_pounds), st[1]));
			// The middle row shows weightChange, the amount gained or lost. The last row shows
			// weightCurrent.
			Integer[] cu = AppHelper.convertToEnglish(weightChange);
			progressCurrentWeightTextView.setText(String.format(getResources().getString(R.string.label_num_stones), cu[0]));
			progressCurrentWeightUnitTextView.setText(String.format(getResources().getString(R.string.label_num_pounds), cu[1]));
			Integer[] ta = AppHelper.convertToEnglish(weightCurrent);
			progressTargetWeightTextView.setText(String.format(getResources().getString(R.string.label_num_stones), ta[0]));
			progressTargetWeightUnitTextView.setText(String.format(getResources().getString(R.string.label_num_pounds), ta[1]));
		} else {
			// The kg branch prints the truncated whole numbers as they are, with no rounding step.
			progressStartWeightTextView.setText(weightStart+"");
			progressStartWeightUnitTextView.setText(R.string.label_kgs);
			progressCurrentWeightTextView.setText(weightChange+"");
			progressCurrentWeightUnitTextView.setText(R.string.label_kgs);
			progressTargetWeightTextView.setText(weightCurrent+"");
			progressTargetWeightUnitTextView.setText(R.string.label_kgs);
		}
		
	}
		 
	
  /**
   * Takes Integer parameters, so the equality test compares intValue() results. Using == on two
   * Integer objects would compare references and could miss equal weights outside the boxed-value
   * cache range. The < comparison unboxes, so a null argument would throw NullPointerException.
   */
  int getWeekChallengeResult(Integer weightStart, Integer weightCurrent) {

		int ret;	
		if (weightStart.intValue()==weightCurrent.intValue()) {
			ret=NO_LOSS;
		} else if (weightStart < weightCurrent) {
			ret= FAIL;
		}else{
			ret= SUCCESS;
		}
		
		return ret;

  }
}
