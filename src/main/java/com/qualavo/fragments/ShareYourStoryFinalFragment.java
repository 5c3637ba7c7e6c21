/*
 * Thank-you screen shown after a story is shared. It greets the user by first name and shows the
 * avatar bitmap held in the session, if one exists. One button starts LetsGetToKnowYouActivity
 * with the startOver flag set to true, and the other opens a fixed web page through an ACTION_VIEW
 * intent.
 */
package com.qualavo.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavo.R;
import com.qualavo.activities.LetsGetToKnowYouActivity;
import com.qualavo.activities.Localizer;
import com.qualavo.app.SessionHandler;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.model.Tag;

public class ShareYourStoryFinalFragment extends Fragment {

	Button shareFinalKeepGoingButton, shareFinalTakeMeThereButton;
	TextView shareFinalThanksTextView;
	SessionHandler mSessionHandler;
	LinearLayout progressFinalGeneralLayout;
	ImageView mAvatarImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_share_your_story_final, container, false);
		if (getActivity() != null) {
			Localizer.trackScreen(getActivity().getApplication(), "Share-your-story-final");
		}
		// The session handler must already hold authenticatedUser, because its first name is read
		// below with no null check.
		mSessionHandler = QualaVoApplication.getInstance().getSessionHandler();

		progressFinalGeneralLayout = (LinearLayout) rootView.findViewById(R.id.progressFinalGeneralLayout);
		shareFinalKeepGoingButton = (Button) rootView.findViewById(R.id.shareFinalKeepGoingButton);
		shareFinalTakeMeThereButton = (Button) rootView.findViewById(R.id.shareFinalTakeMeThereButton);
		shareFinalThanksTextView = (TextView) rootView.findViewById(R.id.shareFinalThanksTextView);

		// The greeting is concatenated in code, so the word "Thanks" is not localized from a
		// string resource.
		shareFinalThanksTextView.setText("Thanks " + mSessionHandler.authenticatedUser.firstname);

		shareFinalKeepGoingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), LetsGetToKnowYouActivity.class);
				Bundle b = new Bundle();
				// The flag travels in the intent extras under the name of Tag.startOver.
				b.putBoolean(Tag.startOver.name(), true);
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		shareFinalTakeMeThereButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Uri uri = Uri.parse("http://www.brand-site.example/healthy-eating-tips/diets-for-weight-loss/");
				// ACTION_VIEW lets the system choose an app for the URI; startActivity throws
				// ActivityNotFoundException if no app can handle it.
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
		mAvatarImageView = (ImageView) rootView.findViewById(R.id.avatarImageView);
		// Without a session bitmap, the image view keeps whatever the layout sets.
		if (mSessionHandler.mBitmap != null) {
			mAvatarImageView.setImageBitmap(mSessionHandler.mBitmap);
		}
		return rootView;
	}
}
