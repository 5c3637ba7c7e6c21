package com.qualavo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.qualavo.R;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.model.Tag;

/**
 * Greets the new user by first name between the account form and the programme questions.
 */
public class NiceToMeetYouActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nice_to_meet_you);
        Localizer.trackScreen(getApplication(), "Nice-to-meet-you");

        String firstName = QualaVoApplication.getInstance().getSessionHandler().firstName;
        TextView greeting = (TextView) findViewById(R.id.niceToMeetYouTextView);
        greeting.setText(getString(R.string.label_nice_to_meet_you, firstName));
    }

    /**
     * A new account is no start over, whatever an earlier keep-going left in the screen's flag.
     */
    public void goToLetsGetToKnowYou(View view) {
        startActivity(new Intent(this, LetsGetToKnowYouActivity.class).putExtra(Tag.startOver.name(), false));
    }
}
