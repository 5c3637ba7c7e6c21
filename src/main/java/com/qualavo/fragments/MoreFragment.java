/*
 * Inflates the More screen, records a screen view and keeps references to its about and settings
 * views, which the getters hand out. The public static flag once, when true, makes the settings
 * item get clicked the next time this fragment resumes.
 */
package com.qualavo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qualavo.R;
import com.qualavo.activities.Localizer;
import com.qualavo.app.SessionHandler;
import com.qualavo.app.QualaVoApplication;

/**
 * 
 * Fragment that shows information about the application And other functionalities
 * 
 */
public class MoreFragment extends Fragment {
    /**
     * Static, so it is shared by all instances; onResume consumes it by clicking the settings item
     * and setting it back to false, so one request triggers one click.
     */
    public static Boolean once = false;
    SessionHandler sessionHandler;
    
    LinearLayout aboutContainer;
    ImageView aboutArrow;

    LinearLayout settingsContainer;
    ImageView settingsArrow;
    FrameLayout settingsFragment;
    RelativeLayout moreSettingsItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sessionHandler = QualaVoApplication.getInstance().getSessionHandler();

        View rootView = inflater.inflate(R.layout.fragment_more, container, false);

        if (getActivity() != null) {
            Localizer.trackScreen(getActivity().getApplication(), "More-screen");
        }

        // Views are looked up here, so the getters return null until onCreateView has run.
        moreSettingsItem = (RelativeLayout) rootView.findViewById(R.id.moreSettingsItem);
        
        aboutContainer = (LinearLayout) rootView.findViewById(R.id.moreAboutContainer);
        aboutArrow = (ImageView) rootView.findViewById(R.id.moreAboutArrowImageView);
        settingsContainer = (LinearLayout) rootView.findViewById(R.id.moreSettingsContainer);

        settingsArrow = (ImageView) rootView.findViewById(R.id.moreSettingsArrowImageView);
        settingsFragment = (FrameLayout) rootView.findViewById(R.id.moreSettingsContainerFragment);

        return rootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if(once){
            // performClick runs whatever click listener is attached to the settings item;
            // moreSettingsItem is set in onCreateView, which runs before onResume.
            moreSettingsItem.performClick();
            once = false;
        }
    }

    public LinearLayout getAboutContainer() {
        return aboutContainer;
    }

    public ImageView getAboutArrow() {
        return aboutArrow;
    }
    
    public LinearLayout getSettingsContainer() {
        return settingsContainer;
    }

    public ImageView getSettingsArrow() {
        return settingsArrow;
    }

    public FrameLayout getSettingsFragment() {
        return settingsFragment;
    }

}
