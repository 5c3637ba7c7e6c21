/*
 * Shows one diary day for editing and sends it back. onCreate picks a Diary object held by the
 * SessionHandler and copies its fields into the form. save copies the form back into that same
 * object and posts it with the stored token. The mood is kept as a number from 1 up, matched to
 * the position of the radio buttons inside the group.
 */
package com.qualavo.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qualavo.R;
import com.qualavo.api.CallbackReason;
import com.qualavo.api.XLSApiImpl;
import com.qualavo.app.AppHelper;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.app.SessionHandler;
import com.qualavo.model.Diary;
import com.qualavo.model.Tag;

/**
 * One diary day: meals, whether the product was taken with each, the mood (1 to 4) and
 * feelings. The day comes from the "week" and "day" extras, or else from the session's
 * diaryEntry.
 */
public class DailyRecordActivity extends AppCompatActivity {

    SessionHandler mSessionHandler;
    Diary mDiary;

    EditText mBreakfastEditText;
    EditText mLunchEditText;
    EditText mDinnerEditText;
    CheckBox mBreakfastProductCheckBox;
    CheckBox mLunchProductCheckBox;
    CheckBox mDinnerProductCheckBox;
    RadioGroup mMoodRadioGroup;
    EditText mFeelingsEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_record);
        Localizer.trackScreen(getApplication(), "Daily-record");

        mSessionHandler = QualaVoApplication.getInstance().getSessionHandler();
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(Tag.week.name())) {
            // The week extra counts from 1, hence the minus one, while the day extra is used
            // directly as a zero-based index. If the day extra is missing, getInt gives 0 and the
            // week's first entry opens. For week 2, day 3 this reads diaryEntries.get(1).get(3).
            mDiary = mSessionHandler.diaryEntries.get(extras.getInt(Tag.week.name()) - 1).get(extras.getInt(Tag.day.name()));
        } else {
            mDiary = mSessionHandler.diaryEntry;
        }

        mBreakfastEditText = (EditText) findViewById(R.id.breakfastEditText);
        mLunchEditText = (EditText) findViewById(R.id.lunchEditText);
        mDinnerEditText = (EditText) findViewById(R.id.dinnerEditText);
        mBreakfastProductCheckBox = (CheckBox) findViewById(R.id.breakfastProductCheckBox);
        mLunchProductCheckBox = (CheckBox) findViewById(R.id.lunchProductCheckBox);
        mDinnerProductCheckBox = (CheckBox) findViewById(R.id.dinnerProductCheckBox);
        mMoodRadioGroup = (RadioGroup) findViewById(R.id.moodRadioGroup);
        mFeelingsEditText = (EditText) findViewById(R.id.feelingsEditText);

        ((TextView) findViewById(R.id.dailyRecordDayTextView)).setText(AppHelper.convertToDayDate(this, mDiary.day));
        mBreakfastEditText.setText(mDiary.breakfast);
        mLunchEditText.setText(mDiary.lunch);
        mDinnerEditText.setText(mDiary.dinner);
        // Boolean.TRUE.equals treats a null product flag as unchecked instead of failing on
        // unboxing.
        mBreakfastProductCheckBox.setChecked(Boolean.TRUE.equals(mDiary.breakfastProduct));
        mLunchProductCheckBox.setChecked(Boolean.TRUE.equals(mDiary.lunchProduct));
        mDinnerProductCheckBox.setChecked(Boolean.TRUE.equals(mDiary.dinnerProduct));
        // The mood buttons are the group's children in mood order
        if (mDiary.mood != null) {
            ((RadioButton) mMoodRadioGroup.getChildAt(mDiary.mood - 1)).setChecked(true);
        }
        mFeelingsEditText.setText(mDiary.feelings);
    }

    /**
     * Records the form into the session's day and sends it; the screen closes once it is stored.
     */
    public void save(View view) {
        // The form is written into the session's own Diary object before the request, so the edits
        // stay in memory even when sending fails.
        mDiary.breakfast = mBreakfastEditText.getText().toString();
        mDiary.lunch = mLunchEditText.getText().toString();
        mDiary.dinner = mDinnerEditText.getText().toString();
        mDiary.breakfastProduct = mBreakfastProductCheckBox.isChecked();
        mDiary.lunchProduct = mLunchProductCheckBox.isChecked();
        mDiary.dinnerProduct = mDinnerProductCheckBox.isChecked();
        int mood = mMoodRadioGroup.indexOfChild(findViewById(mMoodRadioGroup.getCheckedRadioButtonId()));
        // A negative position means no mood was picked and is stored as null. Position 2, the
        // third button, is stored as mood 3.
        mDiary.mood = mood < 0 ? null : mood + 1;
        mDiary.feelings = mFeelingsEditText.getText().toString();

        // On success the reply's entry replaces the session's diaryEntry before finish closes the
        // screen. On failure an alert shows the reason and the screen stays open with the form
        // still filled.
        XLSApiImpl.getInstance(getApplicationContext()).saveDiaryEntry(
                mSessionHandler.getStringPreference(SessionHandler.TOKEN_KEY), mDiary, new CallbackReason() {
                    @Override
                    public void run(boolean success, String reason) {
                        if (success) {
                            finish();
                        } else {
                            AppHelper.alert(DailyRecordActivity.this, null, reason);
                        }
                    }
                });
    }
}
