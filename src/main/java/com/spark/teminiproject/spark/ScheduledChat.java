/*
 * Lets the user schedule a message to a phone number at a chosen date and time, then sets an alarm
 * that hands the details to ScheduledReceiver at that moment. setDateTime opens the pickers, and
 * their listeners write the chosen moment into the shared Calendar cal and the DD/MM/YY/HH/Min
 * fields and show it in the date field. setSchedule checks the number and date, then
 * checkIfNumberExists asks the users node of the Firebase database whether anyone has that phone
 * number and, once the answer arrives, sets the alarm and shows the confirmation dialog. The
 * contact picker path can fill the number field from a phone contact.
 */
package com.spark.teminiproject.spark;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.Calendar;

public class ScheduledChat extends AppCompatActivity {

    TextInputEditText enterMessage,dateInput,enterNumber;
    /**
     * MM holds the month as 1 to 12 for the display text, while cal keeps Calendar's own 0-based
     * month.
     */
    int DD,MM,YY,HH,Min;
    Firebase FirebaseReference;
    /**
     * The sender's own number, read from the "Phone" extra of the launching intent and passed on
     * to the receiver as "User".
     */
    Long phone;
    String dateTime,sendToNumber;
    /**
     * Created only in popCalendarAndClock and filled by the two picker listeners; its time in
     * milliseconds becomes the alarm's trigger time.
     */
    Calendar cal;
    /**
     * Request code that onActivityResult uses to recognise the contact picker's result.
     */
    final int SELECT_PHONE_NUMBER=2015;
    int dateTimeSet;
    AlertDialog.Builder alert;
    /**
     * Final value comes from the single-value read in checkIfNumberExists and travels to the
     * receiver as "UserStatus".
     */
    boolean otherUserExists;
    ChildEventListener cel;
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DATE, dayOfMonth);
            YY=year;
            // DatePicker reports months from 0, so March arrives as 2 and is stored in MM as 3,
            // while cal takes the raw 2 because Calendar.MONTH is also 0-based.
            MM=month+1;
            DD=dayOfMonth;
        }
    };
    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            // Zeroing the seconds makes the alarm fall on the chosen minute instead of keeping the
            // seconds from when the pickers opened.
            cal.set(Calendar.SECOND, 0);
            HH=hourOfDay;
            Min=minute;
            dateTimeSet=1;
            // Uses DD, MM and YY as last set by the date listener. Numbers are not zero-padded, so
            // 09:05 shows as "9:5".
            dateTime="Date : " + Integer.toString(DD) + "/" + Integer.toString(MM) + "/" + Integer.toString(YY) + "-- Time : " + Integer.toString(HH) + ":" + Integer.toString(Min);
            dateInput.setText(dateTime);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduled_chat);
        // getLong returns 0 when the "Phone" key is absent, and getExtras must not be null for
        // this call to succeed.
        phone=getIntent().getExtras().getLong("Phone");
        enterMessage=(TextInputEditText)findViewById(R.id.enterMessage);
        dateInput=(TextInputEditText)findViewById(R.id.enterDateTime);
        enterNumber=(TextInputEditText)findViewById(R.id.enterNumber);
        otherUserExists=false;
        // Built once and shown again after each successful schedule. Its CLOSE button only
        // dismisses the dialog.
        alert=new AlertDialog.Builder(this);
        alert.setMessage("Your Message has been sheduled and will be sent").setTitle("SCHEDULED MESSAGE")
                .setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // Firebase needs the Android context set before checkIfNumberExists creates any reference.
        Firebase.setAndroidContext(this);
    }
    public void setDateTime(View view){
        popCalendarAndClock();
    }

    public void popCalendarAndClock() {
        // A fresh Calendar each time, so the pickers open on the current date and time and any
        // earlier choice is replaced.
        cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int hr=cal.get(Calendar.HOUR_OF_DAY);
        int min=cal.get(Calendar.MINUTE);
        // The time picker is shown first so that the date picker opens on top of it
        TimePickerDialog timePickerDialog=new TimePickerDialog(ScheduledChat.this, timeSetListener, hr,min, true);
        timePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        timePickerDialog.show();
        new DatePickerDialog(ScheduledChat.this, dateSetListener,year,month,day).show();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.prompts, null);
    }
    /**
     * Requires a number of digits only, which ScheduledReceiver parses as a long. The date check
     * passes if any of DD, MM or YY is nonzero or the date field has any text.
     */
    public void setSchedule(View view) {
        // The "*" also matches an empty string, which then reaches the empty check below. Spaces,
        // "+" and "-" fail here.
        if (!enterNumber.getText().toString().matches("[0-9]*")) {
            enterNumber.setError("ENTER A VALID NUMBER");
            enterNumber.requestFocus();
            return;
        }
        if (!enterNumber.getText().toString().isEmpty())
        {
            if(!(DD==0&&MM==0&&YY==0)||!dateInput.getText().toString().isEmpty()) {
                sendToNumber=enterNumber.getText().toString();
                checkIfNumberExists();
            }else {
                dateInput.setError("ENTER A VALID DATE");
                dateInput.requestFocus();
            }
        }else {
            enterNumber.setError("ENTER A NUMBER");
            enterNumber.requestFocus();
        }
    }
    /**
     * The single-value read of the same query sets otherUserExists from its own answer, drops the
     * child listener and sets the alarm.
     */
    private void checkIfNumberExists(){
        // The base URL comes from a string resource, and the users node sits directly under it.
        FirebaseReference=new Firebase(getString(R.string.firebase_url)+"users/");
        // Matches user records whose Phone child equals the number the message goes to.
        FirebaseReference.orderByChild("Phone").equalTo(sendToNumber).addChildEventListener(cel=new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            otherUserExists=true;
            Toast.makeText(ScheduledChat.this,"TRUE",Toast.LENGTH_SHORT).show();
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
        // Firebase calls onDataChange once with every matching child, so hasChildren reports
        // whether at least one user record has this Phone value.
        FirebaseReference.orderByChild("Phone").equalTo(sendToNumber).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                FirebaseReference.removeEventListener(cel);
                otherUserExists=dataSnapshot.hasChildren();
                String message=enterMessage.getText().toString();
                AlarmManager alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);
                // The extra keys and types must match what ScheduledReceiver reads: "Number" as a
                // String, "User" as a long and "UserStatus" as a boolean.
                Intent intent=new Intent(ScheduledChat.this.getApplicationContext(),ScheduledReceiver.class);
                intent.setAction("com.spark.scheduled.message");
                intent.putExtra("Message",message);
                intent.putExtra("Number",sendToNumber);
                intent.putExtra("User",phone);
                intent.putExtra("UserStatus",otherUserExists);
                // Request code 0 with the same action and component gives an equal PendingIntent
                // each time, so FLAG_UPDATE_CURRENT swaps in the new extras. The set call below
                // then replaces any alarm still pending, which leaves one scheduled message at a
                // time.
                PendingIntent pendingIntent=PendingIntent.getBroadcast(getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
                // RTC_WAKEUP fires at wall-clock time and wakes the device. A time already past
                // fires right away.
                alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                alert.show();
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                // No alarm is set on this path.
                Toast.makeText(ScheduledChat.this,"UNABLE TO SCHEDULE : "+firebaseError.getMessage(),Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    public void getContact(View view){
        // Picking by Phone.CONTENT_TYPE returns a URI to a single phone-number row, which has the
        // NUMBER column read below.
        Intent phoneIntent=new Intent(Intent.ACTION_PICK);
        phoneIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(phoneIntent, SELECT_PHONE_NUMBER);
    }

    protected void onActivityResult(int reqCode,int resultCode,Intent data){
        if(reqCode==SELECT_PHONE_NUMBER){
            if(resultCode==ScheduledChat.RESULT_OK){
                Uri contact=data.getData();
                Cursor cursor=getContentResolver().query(contact,null,null,null,null);
                if(cursor!=null&&cursor.moveToFirst()){
                    int dataInt=cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameInt=cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                    String numberValue=cursor.getString(dataInt);
                    String nameValue=cursor.getString(nameInt);
                    // Strip spaces and separators, then drop a two-digit country code
                    numberValue=numberValue.replaceAll( "\\s", "" );
                    numberValue=numberValue.replaceAll( "-", "" );
                    // Example: "+12 34567-89012" becomes "123456789012", which has 12 characters,
                    // and substring(2) leaves "3456789012".
                    numberValue=numberValue.replaceAll("[-+.^:,()]","");
                    if(numberValue.length()>=12){
                        numberValue=numberValue.substring(2);
                    }
                    // Numbers of 10 or 11 digits are kept as they are. Shorter ones are rejected
                    // and leave the field unchanged.
                    if(numberValue.length()<10){
                        Toast.makeText(this,"INVALID NUMBER",Toast.LENGTH_SHORT).show();
                    }else {
                        enterNumber.setText(numberValue);
                    }
                }
                // Closes the cursor even when it held no rows.
                if(cursor!=null){
                    cursor.close();
                }
            }
        }
    }
}
