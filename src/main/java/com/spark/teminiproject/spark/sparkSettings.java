/*
 * Runs a settings screen where the user picks a chat colour mode (one fixed colour from four
 * buttons, or random) and a grid size from a seek bar. onCreate loads both values from two local
 * databases and sets up the controls to match. The click handlers and mode toggles keep the chosen
 * colour in the setting field. goToChatList is reached from the confirm button or a back press. It
 * saves both values and opens chatList, passing along the Email, Name and Phone extras this screen
 * received.
 */
package com.spark.teminiproject.spark;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;

public class sparkSettings extends AppCompatActivity {
    SeekBar seekBar;
    RadioButton radioButtonConstant, radioButtonRandom;
    Button buttonBlue, buttonYellow,buttonRed ,buttonGreen;
    /**
     * setting holds the colour choice: 0 red, 1 blue, 2 green, 3 yellow, 4 random.
     * progressChangedValue is the grid size to save, which is the seek bar progress plus one.
     */
    int progressChangedValue, setting;
    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spark_settings);
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, and this line would then throw
        // a NullPointerException.
        phone = Long.toString(extras.getLong("Phone"));

        seekBar = (SeekBar)findViewById(R.id.seekBar);
        radioButtonConstant = (RadioButton)findViewById(R.id.radioButtonConstant);
        radioButtonRandom = (RadioButton)findViewById(R.id.radioButtonRandom);

        buttonRed = (Button)findViewById(R.id.buttonR);
        buttonBlue = (Button)findViewById(R.id.buttonB);
        buttonYellow = (Button)findViewById(R.id.buttonY);
        buttonGreen = (Button)findViewById(R.id.buttonG);

        settingsDatabase settingsDb = new settingsDatabase(this);
        settingsDb.open();
        String colorSet = settingsDb.getbubble();
        settingsDb.close();

        int sizeInt = 1;
        recyclerDatabase recyDa = new recyclerDatabase(this);
        recyDa.open();
        // "No Value" means no stored size, so the seek bar stays at 1. Otherwise the stored size
        // must parse as an int and is shifted down by one, so a stored 3 becomes progress 2.
        if(!recyDa.getGridSize().equals("No Value")){
            sizeInt = Integer.parseInt(recyDa.getGridSize());
            sizeInt = sizeInt-1;
        }
        recyDa.close();
        seekBar.setProgress(sizeInt);

        // This local array shadows the setting field, which is why the field is written as
        // this.setting below.
        // Only the text before the first "_" is used. It must parse as an int or onCreate throws.
        String setting[] = colorSet.split("_",2);
        int colorNumber = Integer.parseInt(setting[0]);
        // Any stored number above 3 means random mode, while 0 to 3 name a fixed colour.
        if(colorNumber>3){
            toggleRandom();
        }else{
            toggleConstant();
            // keep the stored colour unless the user picks another one
            this.setting = colorNumber;
            if(setting[0].equals("0")){
                buttonRed.setText("SELECTED");
                buttonRed.setTextColor(Color.WHITE);
            }
            if(setting[0].equals("1")){
                buttonBlue.setText("SELECTED");
                buttonBlue.setTextColor(Color.WHITE);
            }
            if(setting[0].equals("2")){
                buttonGreen.setText("SELECTED");
                buttonGreen.setTextColor(Color.WHITE);
            }
            if(setting[0].equals("3")){
                buttonYellow.setText("SELECTED");
                buttonYellow.setTextColor(Color.WHITE);
            }

        }

    }

    public void toggleColorRandom(View v){
            toggleRandom();
    }

    public void toggleColorConstant(View v){
            toggleConstant();
    }

    /**
     * Hides and disables all four colour buttons and clears their labels, so no button appears
     * selected while random mode is active.
     */
    private void toggleRandom(){
        radioButtonConstant.setChecked(false);
        radioButtonRandom.setChecked(true);
        setting=4;
        buttonRed.setClickable(false);
        buttonRed.setVisibility(View.GONE);
        buttonBlue.setClickable(false);
        buttonBlue.setVisibility(View.GONE);
        buttonGreen.setClickable(false);
        buttonGreen.setVisibility(View.GONE);
        buttonYellow.setClickable(false);
        buttonYellow.setVisibility(View.GONE);
        buttonBlue.setText("");
        buttonYellow.setText("");
        buttonRed.setText("");
        buttonGreen.setText("");
    }

    private void toggleConstant(){
        radioButtonConstant.setChecked(true);
        radioButtonRandom.setChecked(false);
        buttonRed.setClickable(true);
        buttonRed.setVisibility(View.VISIBLE);
        buttonBlue.setClickable(true);
        buttonBlue.setVisibility(View.VISIBLE);
        buttonGreen.setClickable(true);
        buttonGreen.setVisibility(View.VISIBLE);
        buttonYellow.setClickable(true);
        buttonYellow.setVisibility(View.VISIBLE);
        // When leaving random mode, blue (1) becomes the default so that setting is never left at
        // 4 while the constant option is checked. During onCreate the field is still 0 here, so
        // this branch is skipped and the stored colour is assigned right after.
        if(setting==4){
            setting=1;
            buttonBlue.setText("SELECTED");
            buttonBlue.setTextColor(Color.WHITE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause closes this screen whenever it leaves the foreground. Choices are
        // only saved if goToChatList ran first.
        finish();
    }

    public void confirmSettings(View v){
        goToChatList();
    }

    /**
     * Each colour handler labels its own button and blanks the other three, so only one button
     * shows SELECTED.
     */
    public void blueClick(View v){
        buttonBlue.setText("SELECTED");
        buttonBlue.setTextColor(Color.WHITE);
        buttonRed.setText("");
        buttonYellow.setText("");
        buttonGreen.setText("");
        setting=1;

    }

    public void redClick(View v){
        buttonRed.setText("SELECTED");
        buttonRed.setTextColor(Color.WHITE);
        buttonBlue.setText("");
        buttonYellow.setText("");
        buttonGreen.setText("");
        setting=0;
    }

    public void greenClick(View v){
        buttonGreen.setText("SELECTED");
        buttonGreen.setTextColor(Color.WHITE);
        buttonBlue.setText("");
        buttonYellow.setText("");
        buttonRed.setText("");
        setting=2;
    }

    public void yellowClick(View v){
        buttonYellow.setText("SELECTED");
        buttonYellow.setTextColor(Color.WHITE);
        buttonBlue.setText("");
        buttonRed.setText("");
        buttonGreen.setText("");
        setting=3;
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this activity, and goToChatList then saves the choices and
        // opens chatList in its place.
        super.onBackPressed();
        goToChatList();
    }

    private void goToChatList(){
        // The saved size is the progress plus one, so progress 2 saves 3, which undoes the minus
        // one applied in onCreate.
        progressChangedValue = seekBar.getProgress();
        progressChangedValue = progressChangedValue+1;
        settingsDatabase settingsDb = new settingsDatabase(this);
        settingsDb.open();
        // Each database has its old row removed before the new values are inserted under key "1".
        settingsDb.removeLogin();
        settingsDb.createInsert("1",Integer.toString(setting),"1");
        settingsDb.close();

        recyclerDatabase recyDa = new recyclerDatabase(this);
        recyDa.open();
        recyDa.removeLogin();
        recyDa.createInsert("1",Integer.toString(progressChangedValue));
        recyDa.close();

        Bundle extras = getIntent().getExtras();
        Intent intent = new Intent(this, chatList.class);
        intent.putExtra("Email",extras.getString("Email"));
        intent.putExtra("Name",extras.getString("Name"));
        intent.putExtra("Phone", extras.getLong("Phone"));
        // The Activity object still exists after finish, so startActivity can still launch
        // chatList from it.
        this.finish();
        startActivity(intent);
    }
}
