/*
 * Fills three text views from the starting intent's extras: Name and Email as strings and Phone as
 * a long shown in decimal, so the sender must use putExtra with a long.
 */
package com.spark.teminiproject.spark;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the logged-in user's name, email and phone number.
 */
public class profilePage extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_page);
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.profileName)).setText(extras.getString("Name"));
        ((TextView) findViewById(R.id.profileEmail)).setText(extras.getString("Email"));
        ((TextView) findViewById(R.id.profilePhone)).setText(Long.toString(extras.getLong("Phone")));
    }
}
