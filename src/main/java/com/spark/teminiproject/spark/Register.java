/*
 * Collects a new user's name, email, phone, security question and answer, validates them locally,
 * and checks the Firebase users list for an existing email or phone before moving on to the OTP
 * screen. The OTP button handler resets the shared flag, reads the fields with getDetails,
 * validates them with checkDetails and then calls checkIfUserExists. That method attaches two
 * child listeners, which set flag and show the error dialog on a match, and a one-shot value
 * listener, which starts the OTP activity only while flag is still 0. While resumed, a handler
 * polls connectivity and shows offline or reconnected snackbars.
 */
package com.spark.teminiproject.spark;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

public class Register extends AppCompatActivity {
    TextInputEditText editTextName;
    TextInputEditText editTextEmail;
    TextInputEditText editTextPhone;
    TextInputEditText editTextSQ;
    TextInputEditText editTextSA;
    Firebase FirebaseReference;
    String name, email, phone, sq, sa;
    /**
     * Set to 0 at the start of each check and to 1 by either duplicate listener; the value
     * listener moves on only while it is still 0.
     */
    int flag;
    AlertDialog.Builder alert;
    /**
     * The progress snackbar has no timeout and is dismissed on every outcome of a check; the
     * offline one is indefinite so it stays until the poll sees a connection again.
     */
    Snackbar snackbar, snackbarOnline, snackbarOffline;
    Handler h=new Handler();
    /**
     * Polling interval in milliseconds for the connectivity check, so 7.5 seconds between polls.
     */
    int delay = 7500;
    Runnable runnable;
    ChildEventListener cel1,cel2;
    ValueEventListener vel;
    /**
     * networkFlag remembers that the offline snackbar was shown, so the reconnect message appears
     * only after an outage; destroyFlag is cleared by onBackPressed, which has already detached
     * the listeners, so onDestroy skips that step.
     */
    boolean networkFlag=false, destroyFlag=true;
    @Override


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Lets links inside this text view be tapped.
        TextView t=(TextView)findViewById(R.id.textViewPP);
        t.setMovementMethod(LinkMovementMethod.getInstance());
        snackbarOnline=Snackbar.make(findViewById(R.id.constraintLayout),"Connection Established",Snackbar.LENGTH_SHORT);
        snackbarOffline=Snackbar.make(findViewById(R.id.constraintLayout),"No network connection",Snackbar.LENGTH_INDEFINITE);

