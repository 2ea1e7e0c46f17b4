/*
 * Lets the user edit a five-word blacklist kept through blacklistDatabase. onCreate opens the
 * database, loads the saved words into five text fields and closes it again. updateBlacklist, tied
 * to a button, clears the table, writes one row per field with ids "1" to "5", then confirms with
 * a dialog whose button ends the activity.
 */
package com.spark.teminiproject.spark;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

public class blacklistMessages extends AppCompatActivity {
    EditText editText1,editText2,editText3,editText4,editText5;
    blacklistDatabase bDB;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist_messages);
        editText1=(EditText)findViewById(R.id.editText1);
        editText2=(EditText)findViewById(R.id.editText2);
        editText3=(EditText)findViewById(R.id.editText3);
        editText4=(EditText)findViewById(R.id.editText4);
        editText5=(EditText)findViewById(R.id.editText5);

        bDB=new blacklistDatabase(this);
        // The database is open only while it is being read here and while it is written in
        // updateBlacklist.
        bDB.open();
        String[]arr=bDB.search();
        // "No Value" marks an empty table. Otherwise all five fields are set from the array slots,
        // an "END_BLACKLIST" slot leaving its field empty.
        if(!arr[0].equals("No Value")){
            editText1.setText(arr[0].equals("END_BLACKLIST")?"":arr[0]);
            editText2.setText(arr[1].equals("END_BLACKLIST")?"":arr[1]);
            editText3.setText(arr[2].equals("END_BLACKLIST")?"":arr[2]);
            editText4.setText(arr[3].equals("END_BLACKLIST")?"":arr[3]);
            editText5.setText(arr[4].equals("END_BLACKLIST")?"":arr[4]);
        }
        bDB.close();

    }

    public void updateBlacklist(View view){
       // Reopened because onCreate closed it after loading.
       bDB.open();
        // Clearing first matters because the ids are primary keys: writing "1" again while the old
        // row exists would fail, and the old word would stay.
        bDB.deleteAll();
        // Empty fields store "END_BLACKLIST", so every save writes exactly five rows. On the next
        // open, that field is shown empty again.
        if(!editText1.getText().toString().equals("")){
            // Ids are strings because the id column is TEXT. Slot order matches the field order,
            // so the words load back into the same fields.
            bDB.createInsert(Integer.toString(1),editText1.getText().toString());
        }else{
            bDB.createInsert(Integer.toString(1),"END_BLACKLIST");
        }
        if(!editText2.getText().toString().equals("")){
            bDB.createInsert(Integer.toString(2),editText2.getText().toString());
        }else {
            bDB.createInsert(Integer.toString(2),"END_BLACKLIST");
        }
        if(!editText3.getText().toString().equals("")){
            bDB.createInsert(Integer.toString(3),editText3.getText().toString());
        }else {
            bDB.createInsert(Integer.toString(3),"END_BLACKLIST");
        }
        if(!editText4.getText().toString().equals("")){
            bDB.createInsert(Integer.toString(4),editText4.getText().toString());
        }else {
            bDB.createInsert(Integer.toString(4),"END_BLACKLIST");
        }
        if(!editText5.getText().toString().equals("")){
            bDB.createInsert(Integer.toString(5),editText5.getText().toString());
        }else {
            bDB.createInsert(Integer.toString(5),"END_BLACKLIST");
        }
        bDB.close();

        // Shown after the database is closed. The CLOSE button finishes the activity and returns
        // to the previous screen.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("YOUR PREFERENCES HAVE BEEN SAVED\nTHOSE WORDS WILL NOT APPEAR IN YOUR FEED")
                .setTitle("BLACKLIST")
                .setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        blacklistMessages.this.finish();
                    }
                });
        builder.show();
    }
}
