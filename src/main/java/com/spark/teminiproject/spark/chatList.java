/*
 * Shows the signed-in user's chats as a grid of cards, and opens the app's other screens from a
 * navigation drawer. onCreate reads the user's phone, email and name from the launching intent and
 * loads the grid column count from recyclerDatabase. It then attaches two Firebase child
 * listeners: one fills a phone-to-name map from the users node, and the other turns each messages
 * key that contains the user's phone into a group or one-to-one card and redraws the grid. Picking
 * a contact opens chatWindow with the cleaned-up number. While the activity is resumed, a Handler
 * polls connectivity and switches the snackbars; onPause stops the polling and onDestroy detaches
 * both listeners.
 */
package com.spark.teminiproject.spark;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class chatList extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Cards shown in the grid, appended by the messages listener; the adapter is built over this
     * same list each time the grid is redrawn.
     */
    List<cardDetails> list;
    String lmessage = "";
    TextView drawer_userName, drawer_userEmail, drawer_userPhone;
    String name = "", email, username = "";
    /**
     * Static, so returnUser and goToChatWindow read the phone set by the most recent onCreate;
     * Bundle.getLong yields 0 when the "Phone" extra is absent.
     */
    static Long phone;
    /**
     * Request code that onActivityResult matches to recognise a result from the contact picker
     * started by FABClick or newChat.
     */
    final int SELECT_PHONE_NUMBER = 2015;
    int recyclerViewSpanCount = 2;
    Firebase FirebaseReference;
    NewMessageNotification newMessageNotification;
    FloatingActionButton floatingActionButton;
    Runnable runnable;
    Handler h = new Handler();
    /**
     * Milliseconds between connectivity checks, and also the wait before the first check after
     * onResume.
     */
    int delay = 7500;
    /**
     * True while an offline snackbar has been shown, so the online snackbar appears only on the
     * switch back from offline, not on every successful poll.
     */
    boolean networkFlag = false;
    Snackbar snackbarOnline, snackbarOffline;
    /**
     * Maps a phone number string to the user's name, filled from the users node and read when
     * one-to-one cards are built.
     */
    Map<String,String> listUserData;
    ChildEventListener userNamesListener, chatsListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatlist_drawer_1);

        snackbarOnline = Snackbar.make(findViewById(R.id.coordinatorLayout), "Connection Established", Snackbar.LENGTH_SHORT);
        snackbarOffline = Snackbar.make(findViewById(R.id.coordinatorLayout), "No network connection", Snackbar.LENGTH_INDEFINITE);

        Bundle extras = getIntent().getExtras();
        phone = extras.getLong("Phone");
        email = extras.getString("Email");
        name = extras.getString("Name");

        Firebase.setAndroidContext(this);

        recyclerDatabase recyclerDatabase= new recyclerDatabase(this);
        recyclerDatabase.open();
        // getGridSize signals an unset value with the string "No Value"; any other value is parsed
        // as the column count, so a stored non-numeric string would throw here.
        if (!recyclerDatabase.getGridSize().equals("No Value")) {
            recyclerViewSpanCount = Integer.parseInt(recyclerDatabase.getGridSize());
        }
        else
            recyclerViewSpanCount = 2;
        recyclerDatabase.close();


        // username keeps the profile name, because the name field is later overwritten with each
        // chat key by the messages listener.
        username = name;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View hView = navigationView.inflateHeaderView(R.layout.nav_drawer_header);
        drawer_userName = (TextView) hView.findViewById(R.id.user);
        drawer_userEmail = (TextView) hView.findViewById(R.id.useremail);
        drawer_userPhone = (TextView) hView.findViewById(R.id.userphone);

        drawer_userEmail.setText(email);
        drawer_userName.setText(username);
        drawer_userPhone.setText(Long.toString(phone));

        listUserData = new HashMap<String, String>();
        getListUserNames();

        // Reassigned after getListUserNames pointed it at users, so from here on it refers to
        // messages/, which is where addToList and onDestroy attach and detach chatsListener.
        FirebaseReference = new Firebase(getString(R.string.firebase_url)+"messages/");
        newMessageNotification = new NewMessageNotification();
        list = new ArrayList<cardDetails>();
        addToList();
    }

    // Periodically checks connectivity and shows the matching snackbar
    @Override
    protected void onResume()
    {
        // The runnable reposts itself after every run, so checks repeat every delay ms until
        // onPause removes the instance stored in runnable.
        h.postDelayed(runnable = new Runnable()
        {
            public void run()
            {
                if (!isConnected(getApplicationContext()))
                {
                    snackbarOffline.show();
                    networkFlag = true;
                }
                else if (networkFlag)
                {
                    snackbarOffline.dismiss();
                    snackbarOnline.show();
                    networkFlag = false;
                }
                h.postDelayed(runnable, delay);
            }
        }, delay);
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        h.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A fresh reference to the same users path is used here, because the shared field now
        // points at messages/.
        new Firebase(getString(R.string.firebase_url)+"users").removeEventListener(userNamesListener);
        FirebaseReference.removeEventListener(chatsListener);
    }

    private void getListUserNames()
    {
        FirebaseReference = new Firebase(getString(R.string.firebase_url)+"users");
        FirebaseReference.addChildEventListener(userNamesListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s)
            {
                // Each user child is expected to hold "Phone" and "Name" entries; a later user
                // with the same phone replaces the earlier name in the map.
                Map<String, Object> map = dataSnapshot.getValue(Map.class);
                String message_phone = map.get("Phone").toString();
                String message_name = map.get("Name").toString();
                listUserData.put(message_phone,message_name);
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

    }

    private void addToList()
    {
        FirebaseReference.addChildEventListener(chatsListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s)
            {
                // Chat keys are either a group name followed by "_" or two phone numbers joined by
                // "_". For phone 1112223333 and key "4445556666_1112223333", the first part lacks
                // the user's phone, so the card shows the name mapped to 4445556666, or the bare
                // number with "NOT a SPARK USER" if no name has arrived yet.
                name = dataSnapshot.getKey();
                String[] separated;
                String s1;
                // Keys without the user's phone add no card, yet the grid is still redrawn below.
                if (name.contains(phone.toString()))
                {
                    // The split limit of 2 cuts only at the first "_", so any later underscores
                    // stay in the second part.
                    separated = name.split("_", 2);
                    // A key starting with a letter is treated as a group: its title is the text
                    // before the first "_" and its id is the whole key.
                    if (Character.isAlphabetic(separated[0].charAt(0)))
                    {
                        list.add(new cardDetails(separated[0], R.drawable.group, "GROUP",name));
                    }
                    else
                    {
                        if (!separated[0].contains(phone.toString()))
                        {
                            s1 = listUserData.get(separated[0]);
                            // The name is looked up only when the card is built; a card made
                            // before the matching user entry arrives keeps the number and the
                            // non-user label.
                            if (s1 != null)
                                list.add(new cardDetails(s1, R.drawable.ic_account_circle_black_24dp, "SPARK CHAT", separated[0]));
                            else
                                list.add(new cardDetails(separated[0], R.drawable.ic_account_circle_black_24dp, "NOT a SPARK USER", separated[0]));
                        }
                        else if (!separated[1].contains(phone.toString()))
                        {
                            s1 = listUserData.get(separated[1]);
                            if (s1 != null)
                                list.add(new cardDetails(s1, R.drawable.ic_account_circle_black_24dp, "SPARK CHAT", separated[1]));
                            else
                                list.add(new cardDetails(separated[1], R.drawable.ic_account_circle_black_24dp, "NOT a SPARK USER", separated[1]));
                        }
                    }

                }
                // Builds a new adapter and layout manager for every added child, so the grid
                // reflects the list as it grows.
                goToRecyclerView();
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
    }

    public static long returnUser()
    {
        return phone;
    }

    public void FABClick (View view)
    {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, SELECT_PHONE_NUMBER);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == SELECT_PHONE_NUMBER && resultCode == RESULT_OK)
        {
            Uri contactData = data.getData();
            Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                int phone_c = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int name_c = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                String contactNumber = cursor.getString(phone_c);
                cursor.getString(name_c);
                // Strip whitespace and punctuation, then drop a leading country code
                contactNumber = contactNumber.replaceAll("\\s", "").replaceAll("-", "").replaceAll("[-+.^:,()]", "");
                // Worked example: "+11 2345-678901" becomes "112345678901", which has 12 digits,
                // so the first two are removed, leaving "2345678901". Numbers of 10 or 11 digits
                // are left as they are.
                if (contactNumber.length() >= 12)
                    contactNumber = contactNumber.substring(2);

                // Anything under 10 digits after the cleanup is rejected with a toast and no chat
                // is opened.
                if (contactNumber.length() < 10)
                    Toast.makeText(chatList.this, "INVALID NUMBER", Toast.LENGTH_SHORT).show();
                else
                {
                    goToRecyclerView();
                    goToChatWindow(contactNumber);
                }
            }
            // Closed outside the moveToFirst branch, so an empty cursor is released too.
            if (cursor != null)
                cursor.close();
        }
    }

    private void goToRecyclerView()
    {
        RecyclerView rv = (RecyclerView) findViewById(R.id.recyclerview_id);
        RecyclerViewAdapter rva=new RecyclerViewAdapter(chatList.this, list);
        rv.setLayoutManager(new GridLayoutManager(getApplicationContext(), recyclerViewSpanCount));
        rv.setAdapter(rva);
    }

    /**
     * Sends the other party's number and the user's own number, both as strings, to chatWindow.
     */
    private void goToChatWindow(String phoneNumber)
    {
        String userNumber = String.valueOf(chatList.returnUser());

        Intent intent = new Intent(getApplicationContext(), chatWindow.class);
        intent.putExtra("otherNumber", phoneNumber);
        intent.putExtra("userNumber", userNumber);
        startActivity(intent);

    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        final int id = item.getItemId();

        if (id == R.id.one)
        {
            Intent intent = new Intent(this, profilePage.class);
            intent.putExtra("Phone", phone);
            intent.putExtra("Name", username);
            intent.putExtra("Email", email);
            startActivity(intent);
        }
        else if (id == R.id.three)
        {
            Intent i = new Intent(this, ScheduledChat.class);
            i.putExtra("Phone", phone);
            startActivity(i);
        }
        else if (id == R.id.four)
        {
            Intent intent = new Intent(this, blacklistMessages.class);
            startActivity(intent);
        }
        else if (id == R.id.five)
        {
            // The Settings item finishes this activity before opening sparkSettings and passes
            // along the phone, email and profile name, as profilePage also receives them.
            Intent i = new Intent(this, sparkSettings.class);
            i.putExtra("Phone", phone);
            i.putExtra("Email", email);
            i.putExtra("Name", username);
            finish();
            startActivity(i);
        }
        else if (id == R.id.six)
        {
            Intent i = new Intent(this, HelpPage.class);
            startActivity(i);
        }
        else if (id == R.id.seven)
        {
            Intent i = new Intent(this, feedbackPage.class);
            i.putExtra("Phone", phone);
            startActivity(i);
        }
        else if (id == R.id.eight)
        {
            // Logout clears the stored login for this phone, the saved settings login and the
            // pinned data, then replaces this activity with Login.
            loginDatabase ldb = new loginDatabase(this);
            ldb.open();
            ldb.removeLogin(Long.toString(phone));
            ldb.close();

            settingsDatabase sdb = new settingsDatabase(this);
            sdb.open();
            sdb.removeLogin();
            sdb.close();

            Database_pinned pdb = new Database_pinned(this);
            pdb.open();
            pdb.removeLogin();
            pdb.close();

            Intent intent = new Intent(this, Login.class);
            finish();
            startActivity(intent);
        }

        // Runs after every branch, including the ones that finish the activity, so the drawer
        // always closes and the item always counts as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open drawer, and only leaves the activity when the drawer is
        // already closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    public void newChat(View view)
    {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, SELECT_PHONE_NUMBER);
    }
    public void newGroup(View view)
    {
        Intent intent = new Intent(this, createGroup.class);
        // Passes the phone under the lowercase key "phone", unlike the "Phone" key used for the
        // other screens.
        intent.putExtra("phone", phone);
        startActivity(intent);
    }

    /**
     * Returns true only when an active network exists and is connected or connecting, and in
     * addition the Wi-Fi or mobile network is connected or connecting; an active network of any
     * other type counts as offline.
     */
    public boolean isConnected(Context context)
    {
        ConnectivityManager cm =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnectedOrConnecting())
        {
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if(mobile != null && mobile.isConnectedOrConnecting() || (wifi != null && wifi.isConnectedOrConnecting()))
                return true;
            else
                return false;
        }
        else
            return false;
    }

}
