/*
 * Either skips straight to the chat list using a login saved in loginDatabase, or validates the
 * phone and password form and checks it against the users/ records in Firebase. A successful check
 * saves phone, email and name locally before moving on, so the next launch takes the skip path.
 * Both paths end in goToChatList, which finishes this activity so Back does not return to the
 * form.
 */
package com.spark.teminiproject.spark;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.Map;

/**
 * Launcher. A login saved in loginDatabase opens the chat list at once; otherwise the user logs in
 * with phone number and password, checked against the users/ record with that Phone.
 */
public class Login extends AppCompatActivity {
    TextInputEditText editTextPhone, editTextPassword;
    Firebase FirebaseReference;
    String phone, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any Firebase reference is built.
        Firebase.setAndroidContext(this);
        FirebaseReference = new Firebase(getString(R.string.firebase_url) + "users/");
        loginDatabase ldb = new loginDatabase(this);
        ldb.open();
        String[] login = ldb.getLogin();
        ldb.close();
        // Returning before setContentView leaves the form fields unset; login() is only reachable
        // from the form, which this path never shows.
        if (login != null) {
            goToChatList(login[0], login[1], login[2]);
            return;
        }
        setContentView(R.layout.activity_login);
        editTextPhone = (TextInputEditText) findViewById(R.id.enterPhone);
        editTextPassword = (TextInputEditText) findViewById(R.id.enterPassword);
    }

    public void login(View view) {
        phone = editTextPhone.getText().toString();
        password = editTextPassword.getText().toString();
        // Checks run in order and stop at the first failure, so only one field shows an error at a
        // time; the digits-only rule rejects text such as "6000-12345" before any lookup.
        if (phone.isEmpty()) {
            editTextPhone.setError("PHONE NUMBER IS REQUIRED");
            editTextPhone.requestFocus();
            return;
        }
        if (!phone.matches("[0-9]+")) {
            editTextPhone.setError("PLEASE ENTER A VALID PHONE NUMBER");
            editTextPhone.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            editTextPassword.setError("PASSWORD IS REQUIRED");
            editTextPassword.requestFocus();
            return;
        }
        // One-off query for every users/ child whose Phone equals the typed text; the answer
        // arrives later on the main thread, so login() returns before any result.
        FirebaseReference.orderByChild("Phone").equalTo(phone).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.hasChildren()) {
                    editTextPhone.setError("THIS PHONE NUMBER IS NOT REGISTERED");
                    editTextPhone.requestFocus();
                    return;
                }
                for (DataSnapshot user : dataSnapshot.getChildren()) {
                    Map map = user.getValue(Map.class);
                    // Passes when the stored Password equals the typed password hashed with that
                    // record's own Salt; the first record that passes wins.
                    if (String.valueOf(map.get("Password")).equals(RegisterUserPassword.hash(password, String.valueOf(map.get("Salt"))))) {
                        String email = String.valueOf(map.get("Email"));
                        String name = String.valueOf(map.get("Name"));
                        loginDatabase ldb = new loginDatabase(Login.this);
                        ldb.open();
                        // Saved before leaving, so the next onCreate takes the skip path.
                        ldb.createInsert(phone, email, name);
                        ldb.close();
                        goToChatList(phone, email, name);
                        return;
                    }
                }
                // Reached only when records exist for the number but none accepts the password.
                editTextPassword.setError("WRONG PASSWORD");
                editTextPassword.requestFocus();
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    private void goToChatList(String phone, String email, String name) {
        Intent intent = new Intent(this, chatList.class);
        // Sent as a long, so receivers must read it with getLongExtra; leading zeros are lost,
        // e.g. "0123" arrives as 123.
        intent.putExtra("Phone", Long.parseLong(phone));
        intent.putExtra("Email", email);
        intent.putExtra("Name", name);
        finish();
        startActivity(intent);
    }

    public void register(View view) {
        startActivity(new Intent(this, Register.class));
    }
}
