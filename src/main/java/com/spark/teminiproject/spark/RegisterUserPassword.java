/*
 * Final registration step: takes a password twice, enforces the composition rules shown in a
 * dialog at launch, and writes the new user to the Firebase users list. onCreate reads the details
 * passed in the starting intent and builds the two dialogs. The sendToFirebase button handler
 * calls checkPassword and, if it passes, stores name, email, phone and question as entered, and
 * the answer and password run through hash with one fresh random salt stored beside them. A
 * non-cancellable dialog then leads to featureList, and a handler polls connectivity while the
 * activity is resumed.
 */
package com.spark.teminiproject.spark;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.firebase.client.Firebase;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class RegisterUserPassword extends AppCompatActivity {
    TextInputEditText setPassword,confirmPassword;
    /**
     * alert lists the password rules and is shown at launch and after a failed check; alert2 is
     * the failure notice.
     */
    AlertDialog.Builder alert,alert2;
    String phone,name,email,sq,sa;
    Firebase FirebaseReference;
    Handler h=new Handler();
    int delay = 7500;
    Runnable runnable;
    Snackbar snackbarOffline,snackbarOnline;
    boolean networkFlag=false;
    @Override


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user_password);
        setPassword =(TextInputEditText)findViewById(R.id.enterPassword);
        confirmPassword =(TextInputEditText)findViewById(R.id.confirmPassword);
        // Requires an intent carrying the same five string extras that Register puts on its OTP
        // intent; a missing key leaves its field null.
        Bundle extras=getIntent().getExtras();
        phone=extras.getString("phone");
        name=extras.getString("name");
        email=extras.getString("email");
        sq=extras.getString("sq");
        sa=extras.getString("sa");
        Firebase.setAndroidContext(this);
        snackbarOnline=Snackbar.make(findViewById(R.id.constraintLayout),"Connection Established",Snackbar.LENGTH_SHORT);
        snackbarOffline=Snackbar.make(findViewById(R.id.constraintLayout),"No network connection",Snackbar.LENGTH_INDEFINITE);
        alert = new AlertDialog.Builder(this);
        alert.setMessage("The PASSWORD should abide by the following constraints : \n1. Should contain atleast 6 characters\n2. Should contain an UPPERCASE letter\n3. Should contain a lowercase letter\n4. Should contain atleast 1 numeric digit\n5. Should contain a $PECI@L Symbol\n6. Should NOT contain a  space").setTitle("PASSWORD CHECK")
                .setPositiveButton("AGREE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        alert2 = new AlertDialog.Builder(this);
        alert2.setMessage("THE PASSWORD DOES NOT OBEY THE SET CONSTRAINTS").setTitle("ERROR")
                .setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        alert.show();
        }
    /**
     * Returns true only when both fields match and the password has at least 6 characters, a
     * digit, an uppercase and a lowercase letter, a character that is neither letter nor digit,
     * and no space. For example Abc12$ passes, while Abc 12 fails: the space counts as a symbol,
     * but the space test clears NoSpace.
     */
    public boolean checkPassword()
    {
        String password = setPassword.getText().toString();
        String conPassword = confirmPassword.getText().toString();
        Boolean hasDigit=false,hasLower=false,hasUpper=false,NoSpace=true,longer=false,hasSymbol=false;
        if(password.equals(conPassword)) {
            // Below 6 characters every flag stays false, so the final test fails without a scan.
            if (password.length() >= 6) {
                longer = true;
                for (int i = 0; i < password.length(); i++) {
                    char a = password.charAt(i);
                    if (Character.isDigit(a)) {
                        hasDigit = true;
                    } else if (Character.isUpperCase(a)) {
                        hasUpper = true;
                    } else if (Character.isLowerCase(a)) {
                        hasLower = true;
                    }
                    // This test is separate from the chain above, so symbols are noticed in the
                    // same pass; a space also counts here, which is why the space test follows.
                    if (!Character.isLetterOrDigit(a)) {
                        hasSymbol = true;
                    }
                }
                if (password.indexOf(' ') != -1) {
                    NoSpace = false;
                }
            }
            if (hasDigit && hasLower && hasUpper&&longer&&NoSpace&&hasSymbol) {
                return true;
            } else {
                setPassword.setError("INVALID PASSWORD");
                setPassword.requestFocus();
                confirmPassword.requestFocus();
                // Both dialogs are shown: the failure notice, then the rules list again.
                alert2.show();
                alert.show();
                return false;
            }
        }
        else
        {
            // A mismatch is reported before any rule is checked, and the rules dialog is not
            // shown.
            confirmPassword.setError("PASSWORD MISMATCH");
            confirmPassword.requestFocus();
            return false;
        }
    }
    public void sendToFirebase(View v) {
        if(checkPassword()) {
            FirebaseReference = new Firebase(getString(R.string.firebase_url)+"users/");
            Map map = new HashMap();
            map.put("Name", name);
            map.put("Email", email);
            map.put("Phone", phone);
            map.put("SQ", sq);
            // 16 random bytes encoded without line breaks give a 24-character salt string; the
            // same string is stored and used for both hashes.
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            String saltText = Base64.encodeToString(salt, Base64.NO_WRAP);
            map.put("Salt", saltText);
            map.put("SA", hash(sa, saltText));
            // Reads the confirm field, which equals the password field once checkPassword has
            // passed.
            map.put("Password", hash(confirmPassword.getText().toString(), saltText));
            // push adds a child under a newly generated key, so each registration makes a separate
            // record; no completion listener is attached, so the toast and dialog follow at once.
            FirebaseReference.push().setValue(map);
            Toast.makeText(this,"SUCCESS",Toast.LENGTH_SHORT).show();
            Log.d("BEFORE AD","AD");
            AlertDialog ad=new AlertDialog.Builder(this).create();
            // Non-cancellable, so the only way out is NEXT, which closes this screen before
            // opening featureList.
            ad.setCancelable(false);
            ad.setMessage("REGISTRATION SUCCESSFUL");
            ad.setTitle("WELCOME TO SPArK");
            ad.setButton(AlertDialog.BUTTON_NEUTRAL, "NEXT",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent=new Intent(getApplicationContext(), featureList.class);
                            RegisterUserPassword.this.finish();
                            startActivity(intent);

                        }
                    });
            ad.show();
        }

    }
    /**
     * The stored form of the password and the security answer: PBKDF2 over the user's own salt,
     * in Base64. Login hashes a typed password the same way to check it.
     */
    static String hash(String secret, String salt) {
        try {
            // PBKDF2 takes the bytes of the salt's Base64 text, so a check must pass the stored
            // string unchanged; 10000 iterations and a 256-bit key give 32 bytes, or 44 Base64
            // characters.
            PBEKeySpec spec = new PBEKeySpec(secret.toCharArray(), salt.getBytes(), 10000, 256);
            return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Turns a missing algorithm into an unchecked exception so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
    @Override
    protected void onResume() {
        // Same self-reposting connectivity poll as in Register, stopped by onPause.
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
     * Same test as in Register: true only for an active network that is connected or connecting
     * while Wi-Fi or mobile also reports so.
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
