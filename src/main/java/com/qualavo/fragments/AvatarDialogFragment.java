package com.qualavo.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.qualavo.R;
import com.qualavo.activities.Localizer;

/**
 * 
 * Avatar dialog to pick the image from the Camera or from the Gallery
 *
 */
public class AvatarDialogFragment extends DialogFragment {
    
    /**
     * Listener that allows to communicate with the Activity
     */
    public interface AvatarDialogListener {
        public void onDialogTakePictureClick();
        public void onDialogSelectPictureClick();
    }

    private AvatarDialogListener mListener;

    /**
     * mListener is set only here, so the item clicks below rely on the fragment being attached to
     * an activity that implements AvatarDialogListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the AvatarDialogListener so we can send events to the host
            mListener = (AvatarDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AvatarDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(getActivity() != null) {
        Localizer.trackScreen(getActivity().getApplication(), "Avatar Dialog");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        builder.setTitle(R.string.title_dialog_avatar)
               .setItems(R.array.change_avatar_array, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       // Item 0 takes a picture and every other index, not just 1, selects one, so
                       // the order of change_avatar_array must match.
                       if (which == 0) {
                           mListener.onDialogTakePictureClick();
                       } else {
                           mListener.onDialogSelectPictureClick();
                       }
                   }
               });
        
        
        return builder.create();
    }

}
