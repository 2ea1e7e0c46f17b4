/*
 * Generates a random six-digit code, texts it to the number in the "phone" extra, and starts the
 * password screen only when the typed code matches. The code lives only in this instance, so a
 * recreated activity draws and sends a new one. Sending waits on the SEND_SMS permission: if it is
 * already granted the text goes at once, otherwise the permission result decides.
 */
package com.spark.teminiproject.spark;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Toast;

import java.util.Random;

/**
 * Sends a six-digit code by SMS to the phone being registered and goes on to the password screen
 * once the user types it in. Sending needs the SEND_SMS permission, asked for at run time where it isn't granted.
 */
public class OTP extends AppCompatActivity {
    TextInputEditText editTextOTP;
    String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        editTextOTP = (TextInputEditText) findViewById(R.id.enterOTP);
        // nextInt(900000) gives 0 to 899999, so the code runs from 100000 to 999999 and always has
        // exactly six digits with no leading zero.
        code = Integer.toString(100000 + new Random().nextInt(900000));
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            sendCode();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as after an interrupted request, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendCode();
        } else {
            Toast.makeText(getApplicationContext(), "THE OTP CAN'T BE SENT WITHOUT THE SMS PERMISSION", Toast.LENGTH_LONG).show();
        }
    }

    private void sendCode() {
        // The code is the last part of the message, so the final six characters of the text are
        // the code.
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
            // Passes every extra through, so the password screen gets the same details this screen
            // received.
            intent.putExtras(getIntent().getExtras());
            finish();
            startActivity(intent);
        }
    }
}
