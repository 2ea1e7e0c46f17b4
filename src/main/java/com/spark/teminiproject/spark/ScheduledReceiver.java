/*
 * Runs when the alarm from ScheduledChat fires and posts the scheduled message into the Firebase
 * conversation between the sender and the recipient. onReceive copies the intent extras into
 * fields, builds the messages/<smaller>_<larger> reference for the matching action, and calls
 * sendMessage, which pushes an encrypted record under it. The UserStatus flag only decides whether
 * a toast is shown, and the push runs in both cases.
 */
package com.spark.teminiproject.spark;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.firebase.client.Firebase;

import java.util.HashMap;
import java.util.Map;

public class ScheduledReceiver extends BroadcastReceiver {
    Long userNumber;
    Long otherNumber;
    String message;
    Long firstNumber;
    Long secondNumber;
    Firebase FirebaseReference;
    boolean otherUserExists;
        @Override
        public void onReceive(Context context, Intent intent) {
            Firebase.setAndroidContext(context);
            Bundle bundle=intent.getExtras();
            userNumber=bundle.getLong("User");
            // ScheduledChat allows only digits here. parseLong throws NumberFormatException on an
            // empty string or on a value too large for a long.
            otherNumber=Long.parseLong(bundle.getString("Number"));
            message=bundle.getString("Message");
            otherUserExists=bundle.getBoolean("UserStatus");
            Log.d("USER",Long.toString(userNumber));
            Log.d("OTHER",Long.toString(otherNumber));
            Log.d("message",message);
            if(otherUserExists)
                Log.d("CHECk","EXISTS");
            // Only this action builds the reference and sends. Any other action only logs the
            // extras.
            if(intent.getAction().equals("com.spark.scheduled.message")){
                // The conversation key puts the smaller number first
                if(userNumber>otherNumber){
                    firstNumber=otherNumber;
                    secondNumber=userNumber;
                }else {
                    secondNumber=otherNumber;
                    firstNumber=userNumber;
                }
                FirebaseReference=new Firebase(context.getString(R.string.firebase_url)+"messages/"+Long.toString(firstNumber)+"_"+Long.toString(secondNumber));
                sendMessage(context);
            }
        }
        private void sendMessage(Context context){
            if(!otherUserExists){
                try{
                    Toast.makeText(context,"UNABLE TO SEND AS THE OTHER PERSON IS NOT A SPArK USER !",Toast.LENGTH_LONG).show();
                }catch (Exception e){
                    Toast.makeText(context,"UNABLE TO SEND AS THE OTHER PERSON IS NOT A SPArK USER !",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            Map<String,String>scheduledMessage=new HashMap<String, String>();
            // Stored in the form chatWindow writes and reads.
            scheduledMessage.put("Message",chatWindow.encrypt(message));
            // The sender number is stored as a string, beside the message.
            scheduledMessage.put("User",Long.toString(userNumber));
            // push() adds a child under a new generated, time-ordered key, so each message is
            // added instead of overwriting the one before.
            FirebaseReference.push().setValue(scheduledMessage);
        }
}
