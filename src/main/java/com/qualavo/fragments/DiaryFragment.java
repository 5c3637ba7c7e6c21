/*
 * Shows the diary as up to twelve week sections. It requests the diary entries from the server
 * with the token stored in the session, and on a successful callback it counts the non-empty week
 * lists held in the SessionHandler. initWeeks then hides every week layout, shows the first
 * weekCount of them and places a WeekFragment, tagged "WeekFragment" plus its index, in each of
 * the twelve layouts. If the shared entries are missing, it asks the activity to reopen the diary,
 * up to five times in a row, keeping the retry counter in the SessionHandler.
 */
package com.qualavo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qualavo.R;
import com.qualavo.activities.Localizer;
import com.qualavo.activities.QualaVoActivity;
import com.qualavo.api.Callback;
import com.qualavo.api.XLSApi;
import com.qualavo.api.XLSApiImpl;
import com.qualavo.app.SessionHandler;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.model.Diary;
import com.qualavo.model.Tag;

import java.util.List;

public class DiaryFragment extends Fragment {
    
    
    /**
     * Read once in onCreate, so a token changed later in the preferences is only picked up when
     * the fragment is created again.
     */
    String token;
    XLSApi xlsApi;
    SessionHandler mSessionHandler;

    
    /**
     * Set of objects on the layout that will contain the week 
     * questions
     */
    LinearLayout weekLayout[] = new LinearLayout[12];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSessionHandler = QualaVoApplication.getInstance().getSessionHandler();
        xlsApi = XLSApiImpl.getInstance(getActivity().getApplicationContext());
        token = mSessionHandler.getStringPreference(SessionHandler.TOKEN_KEY);

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diary, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        if (getActivity() != null) {
            Localizer.trackScreen(getActivity().getApplication(), "Diary-screen");
        }
        
        // init needs the inflated view, since it looks up the week layouts through getView().
        init();
    }
     
    private void init(){
        // Set the layout objects that will contain the week questions.
        weekLayout[0] = (LinearLayout) getView().findViewById(
                R.id.diaryWeek1Layout);
        weekLayout[1] = (LinearLayout) getView().findViewById(
                R.id.diaryWeek2Layout);
        weekLayout[2] = (LinearLayout) getView().findViewById(
                R.id.diaryWeek3Layout);
        weekLayout[3] = (LinearLayout) getView().findViewById(
                R.id.diaryWeek4Layout);
        weekLayout[4] = (LinearLayout) getView().findViewById(
                R.id.diaryWeek5Layout);
        weekLayout[5] = (LinearLayout) getView().findViewById(
                R.id.diaryWeek6Layout);
        weekLayout[6] = (LinearLayout) getView().findViewById(
                R.id.diaryWeek7Layout);
        weekLayout[7] = (LinearLayout) getView().findViewById(
                R.id.diaryWeek8Layout);
        weekLayout[8] = (LinearLayout) getView().findViewById(
                R.id.diaryWeek9Layout);
        weekLayout[9] = (LinearLayout) getView().findViewById(
                R.id.diaryWeek10Layout);
        weekLayout[10] = (LinearLayout) getView().findViewById(
                R.id.diaryWeek11Layout);
        weekLayout[11] = (LinearLayout) getView().findViewById(
                R.id.diaryWeek12Layout);

        // Requests the diary entries from the server
        xlsApi.getDiaryEntries(token, new Callback() {
            @Override
            public void run(boolean success) {
                // Count the weeks that have diary entries and show them, while there is a view
                if (getActivity() != null && getView() != null) {
                    // On failure the screen is left as it was, with nothing hidden or shown.
                    if (success) {
                        // The callback only carries a success flag; the entries are read from the
                        // SessionHandler's diaryEntries.
                        List<List<Diary>> entriesWeekList = mSessionHandler.diaryEntries;

                        // Only non-empty week lists are counted, wherever they sit; e.g. lists of
                        // sizes 3, 0, 2 give a count of 2, so layouts 0 and 1 are shown.
                        int weekCount = 0;
                        for (List<Diary> diaries : entriesWeekList) {
                            if (!diaries.isEmpty()) {
                                weekCount = weekCount + 1;
                            }

                        }
                        initWeeks(weekCount);
                    }
                }
            }
        });

     }


    public void initWeeks(int weekCount) {
        // Every layout is hidden first, so a smaller weekCount on a later load does not leave
        // earlier weeks visible.
        hideAllWeeks();
        // Load the questions for each week and display them in the layout
        // accordingly.
        if (mSessionHandler.diaryEntries == null) {
            // Allows up to five reloads in a row. The counter lives in the SessionHandler, so it
            // survives this fragment being replaced; e.g. at counts 0 to 4 a reload is requested,
            // and at 5 only the error toast is shown.
            if(mSessionHandler.diaryLoadRetries < 5){
                mSessionHandler.diaryLoadRetries++;
                Toast.makeText(getActivity(), "There was an issue with the network. Trying to reload the diary..", Toast.LENGTH_LONG).show();
                ((QualaVoActivity)getActivity()).goToDiaryFragment(null);
            }else{
                Toast.makeText(getActivity(),"Could not load diary. Please check you connection or communicate with the support team",Toast.LENGTH_LONG).show();
            }
        } else {
            // Reset the counter of retries
            mSessionHandler.diaryLoadRetries = 0;
            // All twelve layouts get a WeekFragment, including those left hidden; only i <
            // weekCount becomes visible, e.g. weekCount 3 shows layouts 0 to 2, holding weeks 1 to
            // 3.
            for (int i = 0; i < 12; i++) {
                LinearLayout layout = weekLayout[i];
    
                if (i < weekCount) {
                    layout.setVisibility(View.VISIBLE);
                }
    
                WeekFragment wf = new WeekFragment();
    
                // Pass in the week number.
                Bundle bundle = new Bundle();
                // Week numbers are 1-based, while the layout index is 0-based.
                bundle.putInt(Tag.week.name(), i + 1);
                wf.setArguments(bundle);
    
                // hideAllWeekContainers finds these fragments again by the tag "WeekFragment" + i,
                // so the two must match.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(layout.getId(), wf, "WeekFragment" + i).commit();
                getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
                getView().findViewById(R.id.contentViewGroup).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Make all of our layouts gone to reset the layout.
     */
    void hideAllWeeks() {
        for (LinearLayout layout : weekLayout) {
            layout.setVisibility(View.GONE);
        }
    }
    
    public void hideAllWeekContainers() {
        for (int i = 0; i < weekLayout.length; i++) {
            // The lookup relies on initWeeks having committed a fragment under its tag for every
            // index 0..11.
            WeekFragment weekFragment = (WeekFragment)
            getActivity().
            getSupportFragmentManager().
            findFragmentByTag(
                    "WeekFragment" + i);
            weekFragment.hideWeekContainer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        
        // init also runs here, so on first display the entries are requested twice, once from
        // onViewCreated and once from onStart, and again each time the fragment restarts.
        init();
    }

}
