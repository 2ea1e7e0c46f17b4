package com.spark.teminiproject.spark;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Shown after registration: what the app offers, and the way on to Login.
 */
public class featureList extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_list);
    }

    public void goToLogin(View view) {
        finish();
        startActivity(new Intent(this, Login.class));
    }
}
