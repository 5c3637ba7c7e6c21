/*
 * Collects a motivation and a story from the user. The session, API client and token are read once
 * in onCreate, before the views are built. The picture button uploads the session bitmap as a
 * secondary image. Next shares both texts and, on success, hides the keyboard and asks the host
 * QualaVoActivity to show the final fragment. Cancel starts QualaVoActivity. The avatar is loaded
 * from the user's image URL with Picasso, or replaced later from the session bitmap by showAvatar.
 */
package com.qualavo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.qualavo.R;
import com.qualavo.activities.Localizer;
import com.qualavo.activities.QualaVoActivity;
import com.qualavo.api.CallbackReason;
import com.qualavo.api.XLSApi;
import com.qualavo.api.XLSApiImpl;
import com.qualavo.app.AppHelper;
import com.qualavo.app.SessionHandler;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.model.User;

public class ShareYourStoryFragment extends Fragment {

	EditText mMotivationsEditText;
	EditText mStoryEditText;
	ImageView mAvatarImageView;
	XLSApi mXLSApi;
	SessionHandler mSessionHandler;
	String mToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSessionHandler = QualaVoApplication.getInstance().getSessionHandler();
		mXLSApi = XLSApiImpl.getInstance(getActivity());
		// The token may be null. Both server actions check it before calling the API.
		mToken = mSessionHandler.getStringPreference(SessionHandler.TOKEN_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_share_your_story, container, false);
		if (getActivity() != null) {
			Localizer.trackScreen(getActivity().getApplication(), "Share-your-story");
		}

		mMotivationsEditText = (EditText) rootView.findViewById(R.id.motivationEditText);
		mStoryEditText = (EditText) rootView.findViewById(R.id.storyEditText);
		Button postPictureButton = (Button) rootView.findViewById(R.id.postPictureButton);
		postPictureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Both a bitmap and a token are needed. If the token is missing, the user still
				// sees the "take a picture first" alert.
				if (mSessionHandler.mBitmap != null && mToken != null) {
					mXLSApi.uploadSecondaryImage(mToken, mSessionHandler.mBitmap, new CallbackReason() {
						@Override
						public void run(boolean success, String reason) {
							// The callback may not run on the UI thread, so the alert is posted to
							// it. A failed upload, or one that ends after the user left, shows nothing.
							if (success && getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AppHelper.alert(getActivity(), null, getResources().getString(R.string.picture_uploaded));
									}
								});
							}
						}
					});
				} else {
					AppHelper.alert(getActivity(), null, getResources().getString(R.string.take_a_picture_first));
				}
			}
		});

		Button shareYourStoryNextButton = (Button) rootView.findViewById(R.id.shareYourStoryNextButton);
		shareYourStoryNextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				String motivation = mMotivationsEditText.getText().toString();
				String story = mStoryEditText.getText().toString();
				// TextUtils.isEmpty checks only for null or zero length, so text made only of
				// spaces passes.
				if (!TextUtils.isEmpty(motivation) && !TextUtils.isEmpty(story)) {
					// With no token, Next does nothing and shows no message.
					if (mToken != null) {
						mXLSApi.shareStory(mToken, motivation, story, new CallbackReason() {
							@Override
							public void run(boolean success, String reason) {
								// A failed share shows nothing, and the reason string is ignored.
								if (success) {
									if (getActivity() != null) {
										// The keyboard is hidden from the focused view before
										// switching fragments. With no focused view, this step is
										// skipped.
										InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
										View focusedView = getActivity().getCurrentFocus();
										if (focusedView != null) {
											inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
										}
										// The host must be an QualaVoActivity, or this cast
										// throws.
										QualaVoActivity activity = (QualaVoActivity) getActivity();
										activity.goToShareYourStoryFinalFragment();
									}
								}
							}
						});
					}
				} else {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), R.string.toast_motivation_story, Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		Button shareYourStoryCancelButton = (Button) rootView.findViewById(R.id.shareYourStoryCancelButton);
		shareYourStoryCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (getActivity() != null) {
					// Cancel starts QualaVoActivity rather than popping this fragment.
					Intent i = new Intent(getActivity(), QualaVoActivity.class);
					startActivity(i);
				}
			}
		});

		mAvatarImageView = (ImageView) rootView.findViewById(R.id.avatarImageView);
		User authenticatedUser = mSessionHandler.authenticatedUser;
		// The stored relative image path is appended to a fixed host. The t parameter, set to the
		// current time, makes each URL distinct, and skipMemoryCache stops Picasso from reusing a
		// cached copy, so a new picture shows. The placeholder is shown while the image loads.
		if (authenticatedUser.image != null && !TextUtils.isEmpty(authenticatedUser.image.imageUrl)) {
			Picasso.with(getActivity())
					.load("http://media.example" + authenticatedUser.image.imageUrl + "?t=" + System.currentTimeMillis())
					.placeholder(R.drawable.ic_default_avatar).skipMemoryCache().into(mAvatarImageView);
		}
		return rootView;
	}

	/**
	 * Depends on onCreateView having already run, because it uses mAvatarImageView without a null
	 * check. Without a session bitmap, the current image stays.
	 */
	public void showAvatar() {
		if (mSessionHandler.mBitmap != null) {
			mAvatarImageView.setImageBitmap(mSessionHandler.mBitmap);
		}
	}
}
