/*
 * Checks that feedback was typed, then hands it to an email app chosen by the user, adding the
 * number from the "Phone" long extra.
 */
package com.spark.teminiproject.spark;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Sends the user's feedback, with their phone number, to the helpdesk by email.
 */
public class feedbackPage extends AppCompatActivity {
    TextInputEditText editTextFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_page);
        editTextFeedback = (TextInputEditText) findViewById(R.id.enterFeedback);
    }

    public void sendFeedback(View view) {
        String feedback = editTextFeedback.getText().toString();
        // Empty text stops here with a field error and nothing is sent.
        if (feedback.isEmpty()) {
            editTextFeedback.setError("FEEDBACK IS REQUIRED");
            editTextFeedback.requestFocus();
            return;
        }
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"helpdesk@team.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "SPArK Feedback");
        // getLong gives 0 when the Bundle has no "Phone" entry, but getExtras() itself must not be
        // null.
        emailIntent.putExtra(Intent.EXTRA_TEXT, feedback + "\nPHONE NUMBER - " + getIntent().getExtras().getLong("Phone"));
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        // This screen is closed as soon as the chooser is launched, so it is not there to return
        // to.
        finish();
    }
}