        // One builder serves both duplicate messages; each listener sets its message and calls
        // show, which makes a new dialog, so a match on both email and phone produces two dialogs.
        alert = new AlertDialog.Builder(this);
        alert.setTitle("ERROR")
        .setPositiveButton("SEND EMAIL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The chooser pre-fills recipient, subject and a body quoting the email and phone
                // read from the fields when the button is pressed.
                final String TO[] = {"helpdesk@team.example"};
                final String CC[] = {""};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                emailIntent.putExtra(Intent.EXTRA_CC, CC);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Conflicting Credentials while Registering");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "The error occured for the following credentials \n EMAIL - "+email+"\nPHONE NUMBER - "+phone);

                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    // The form closes only once a chooser has started; if no app can take the
                    // intent, a toast is shown and the user stays on this screen.
                    finish();
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "NO EMAIL CLIENT SERVICE FOUND !.", Toast.LENGTH_SHORT).show();
                }
            }
        })
            .setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
            // CLOSE only dismisses the dialog, leaving the form filled so the user can edit it and
            // try again.
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        snackbar=Snackbar.make(findViewById(R.id.constraintLayout),"Checking your credentials ...",Snackbar.LENGTH_INDEFINITE);
    }
    public void OTP(View view)
    {
        // flag must be cleared before the lookup, since listeners from an earlier attempt may have
        // set it to 1.
        flag=0;
        snackbar.show();
        getDetails();
        if(checkDetails()) {
            checkIfUserExists();

        }
        else
        {
            // checkDetails has already marked and focused the failing field, so only the progress
            // snackbar needs hiding.
            snackbar.dismiss();
        }
    }
    private void checkIfUserExists()
    {
        // Detaches the previous attempt's listeners first; child listeners stay attached otherwise
        // and would keep reporting matches for the old email or phone.
        removeListeners();
        FirebaseReference = new Firebase(getString(R.string.firebase_url)+"users/");
        // Matches children whose Email value equals the entered text exactly; onChildAdded fires
        // once for each existing match and again for later matches while attached.
        FirebaseReference.orderByChild("Email").equalTo(email).addChildEventListener(cel1=new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                alert.setMessage("THIS EMAIL ID IS ALREADY REGISTERED WITH A USER \nIF YOU HAVE NOT REGISTERED WITH US PREVIOUSLY THEN PLEASE CONTACT US AT \nhelpdesk@team.example");
                alert.show();
                snackbar.dismiss();
                flag=1;
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
        // Same check on the Phone value, with its own listener kept in cel2 so it can be removed
        // later.
        FirebaseReference.orderByChild("Phone").equalTo(phone).addChildEventListener(cel2=new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                alert.setMessage("THIS PHONE NUMBER IS ALREADY REGISTERED WITH A USER \nIF YOU HAVE NOT REGISTERED WITH US PREVIOUSLY THEN PLEASE CONTACT US AT \nhelpdesk@team.example");
                alert.show();
                snackbar.dismiss();
                flag=1;
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
        // One-shot read of the whole users list; acceptance relies on the child listeners having
        // set flag before this callback runs.
        FirebaseReference.addListenerForSingleValueEvent(vel=new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(flag==0)
                {
                    snackbar.dismiss();
                    Toast.makeText(getApplicationContext(), "Credentials Accepted", Toast.LENGTH_SHORT).show();
                    // Passes all five entered values on as extras under the keys phone, name,
                    // email, sq and sa.
                    Intent OTPintent=new Intent(getApplicationContext(),OTP.class);
                    OTPintent.putExtra("phone",phone);
                    OTPintent.putExtra("name",name);
                    OTPintent.putExtra("email",email);
                    OTPintent.putExtra("sq",sq);
                    OTPintent.putExtra("sa",sa);
                    // Finishing before starting the next screen keeps this form out of the back
                    // stack.
                    Register.this.finish();
                    startActivity(OTPintent);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                // On a cancelled read the snackbar is removed and the error message shown, with
                // flag left unchanged.
                snackbar.dismiss();
                Toast.makeText(getApplicationContext(), firebaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroyFlag is false only after onBackPressed, which already called removeListeners.
        if(destroyFlag){
            removeListeners();
        }
    }
    private void removeListeners() {
        // The reference stays null until the first check runs, so nothing is detached before any
        // lookup.
        if(FirebaseReference != null){
            FirebaseReference.removeEventListener(cel1);
            FirebaseReference.removeEventListener(cel2);
            FirebaseReference.removeEventListener(vel);
        }
    }
    /**
     * Looks up the five fields on each call and copies their current text into the string fields
     * used by validation, the lookup and the OTP intent.
     */
    public void getDetails() {
        editTextEmail =(TextInputEditText)findViewById(R.id.enterEmail);
        editTextName =(TextInputEditText)findViewById(R.id.enterName);
        editTextPhone =(TextInputEditText)findViewById(R.id.enterPhone);
        editTextSQ =(TextInputEditText)findViewById(R.id.enterSQ);
        editTextSA =(TextInputEditText)findViewById(R.id.enterSA);
        name = editTextName.getText().toString();
        email = editTextEmail.getText().toString();
        phone = editTextPhone.getText().toString();
        sq = editTextSQ.getText().toString();
        sa = editTextSA.getText().toString();
    }

    /**
     * Checks the fields in form order and stops at the first failure, setting the error on that
     * field and focusing it; returns true only when every check passes.
     */
    public boolean checkDetails() {

        if (name.isEmpty()) {
            editTextName.setError("NAME IS REQUIRED");
            editTextName.requestFocus();
            return false;
        }
        if (email.isEmpty()) {
            editTextEmail.setError("EMAIL ID IS REQUIRED");
            editTextEmail.requestFocus();
            return false;
        }

        if (Character.isDigit(email.charAt(0))||
                email.indexOf('@')==-1||
                email.indexOf('.')==-1||
                email.lastIndexOf('@')>email.lastIndexOf('.')) {
            editTextEmail.setError("PLEASE ENTER A VALID EMAIL ID");
            editTextEmail.requestFocus();
            return false;
        }

        if (phone.isEmpty()) {
            editTextPhone.setError("PHONE NUMBER IS REQUIRED");
            editTextPhone.requestFocus();
            return false;
        }

        // Exactly ten characters are required; for example 12345 fails here, and 98765abcde passes
        // this length check but fails the letter check below.
        if (phone.length() != 10) {
            editTextPhone.setError("PLEASE ENTER A VALID PHONE NUMBER");
            editTextPhone.requestFocus();
            return false;
        }

        if (phone.matches(".*[a-zA-Z]+.*")) {
            editTextPhone.setError("PLEASE ENTER A VALID PHONE NUMBER");
            editTextPhone.requestFocus();
            return false;
        }

        if (sq.isEmpty()) {
            editTextSQ.setError("SECURITY QUESTION IS REQUIRED");
            editTextSQ.requestFocus();
            return false;
        }

        if (sa.isEmpty()) {
            editTextSA.setError("SECURITY ANSWER IS REQUIRED");
            editTextSA.requestFocus();
            return false;
        }
        return true;
    }
    private void incrementFlag(String s) {
        if(s.equals("Email")) {
            editTextEmail.requestFocus();
            editTextEmail.setError("EMAIL-ID is already registered");
        }
        else if(s.equals("Phone")){
            editTextPhone.requestFocus();
            editTextPhone.setError("PHONE NUMBER is already registered");
        }

        flag+=1;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        removeListeners();
        destroyFlag=false;
        finish();

    }
    @Override
    protected void onResume() {
        // Schedules the first poll after delay; the runnable re-posts itself, so it repeats until
        // onPause removes it, and the field is reassigned on each resume so onPause removes the
        // current one.
        h.postDelayed(runnable = new Runnable() {
            public void run() {
                if(!isConnected(getApplicationContext()))
                {
                    snackbarOffline.show();
                    networkFlag=true;
                }
                else if(networkFlag)
                {
                    snackbarOffline.dismiss();
                    snackbarOnline.show();
                    networkFlag=false;
                }
                h.postDelayed(runnable, delay);
            }
        }, delay);
        super.onResume();
    }

    @Override
    protected void onPause() {
        h.removeCallbacks(runnable); //stop handler when activity not visible
        super.onPause();
    }

    /**
     * Returns true only when an active network exists and is connected or connecting and the Wi-Fi
     * or mobile network also reports so; no active network gives false.
     */
    public boolean isConnected(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if(null!=activeNetwork){
            if(activeNetwork.isConnectedOrConnecting()){

                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if( mobileInfo != null && mobileInfo.isConnectedOrConnecting() || (wifiInfo != null && wifiInfo.isConnectedOrConnecting())) return true;
                else return false;
            }else
                return false;
        }
        return false;
    }
}
