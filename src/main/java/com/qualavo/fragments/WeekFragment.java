/*
 * Shows one numbered diary week as a collapsible row: a header with the week label, a week or
 * average-mood icon and the first entry's date, and up to seven day rows beneath it with their
 * dates and mood icons. onViewCreated binds the views, reads the week number from the fragment
 * arguments, picks the header icon through getWeekLeftImg and, when the session holds entries for
 * that week, fills the day rows with showDays. Entries come from the shared SessionHandler, whose
 * diaryEntries list is indexed by week number minus one. Tapping the header calls toggleWeek,
 * which first asks the DiaryFragment to hide every week container; tapping a day stores that entry
 * in the session and opens DailyRecordActivity.
 */
package com.qualavo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualavo.R;
import com.qualavo.activities.DailyRecordActivity;
import com.qualavo.app.AppHelper;
import com.qualavo.app.Constants;
import com.qualavo.app.SessionHandler;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.model.Diary;
import com.qualavo.model.Tag;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeekFragment extends Fragment {

    ImageView diaryWeekImageView;
    LinearLayout mWeekContainer;
    LinearLayout mDiaryWeekItemLayout;
    TextView mDiaryWeekDateTextView;

    SessionHandler mSessionHandler;

    ImageView mRightArrow;
    /**
     * Week number is 1-based and replaced by the value from the arguments in onViewCreated.
     */
    int weekNumber = 1;

    /**
     * Only the exact language code "en" selects the English day-date format in showDays; every
     * other language gets the Nordic format.
     */
    String mLocale;

    /**
     * Arrow shown while the week is collapsed; arrowDown is shown while it is expanded.
     */
    int arrowRight = R.drawable.ic_arrow_right;
    int arrowDown = R.drawable.ic_arrow_down_green;
    /**
     * Index i in the day, date and mood arrays is the same day row. The six spacers sit between
     * consecutive rows, so spacer i-1 separates rows i-1 and i.
     */
    RelativeLayout[] mDaysArrLayout = new RelativeLayout[7];
    LinearLayout[] mSpacerArr = new LinearLayout[6];
    TextView[] mDayDatesArr = new TextView[7];
    ImageView[] mMoodArr = new ImageView[7];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diary_week, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This is non-null here because onCreateView returned the inflated layout.
        if (getView() != null) {

            mLocale = Locale.getDefault().getLanguage();
            TextView weekTextView = (TextView) getView().findViewById(R.id.diaryWeekTextView);
            mSessionHandler = QualaVoApplication.getInstance().getSessionHandler();
            mWeekContainer = (LinearLayout) getView().findViewById(R.id.diaryWeekContainer);
            mDiaryWeekItemLayout = (LinearLayout) getView().findViewById(R.id.diaryWeekItemLayout);
            mDiaryWeekDateTextView = (TextView) getView().findViewById(R.id.diaryWeekDateTextView);
            mRightArrow = (ImageView) getView().findViewById(R.id.diaryWeekArrowImageView);
            diaryWeekImageView = (ImageView) getView().findViewById(R.id.diaryWeekImageView);
            mDaysArrLayout[0] = (RelativeLayout) getView().findViewById(R.id.diaryDay0Layout);
            mDaysArrLayout[1] = (RelativeLayout) getView().findViewById(R.id.diaryDay1Layout);
            mDaysArrLayout[2] = (RelativeLayout) getView().findViewById(R.id.diaryDay2Layout);
            mDaysArrLayout[3] = (RelativeLayout) getView().findViewById(R.id.diaryDay3Layout);
            mDaysArrLayout[4] = (RelativeLayout) getView().findViewById(R.id.diaryDay4Layout);
            mDaysArrLayout[5] = (RelativeLayout) getView().findViewById(R.id.diaryDay5Layout);
            mDaysArrLayout[6] = (RelativeLayout) getView().findViewById(R.id.diaryDay6Layout);
            // These position-based listeners only stay active on rows that showDays does not fill.
            // For each row it shows, setDayOnClickListener replaces the listener.
            mDaysArrLayout[0].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDailyRecordActivity(0);
                }
            });
            mDaysArrLayout[1].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDailyRecordActivity(1);

                }
            });
            mDaysArrLayout[2].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDailyRecordActivity(2);

                }
            });
            mDaysArrLayout[3].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDailyRecordActivity(3);
                }
            });
            mDaysArrLayout[4].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDailyRecordActivity(4);
                }
            });
            mDaysArrLayout[5].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDailyRecordActivity(5);
                }
            });
            mDaysArrLayout[6].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDailyRecordActivity(6);
                }
            });
            mSpacerArr[0] = (LinearLayout) getView().findViewById(R.id.spacer1);
            mSpacerArr[1] = (LinearLayout) getView().findViewById(R.id.spacer2);
            mSpacerArr[2] = (LinearLayout) getView().findViewById(R.id.spacer3);
            mSpacerArr[3] = (LinearLayout) getView().findViewById(R.id.spacer4);
            mSpacerArr[4] = (LinearLayout) getView().findViewById(R.id.spacer5);
            mSpacerArr[5] = (LinearLayout) getView().findViewById(R.id.spacer6);

            mDayDatesArr[0] = (TextView) getView().findViewById(R.id.diaryDay0TextView);
            mDayDatesArr[1] = (TextView) getView().findViewById(R.id.diaryDay1TextView);
            mDayDatesArr[2] = (TextView) getView().findViewById(R.id.diaryDay2TextView);
            mDayDatesArr[3] = (TextView) getView().findViewById(R.id.diaryDay3TextView);
            mDayDatesArr[4] = (TextView) getView().findViewById(R.id.diaryDay4TextView);
            mDayDatesArr[5] = (TextView) getView().findViewById(R.id.diaryDay5TextView);
            mDayDatesArr[6] = (TextView) getView().findViewById(R.id.diaryDay6TextView);
            mMoodArr[0] = (ImageView) getView().findViewById(R.id.diaryDay0ImageView);
            mMoodArr[1] = (ImageView) getView().findViewById(R.id.diaryDay1ImageView);
            mMoodArr[2] = (ImageView) getView().findViewById(R.id.diaryDay2ImageView);
            mMoodArr[3] = (ImageView) getView().findViewById(R.id.diaryDay3ImageView);
            mMoodArr[4] = (ImageView) getView().findViewById(R.id.diaryDay4ImageView);
            mMoodArr[5] = (ImageView) getView().findViewById(R.id.diaryDay5ImageView);
            mMoodArr[6] = (ImageView) getView().findViewById(R.id.diaryDay6ImageView);

            // The arguments are expected to carry the week as an int under Tag.week.name(). getInt
            // yields 0 if the key is absent.
            Bundle bundle = this.getArguments();
            weekNumber = bundle.getInt(Tag.week.name());

            // mSessionHandler must be assigned before this call, because getWeekLeftImg reads the
            // authenticated user and diary entries from it.
            diaryWeekImageView.setImageResource(getWeekLeftImg(weekNumber));
            weekTextView.setText(String.format(getString(R.string.label_week), weekNumber));
            setDiaryWeekItemOnClickListener();

            // The size check keeps get(weekNumber - 1) in range: week 3 needs at least three week
            // lists.
            if (mSessionHandler.diaryEntries != null && weekNumber <= mSessionHandler.diaryEntries.size()) {
                List<Diary> weekEntry = mSessionHandler.diaryEntries.get(weekNumber - 1);
                // The header shows the first entry's raw day string. Because showDays has not run
                // yet, this is the order before any reversal.
                if (!weekEntry.isEmpty()) {
                    String firstDay = weekEntry.get(0).day;
                    mDiaryWeekDateTextView.setText(firstDay);
                }

                showDays();
            }


        }
    }

    /**
     * Resolves the resource name "drawable/ic_week_N" with getIdentifier, which gives 0 if no such
     * drawable exists. For a known user whose current week differs from this week, the result is
     * replaced by the average-mood icon unless calculateMood returns -1.
     */
    int getWeekLeftImg(int weekNumber) {
        String uri = "drawable/ic_week_" + weekNumber;
        int ret = getActivity().getResources().getIdentifier(uri, null, getActivity().getPackageName());
        int moodIcon;
        // Weeks other than the current one show their average mood icon, if any
        if (mSessionHandler.authenticatedUser != null) {
            int currentWeek = mSessionHandler.authenticatedUser.week;
            if (currentWeek != weekNumber) {
                moodIcon = calculateMood();
                if (moodIcon != -1) ret = moodIcon;
            }
        }
        return ret;
    }

    /**
     * Passes the row position and the week number as extras, not a Diary object.
     */
    private void startDailyRecordActivity(int day) {
        Intent intent = new Intent(getActivity(), DailyRecordActivity.class);
        intent.putExtra(Tag.day.name(), day);
        intent.putExtra(Tag.week.name(), weekNumber);
        startActivity(intent);
    }

    public void toggleWeek(){
        DiaryFragment diaryFragment = (DiaryFragment) getActivity().getSupportFragmentManager().findFragmentByTag("DiaryFragment");
        // Visibility is read before hideAllWeekContainers runs, so the toggle follows the state
        // the user saw even if that call collapses this container. An open week goes to the else
        // branch and closes; a closed one opens with the down arrow.
        int visibility = mWeekContainer.getVisibility();

        diaryFragment.hideAllWeekContainers();

        if(visibility == View.GONE){
            mWeekContainer.setVisibility(View.VISIBLE);
            mRightArrow.setImageResource(arrowDown);
        }else{
            mWeekContainer.setVisibility(View.GONE);
            mRightArrow.setImageResource(arrowRight);
        }
    }

    /**
     * Collapses the day rows and restores the right arrow, leaving the rows' contents intact.
     */
    public void hideWeekContainer() {
        mWeekContainer.setVisibility(View.GONE);
        mRightArrow.setImageResource(arrowRight);
    }

    void setDiaryWeekItemOnClickListener(){
        mDiaryWeekItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWeek();
            }
        });
    }

    void hideAllDays(){
        for(int i=0; i<7; i++){
            mDaysArrLayout[i].setVisibility(View.GONE);
            // There is one spacer fewer than days, so this guard keeps i within the six-element
            // spacer array.
            if(i<6)
                mSpacerArr[i].setVisibility(View.GONE);
        }
    }

    /**
     * Shows one row per entry of this week. If the most recent entry is not first, it reverses the
     * list so that entry lands in row 0.
     */
    private void showDays() {

        hideAllDays();

        int j = weekNumber - 1;

        List<Diary> weekEntry = mSessionHandler.diaryEntries.get(j);
        DateFormat format;

        // min starts at now, so only dates after the epoch can win. The smallest now - millis
        // marks the latest date, and a future date gives a negative difference that wins outright.
        long now = System.currentTimeMillis();
        long min = now;
        int pos = 0;

        for(int i=0; i<weekEntry.size();i++){

            Diary entry = weekEntry.get(i);

            if(entry.day != null) {

                // Days are parsed as midnight in the default time zone.
                format = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = format.parse(entry.day);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    long millis = cal.getTimeInMillis();

                    if((now - millis) < min) {
                        min = now - millis;
                        pos = i;
                    }

                }catch(ParseException e){
                    // An unparseable day is left out of the latest-date search but still gets a
                    // row below.
                    Log.e(Constants.LOG_TAG, "Date parse error");
                }
            }

        }

        // Reverse the order when the most recent day is not the first entry
        boolean shouldReverse = (pos > 0);

        // The reversal changes the week list held by the session in place. Later readers therefore
        // see the new order, and a second showDays finds the latest entry at index 0 and does not
        // reverse again.
        if(shouldReverse) Collections.reverse(weekEntry);

        for(int i=0; i<weekEntry.size();i++){

            Diary entry = weekEntry.get(i);

            // Rows whose entry has no mood keep whatever image the layout gives them.
            if(entry.mood != null) setMood(i, entry.mood);

            if(mLocale.equals("en"))
                mDayDatesArr[i].setText(AppHelper.convertToDayDate(getActivity(), entry.day));
            else
                mDayDatesArr[i].setText(AppHelper.convertToNordicDayDate(getActivity(), entry.day));

            mDaysArrLayout[i].setVisibility(View.VISIBLE);
            // The listener captures this entry, so a tap opens the entry actually shown in the row
            // rather than a position.
            setDayOnClickListener(mDaysArrLayout[i], entry);

            // With n visible rows, spacers 0 to n-2 are shown.
            if(i > 0) mSpacerArr[i-1].setVisibility(View.VISIBLE);
        }

    }

    /**
     * Averages the non-null moods of this week, rounds up and maps 1 to 4 onto the selected mood
     * drawables. For example, moods 2, 3 and 3 give 8/3 ≈ 2.67, which becomes 3 and the happy
     * icon.
     */
    Integer calculateMood(){
        Integer moodIcon = -1;

        // -1 means "no mood icon", and getWeekLeftImg then keeps the week-number drawable.
        if(mSessionHandler.diaryEntries == null) return moodIcon;

        int j = weekNumber-1;

        if(j < mSessionHandler.diaryEntries.size()){

            List<Diary> weekEntry = mSessionHandler.diaryEntries.get(j);

            int sum = 0, cnt = 0;
            for(int i=0; i<weekEntry.size();i++){

                Diary entry = weekEntry.get(i);

                if(entry.mood != null) {
                    sum += entry.mood;
                    cnt++;
                }
            }

            // A zero sum, including the case of no moods where cnt is 0, skips the division and
            // returns -1. A rounded average outside 1 to 4 also leaves -1.
            if(sum > 0){
                double d = (double)sum / (double)cnt;
                int number = (int)Math.ceil(d);

                switch(number){
                    case 1:
                        moodIcon = R.drawable.ic_unhappy_selected;
                        break;
                    case 2:
                        moodIcon = R.drawable.ic_neutral_selected;
                        break;
                    case 3:
                        moodIcon = R.drawable.ic_happy_selected;
                        break;
                    case 4:
                        moodIcon = R.drawable.ic_thrilled_selected;
                        break;
                }
            }


        }

        return moodIcon;
    }

    /**
     * Hands the entry over through the session's diaryEntry field and starts DailyRecordActivity
     * without the day and week extras that startDailyRecordActivity adds.
     */
    void setDayOnClickListener(RelativeLayout dayLayout, final Diary entry){
        dayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSessionHandler.diaryEntry = entry;
                startActivity(new Intent(getActivity(), DailyRecordActivity.class));
            }
        });
    }

    /**
     * Mood values outside 1 to 4 leave the row's image unchanged.
     */
    private void setMood(int index, int moodId) {
        switch(moodId){
            case 1:
                mMoodArr[index].setImageResource(R.drawable.ic_mood_one);
                break;
            case 2:
                mMoodArr[index].setImageResource(R.drawable.ic_mood_two);
                break;
            case 3:
                mMoodArr[index].setImageResource(R.drawable.ic_mood_three);
                break;
            case 4:
                mMoodArr[index].setImageResource(R.drawable.ic_mood_four);
                break;
        }

    }

}
