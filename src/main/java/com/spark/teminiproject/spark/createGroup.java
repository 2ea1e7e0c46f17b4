package com.spark.teminiproject.spark;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Creates a group chat. Its key is the group name, the creator's number and the members' numbers,
 * joined by "_", which chatList shows as a group card for everyone whose number it holds.
 */
public class createGroup extends AppCompatActivity {
    TextInputEditText editTextName, editTextMembers;
    long phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        phone = getIntent().getExtras().getLong("phone");
        editTextName = (TextInputEditText) findViewById(R.id.enterGroupName);
        editTextMembers = (TextInputEditText) findViewById(R.id.enterMembers);
    }

    public void makeGroup(View view) {
        String name = editTextName.getText().toString().trim();
        String members = editTextMembers.getText().toString().replaceAll("\\s", "");
        if (name.isEmpty()) {
            editTextName.setError("GROUP NAME IS REQUIRED");
            editTextName.requestFocus();
            return;
        }
        // chatList tells group keys by a leading letter; chatWindow titles a group by the text before "_";
        // the key is a Firebase path, which can't hold '.', '#', '$', '[', ']' and nests at '/'
        if (!name.matches("\\p{L}[\\p{L}0-9 ]*")) {
            editTextName.setError("THE NAME MUST START WITH A LETTER AND HOLD ONLY LETTERS, DIGITS AND SPACES");
            editTextName.requestFocus();
            return;
        }
        if (!members.matches("\\d{10}(,\\d{10})*")) {
            editTextMembers.setError("ENTER TEN-DIGIT NUMBERS SEPARATED BY COMMAS");
            editTextMembers.requestFocus();
            return;
        }
        Intent intent = new Intent(this, chatWindow.class);
        intent.putExtra("otherNumber", name + "_" + phone + "_" + members.replace(',', '_'));
        intent.putExtra("userNumber", String.valueOf(phone));
        finish();
        startActivity(intent);
    }
}
