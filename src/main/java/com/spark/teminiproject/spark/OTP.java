package com.spark.teminiproject.spark;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;

import java.util.Random;

/**
 * Sends a six-digit code by SMS to the phone being registered and goes on to the password screen
 * once the user types it in.
 */
public class OTP extends AppCompatActivity {
    TextInputEditText editTextOTP;
    String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        editTextOTP = (TextInputEditText) findViewById(R.id.enterOTP);
        code = Integer.toString(100000 + new Random().nextInt(900000));
        SmsManager.getDefault().sendTextMessage(getIntent().getStringExtra("phone"), null, "Your SPArK OTP is " + code, null, null);
    }

    public void verifyOTP(View view) {
        String entered = editTextOTP.getText().toString();
        if (entered.isEmpty()) {
            editTextOTP.setError("OTP IS REQUIRED");
            editTextOTP.requestFocus();
        } else if (!entered.equals(code)) {
            editTextOTP.setError("WRONG OTP");
            editTextOTP.requestFocus();
        } else {
            Intent intent = new Intent(this, RegisterUserPassword.class);
            intent.putExtras(getIntent().getExtras());
            finish();
            startActivity(intent);
        }
    }
}
