/*
 * Runs one chat screen over a Firebase "messages" node. The node is chosen from the two phone
 * numbers, or from a group id that contains an underscore. Each new child is decrypted with AES
 * and added as a bubble to a scrolling layout, and sending encrypts the typed text and pushes a
 * Message/User map to the same node. A one-second handler loop watches the input box for "/" and
 * "/reminder" shortcuts and, with date, time and prompt dialogs, writes a "!"-separated reminder
 * template that a SET button later turns into a calendar intent. Long-pressing a bubble stores its
 * text in selectedMsg, which the pin, copy and translate actions then use.
 */
package com.spark.teminiproject.spark;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.github.clans.fab.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class chatWindow extends AppCompatActivity{
    MenuItem copy;
    FloatingActionButton copyFAB;
    MenuItem translate;
    FloatingActionButton translateFAB;
    LinearLayout layout;
    ScrollView scrollView;
    FloatingActionButton sendFAB;
    FloatingActionButton pinFAB;
    TextView pinned_message;
    /**
     * Local store of pinned messages; each stored value is the message text, "[" and otherNumber,
     * the same form checkPinned searches for.
     */
    Database_pinned dobject;

    /**
     * Date and time from the pickers for the next reminder template. MM holds the 1-based month,
     * and the poll loop reads MM == 0 as "no date picked yet".
     */
    int DD;int YY;int HH ;int MM;int Min;
    ImageView sendButton;
    TextInputEditText messageArea;
    Firebase FirebaseReference;
    String otherNumber;
    String userNumber;
    String otherName;
    Calendar cal = Calendar.getInstance();
    String messageText;
    /**
     * Becomes true only when the users lookup returns a child whose Phone equals otherNumber;
     * until then one-to-one sends carry a suffix.
     */
    boolean otherUserExists = false;
    String encryptedString;
    /**
     * Shared by every onChildAdded call and set afresh on each one, so a message that fails to
     * decrypt is shown as it arrived.
     */
    String decryptedString;
    long firstNumber;
    long secondNumber;
    FloatingActionButton cancelFAB;
    String selectedMsg;
    String[] arrayWords;
    Snackbar snackbarOffline;
    /**
     * Screen point just above the input box, set in onWindowFocusChanged; the loop shows the popup
     * only once this is non-null.
     */
    Point p ;
    boolean search;
    /**
     * Index into the four-entry colour table in addMessageBox, so it must stay within 0–3.
     */
    int randomColor;
    PopupWindow popup;
    /**
     * Kept so onDestroy can detach both listeners.
     */
    ChildEventListener userListener, messageListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bubble setting is read as "<number>_..." and only the part before the first
        // underscore is parsed. For example, "2_x" gives colour 2, while "7_x" is over 3 and gets
        // a random index from 0 to 3.
        Random r = new Random();
        settingsDatabase sobject = new settingsDatabase(this);
        String temp;
        sobject.open();
        temp = sobject.getbubble();
        sobject.close();
        String[] tempSplit = temp.split("_",2);
        if(Integer.parseInt(tempSplit[0])>3){
            randomColor = r.nextInt(4);
        }else{
            randomColor = Integer.parseInt(tempSplit[0]);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatwindow_drawer_2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        copyFAB = (FloatingActionButton) findViewById(R.id.copy);
        translateFAB = (FloatingActionButton) findViewById(R.id.trans);
        pinFAB = (FloatingActionButton) findViewById(R.id.pinned);
        cancelFAB = (FloatingActionButton) findViewById(R.id.cancel);
        sendFAB = (FloatingActionButton) findViewById(R.id.sendButton);
        pinned_message = (TextView) findViewById(R.id.textView2);
        copy = (MenuItem) findViewById(R.id.copy_text);
        translate = (MenuItem) findViewById(R.id.translate_text);
        layout = (LinearLayout) findViewById(R.id.layout);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        sendButton = (ImageView) findViewById(R.id.sendButton);
        messageArea = (TextInputEditText) findViewById(R.id.enterMessage);
        messageArea.setHintTextColor(Color.BLACK);
        // Both extras must be present. An otherNumber containing "_" is treated as a group id
        // throughout the class.
        Bundle extras = getIntent().getExtras();
        otherNumber = extras.getString("otherNumber");
        userNumber = extras.getString("userNumber");
        otherName = "NO_NAME_SET";
        // Groups show the part before the first underscore, so "team_42" shows "team". One-to-one
        // chats show the number until the users lookup replaces it with the Name field.
        if(otherNumber.contains("_")){
            getSupportActionBar().setTitle(otherNumber.substring(0,otherNumber.indexOf("_")));
        }else{
            getSupportActionBar().setTitle(otherNumber);
        }
        Firebase.setAndroidContext(this);
        // This lookup briefly points FirebaseReference at the users node. The reference call below
        // overwrites it, and chatRun must come after that so that sending and listening use the
        // messages node.
        checkIfNumberExists();
        dobject = new Database_pinned(this);
        if(!otherNumber.contains("_")){
            singleChatReference();
        }else{
            groupChatReference();
        }
        blacklistDatabase bobject = new blacklistDatabase(this);
        bobject.open();
        // Blacklist words are read once here; addMessageBox uses them only when search is true,
        // that is, when the first entry is not "No Value".
        arrayWords = bobject.search();
        search = false;
        if(!arrayWords[0].equals("No Value")){
            search=true;
        }
        bobject.close();
        chatRun();
        snackbarOffline = Snackbar.make(findViewById(R.id.maincons),"Poor network connection detected \n Your message will be sent shortly",Snackbar.LENGTH_SHORT);
    }

    /**
     * 0 means a time was picked and its template has not yet been written; onTimeSet sets it to 0
     * and the poll loop sets it back to 1.
     */
    int reminderWritten = 1;
    int count_of_usage = 0;
    int count = 0;
    /**
     * Handler and runnable for the input-box poll loop that runs every delay milliseconds while
     * the activity is resumed.
     */
    Handler h = new Handler();
    int delay = 1000; //1000 ms = 1s
    Runnable r;
    @Override
    protected void onResume() {
        messageArea = (TextInputEditText) findViewById(R.id.enterMessage);
        // Each tick reads the box and may rewrite it. Setting text that no branch matches again,
        // such as "/reminder.", stops the same shortcut from firing on the next tick.
        h.postDelayed(r = new Runnable() {
            public void run() {
                messageText = messageArea.getText().toString();
                // A lone "/" writes the template at once if a date was picked, then zeroes the
                // fields. Otherwise it becomes "/." and opens the popup.
                if(messageText.equals("/")){
                    if(MM!=0) {
                        reminderWritten=1;
                        // Splitting the template on "!" gives day at index 1, month at 3, year at
                        // 5, hour at 7, minute at 9 and reason at 11, which is thirteen pieces in
                        // all and matches the limit the SET handler uses.
                        messageArea.setText("/reminder Date:!" + DD + "!/!" + MM + "!/!" + YY + "! Time:!" + HH + "!:!" + Min + "!hrs Reason:!" + msg + "! ");
                        MM=Min=HH=DD=YY = 0;
                    }else {
                        messageArea.setText("/.");
                        if(p!=null) {
                            showPopup(chatWindow.this,p);
                        }
                    }
                }else if(messageText.equals("/.") && reminderWritten==0){
                    reminderWritten=1;
                    messageArea.setText("/reminder Date:!" + DD + "!/!" + MM + "!/!" + YY + "! Time:!" + HH + "!:!" + Min + "!hrs Reason:!" + msg + "! ");
                    MM=Min=HH=DD=YY = 0;
                }else if(messageText.equalsIgnoreCase("/reminder")){
                    messageArea.setText("/reminder.");
                    popCalendarAndClock();
                }else{
                    // Any other text closes the popup, except "/." which keeps it open while a
                    // reminder is pending.
                    if(popup!=null && !messageText.equals("/.")) {
                        popup.dismiss();
                    }
                }
                // The runnable reschedules itself, so the loop only stops when onPause removes r.
                h.postDelayed(r, delay);
            }
        }, delay);
        super.onResume();
    }

    @Override
    protected void onPause() {
        h.removeCallbacks(r); //stop handler when activity not visible
        super.onPause();
        count+=count_of_usage;
    }

    /**
     * Group chats live under messages/<group id> as it stands.
     */
    private void groupChatReference() {
        FirebaseReference = new Firebase(getString(R.string.firebase_url)+"messages/"+otherNumber);
    }

    /**
     * The smaller number goes first so both people reach the same node; for example, 555 and 123
     * both give messages/123_555. Both numbers must parse as long, or NumberFormatException is
     * thrown.
     */
    private void singleChatReference() {
        if(Long.parseLong(userNumber)>Long.parseLong(otherNumber)){
            firstNumber = Long.parseLong(otherNumber);
            secondNumber = Long.parseLong(userNumber);
        }else{
            firstNumber = Long.parseLong(userNumber);
            secondNumber = Long.parseLong(otherNumber);
        }
        FirebaseReference = new Firebase(getString(R.string.firebase_url)+"messages/"+Long.toString(firstNumber)+"_"+Long.toString(secondNumber));
    }

    private void checkIfNumberExists() {
        FirebaseReference = new Firebase(getString(R.string.firebase_url)+"users");
        // Queries users whose Phone equals otherNumber. Every match sets the exists flag and
        // replaces the title with the Name field.
        FirebaseReference.orderByChild("Phone").equalTo(otherNumber).addChildEventListener(userListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Map number = dataSnapshot.getValue(Map.class);
                String tempKey = number.get("Phone").toString();
                if(tempKey.equals(otherNumber)){
                    otherUserExists = true;
                    otherName = number.get("Name").toString();
                    getSupportActionBar().setTitle(otherName);
                }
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
    @Override
    public void onStop(){
        super.onStop();
        // Finishing on stop means leaving the screen destroys it, and onDestroy then detaches the
        // listeners.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal goes through a new reference to the same users location. FirebaseReference holds
        // the messages node by now, which is where messageListener was attached.
        new Firebase(getString(R.string.firebase_url)+"users").removeEventListener(userListener);
        FirebaseReference.removeEventListener(messageListener);
    }

    public void chatRun() {
        messageText = messageArea.getText().toString();
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageText= messageArea.getText().toString();
                // Only non-empty text is pushed, but the box is cleared and the connection is
                // checked on every click.
                if(!messageText.equals("")) {
                    // A one-to-one chat whose number was not found still sends, after a toast and
                    // with a suffix appended to the text.
                    if(!otherUserExists && !otherNumber.contains("_")){
                        try{
                            Toast.makeText(getApplicationContext(),"UNABLE TO SEND AS THE OTHER PERSON IS NOT A SPArK USER !", Toast.LENGTH_LONG).show();
                        }catch(Exception e){
                            Toast.makeText(getApplicationContext(),"UNABLE TO SEND AS THE OTHER PERSON IS NOT A SPArK USER !", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                            messageText+="\n (Sent as SPArK chat)";
                    }
                    encryptedString = encrypt(messageText);
                    Map<String,String> map = new HashMap<String,String>();
                    map.put("Message",encryptedString);
                    map.put("User",userNumber);
                    // push() creates a new child under the chat node, so each message gets its own
                    // key; the Message and User keys must match what onChildAdded reads.
                    FirebaseReference.push().setValue(map);}
                    messageArea.setText("");
                // The snackbar appears after the push has been issued, whenever isConnected
                // returns false.
                if (!isConnected(getApplicationContext())) {
                    snackbarOffline.show();
                }

            }
        });


        // onChildAdded runs for each message already stored when the listener attaches and then
        // for each new one. That is how history and live messages both become bubbles.
        FirebaseReference.addChildEventListener(messageListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Map map = dataSnapshot.getValue(Map.class);
                String message = map.get("Message").toString();
                final String user = map.get("User").toString();
                try{
                    SecretKeySpec sks = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(),"AES");
                    Cipher cipher = Cipher.getInstance("AES");
                    // This reverses encrypt's byte-to-char mapping: casting a char back to byte
                    // keeps its low eight bits. For example, byte -3 became char 0xFFFD and
                    // returns as -3.
                    byte[] mybytes = new byte[message.length()];
                    for(int i=0;i<message.length();i++){
                        mybytes[i] = (byte)message.charAt(i);
                    }
                    cipher.init(Cipher.DECRYPT_MODE,sks);
                    decryptedString = new String(cipher.doFinal(mybytes));
                }catch(Exception e){
                    // Not in the stored form: shown as it is, not as the previous message.
                    decryptedString = message;
                }
                // Messages whose User equals this device's number are drawn as type 1 (own); all
                // others are type 2.
                if(user.equals(userNumber)){
                    addMessageBox(decryptedString,1,user);
                }else{
                    addMessageBox(decryptedString,2,user);
                }
                // Runs for each message, so a pinned text brings back the banner whenever it
                // loads.
                checkPinned(decryptedString);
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

    /**
     * The form in which messages are stored: AES, each byte kept as one char. ScheduledReceiver
     * stores its messages in it too.
     */
    static String encrypt(String messageText) {
        String encryptedString = null;
        // Returns null if any step throws. Text bytes come from the platform default charset, the
        // same one used when decrypting with new String(...).
        try {
            SecretKeySpec sks = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, sks);
            byte[] encrypted = cipher.doFinal(messageText.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : encrypted) {
                sb.append((char) b);
            }
            encryptedString = sb.toString();
        }catch(Exception e){

        }
        return encryptedString;
    }

    public void addMessageBox(final String message, int type, String from)
    {
        // Four bubble colours, picked by randomColor for own messages.
        int rcolor [] = new int[4] ;
        rcolor[0] = Color.argb(255,237,41,57);
        rcolor[1]= Color.argb(255,15,82,186);
        rcolor[2] = Color.argb(255,0,168,107);
        rcolor[3] = Color.argb(255,255,167,0);
        Button setReminder = new Button(this);
        final TextView textView = new TextView(this);
        final TextView fromView = new TextView(this);
        fromView.setText("u");
        fromView.setTextSize(15);
        setReminder.setText("SET");
        setReminder.setBackgroundResource(R.drawable.reminder_button);
        setReminder.setTextColor(Color.BLACK);
        // Half the screen width is used as the fixed bubble width.
        int widthOfScreen = getWindowManager().getDefaultDisplay().getWidth()/2;
        textView.setWidth(widthOfScreen);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setText(message);
        // lp1 is shared by the bubble and the SET button. The bubble gets lp2 later, so in the end
        // these margins, with an 870 left margin for own messages, apply only to the button.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp1.setMargins(0,0,0,10);
        textView.setLayoutParams(lp1);
        if(type==1){
            lp1.setMargins(870,0,0,10);
        }
        setReminder.setLayoutParams(lp1);
        // A long press shows the pin, copy, translate and cancel buttons, hides send, and records
        // this bubble's text for those actions.
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                pinFAB.setVisibility(View.VISIBLE);
                copyFAB.setVisibility(View.VISIBLE);
                translateFAB.setVisibility(View.VISIBLE);
                cancelFAB.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
                selectedMsg = message;
                if(selectedMsg.indexOf('\'') == -1){
                    selectedMsg.replaceAll("'","");
                }
                return true;
            }
        });

        if(type == 1){
            textView.setBackgroundResource(R.drawable.user_color);
            // mutate() gives this bubble its own copy of the drawable, so changing its colour does
            // not recolour other bubbles that use the same resource.
            GradientDrawable drawable = (GradientDrawable) textView.getBackground().mutate();
            drawable.setColor(rcolor[randomColor]);
            textView.setTextColor(Color.WHITE);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            fromView.setText("You");
            fromView.setTextColor(Color.WHITE);
            // The sender label sits 130 px from the right edge, and the bubble sits half a screen
            // plus 50 px from it.
            fromView.setX(getWindowManager().getDefaultDisplay().getWidth()-130);
            textView.setX(getWindowManager().getDefaultDisplay().getWidth()-widthOfScreen-50);
        }
        else{
            textView.setBackgroundResource(R.drawable.other_color);
            textView.setTextColor(Color.BLACK);
            int i =0;
            if(search){
                // Case-insensitive substring test against each blacklist word. Any match greys the
                // text, blackens the bubble and strikes it through, and more matches only repeat
                // the same styling.
                for(i=0;i<arrayWords.length;i++){
                    if(message.toLowerCase().indexOf(arrayWords[i].toLowerCase())!=-1){
                        textView.setTextColor(Color.GRAY);
                        GradientDrawable drawable = (GradientDrawable) textView.getBackground().mutate();
                        drawable.setColor(Color.BLACK);
                        strikeText(textView);
                    }
                }
            }
            // Shows the looked-up name once found, otherwise the raw User number from the message.
            if(otherName.equals("NO_NAME_SET")){
                fromView.setText(from);
            }else{
                fromView.setText(otherName);
            }
            textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            fromView.setTextColor(Color.WHITE);
        }
        textView.setPadding(30,30,30,30);
        textView.setTextSize(20);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
        textView.setLayoutParams(lp2);
        layout.addView(fromView);
        layout.addView(textView);
        // The SET button is added only when "/reminder" appears and the first character is not a
        // letter. A template such as "/reminder Date:..." qualifies; "see /reminder" does not.
        if(message.contains("/reminder")){
            if(Character.isAlphabetic(message.charAt(0))){}else {
                layout.addView(setReminder);
            }
        }
        scrollView.fullScroll(View.FOCUS_DOWN);
        setReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uses the "!" field positions written by the poll loop. A text with too few
                    // fields or non-numeric parts throws, and the catch below shows a toast.
                    String[] reminder = message.split("!", 13);
                    int DD = Integer.parseInt(reminder[1]);
                    int MM = Integer.parseInt(reminder[3]);
                    int YY = Integer.parseInt(reminder[5]);
                    int hh = Integer.parseInt(reminder[7]);
                    int mm = Integer.parseInt(reminder[9]);
                    String title = reminder[11];
                    String dateTime = YY+"/0"+MM+"/0"+DD+" 0"+hh+":0"+mm+":00";
                    // A failed parse leaves date null; the NullPointerException on the next step
                    // falls into the RuntimeException catch and shows the toast.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date date = null;
                    try{
                        date = sdf.parse(dateTime);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    long epoch=date.getTime();
                    // Opens the calendar's event editor with the parsed start, an end 10000 ms (10
                    // s) later, and the reason as title.
                    Intent calIntent = new Intent(Intent.ACTION_EDIT);
                    calIntent.setType("vnd.android.cursor.item/event");
                    calIntent.putExtra("beginTime", epoch);
                    calIntent.putExtra("allDay", false);
                    calIntent.putExtra("endTime", epoch + 10000);
                    calIntent.putExtra("title",title );
                    startActivity(calIntent);
                } catch (RuntimeException e) {
                    // The message holds "/reminder" but not the full Date/Time/Reason form.
                    Toast.makeText(chatWindow.this, "INVALID REMINDER", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void pinMessage(String message){
        // Apostrophes are removed here and in checkPinned, so the stored value and the later
        // search match.
        String msg = message.replaceAll("'","");
        dobject.open();
        // Key is the message's first character plus the first five characters of otherNumber; for
        // example, "Hello" in chat "98765432" gives "H98765". An empty message or an otherNumber
        // shorter than five characters throws StringIndexOutOfBoundsException.
        String key = msg.charAt(0)+otherNumber.substring(0,5);
        dobject.createInsert(key,msg+"["+otherNumber);
        dobject.close();
        checkPinned(msg);
    }

    public void checkPinned(String message){
        String msg = message.replaceAll("'","");
        dobject.open();
        String result = dobject.search(msg+"["+otherNumber);
        dobject.close();
        // Any result other than "-1" shows the banner with this text; no branch here hides it
        // again.
        if(!result.equals("-1")){
        pinned_message.setVisibility(View.VISIBLE);
        pinned_message.setText(msg);
        }
    }

    public void toolClick(View view) {
        // Sends the long-pressed text to a chooser of apps that handle ACTION_TRANSLATE.
        Intent translateIntent = new Intent(Intent.ACTION_TRANSLATE);
        translateIntent.putExtra(Intent.EXTRA_TEXT, selectedMsg);
        startActivity(Intent.createChooser(translateIntent, "Translate with..."));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Records the input box's screen position, shifted up 140 px, as the popup anchor. It is
        // refreshed on every focus change.
        int[] location = new int[2];
        messageArea.getLocationOnScreen(location);
        p = new Point();
        p.x = location[0];
        p.y = location[1] - 140;
    }

    private void showPopup(final Activity context, Point p) {
        // Fixed 250×100 px popup placed 30 px right and down from the anchor. Being focusable lets
        // it take touches while open.
        int popupWidth = 250;
        int popupHeight = 100;
        // Inflate the popup_layout.xml
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.popup);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.popup_layout, viewGroup);
        // Creating the PopupWindow
        popup = new PopupWindow(this);
        popup.setContentView(layout);
        popup.setWidth(popupWidth);
        popup.setHeight(popupHeight);
        popup.setFocusable(true);
        int OFFSET_X = 30;
        int OFFSET_Y = 30;
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);

    }

    public void getReminder(View view) {
        // Opens the same dialogs as typing "/reminder".
        popCalendarAndClock();

    }

    /**
     * Reminder reason shown in the template. It changes only when OK is pressed in the prompt, so
     * a later reminder reuses the previous reason unless it is re-entered.
     */
    String msg = "No Message";
    private void popCalendarAndClock(){

        // Pickers start from cal, which the listeners below update, so they reopen at the last
        // chosen date and time.
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // Time, date and prompt dialogs are all shown at once without waiting for each other;
        // their results reach the fields only through the listeners.
        TimePickerDialog tPD = new TimePickerDialog(this,timeSetListener,hour,minute,true);
        tPD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tPD.show();
        DatePickerDialog dPD = new DatePickerDialog(chatWindow.this,dateSetListener,year,month,day);
        dPD.show();
        LayoutInflater li = LayoutInflater.from(chatWindow.this);
        View promptView = li.inflate(R.layout.prompts,null );
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(chatWindow.this);
        alertBuilder.setView(promptView);
        final EditText userInput = (EditText) promptView.findViewById(R.id.reminder_msg);
        alertBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                msg = userInput.getText().toString();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertdialog = alertBuilder.create();
        alertdialog.show();
    }
    /**
     * Undoes the long-press state: action buttons hidden, send button shown again.
     */
    public void cancelFAB(View view) {
        cancelFAB.setVisibility(View.GONE);
        pinFAB.setVisibility(View.GONE);
        translateFAB.setVisibility(View.GONE);
        copyFAB.setVisibility(View.GONE);
        sendFAB.setVisibility(View.VISIBLE);
    }

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DATE, dayOfMonth);
            YY = year;
            // The picker's month is 0-based, so January arrives as 0 and is stored as MM 1. That
            // keeps MM non-zero, which the poll loop uses as its "date picked" signal.
            MM = monthOfYear + 1;
            DD = dayOfMonth;
        }
    };
    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
           cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            HH = hourOfDay;
            Min = minute;
            // Marks a template as pending so the poll loop writes it when the box reads "/.".
            reminderWritten = 0;
        }
    };

    public void onPin(View view) {
        // Pins the text stored by the last long press.
        pinMessage(selectedMsg);
    }

    public void closeFAB(View view) {
        cancelFAB(view);
    }

    public void onCopy(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies the last long-pressed text as plain text labelled "Message".
        ClipData clip = ClipData.newPlainText("Message", selectedMsg);
        clipboard.setPrimaryClip(clip);
    }

    private void strikeText(TextView textView) {
        // OR-ing in the flag keeps any paint flags the view already has.
        textView.setPaintFlags(textView.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
    }
    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True only if the active network is connected or connecting and the Wi-Fi or mobile
        // network is too. An active network of any other type returns false. getNetworkInfo
        // returns null for a type the device lacks, so the null checks matter.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((mobile != null && mobile.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting())) return true;
            else return false;
        } else
            return false;
    }
}
