/*
 * Displays the static help layout; it reads no extras and has no other behaviour.
 */
package com.spark.teminiproject.spark;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows how to use the app's features.
 */
public class HelpPage extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_page);
    }
}
