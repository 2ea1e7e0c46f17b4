/*
 * Launches the settings, blacklist, profile, help and feedback screens with a fixed user intent,
 * and checks what each shows, what it saves in local SQLite tables and what it starts. Robolectric
 * gives each test fresh app storage, so a screen relaunched within the same test must show what
 * the first instance saved. Intents the screens start are read from the application's queue by
 * started and mail.
 */
package com.spark.teminiproject.spark;

import static com.spark.teminiproject.spark.StandIn.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings, blacklist, profile, help and feedback. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same three extras that chatList receives, and settings must hand them back to
     * it unchanged.
     */
    Intent user = new Intent().putExtra("Phone", 9876543210L).putExtra("Email", "ravi@mail.example").putExtra("Name", "Ravi");

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsSaveColourAndColumnsAndGoBackToTheChatList() {
        sparkSettings settings = launch(sparkSettings.class, user);
        // With nothing stored, random colouring is checked and the seek bar sits at 1.
        assertTrue(((CompoundButton) settings.findViewById(R.id.radioButtonRandom)).isChecked());
        assertEquals(1, ((SeekBar) settings.findViewById(R.id.seekBar)).getProgress());
        // Switching to constant selects the B button first, and picking G must clear B, so only
        // one colour is marked at a time.
        settings.findViewById(R.id.radioButtonConstant).performClick();
        assertEquals("SELECTED", text(settings, R.id.buttonB));
        settings.findViewById(R.id.buttonG).performClick();
        assertEquals("SELECTED", text(settings, R.id.buttonG));
        assertEquals("", text(settings, R.id.buttonB));
        ((SeekBar) settings.findViewById(R.id.seekBar)).setProgress(2);
        click(settings.findViewById(android.R.id.content), "CONFIRM");
        Intent list = started(chatList.class);
        // The extras are compared through their string forms, since Bundle has no equals of its
        // own.
        assertEquals(user.getExtras().toString(), list.getExtras().toString());
        assertEquals("2_1", new settingsDatabase(app).open().getbubble());
        assertEquals("3", new recyclerDatabase(app).open().getGridSize());

        // A new instance must restore the mode, the colour and the seek bar from the saved rows.
        sparkSettings again = launch(sparkSettings.class, user);
        assertTrue(((CompoundButton) again.findViewById(R.id.radioButtonConstant)).isChecked());
        assertEquals("SELECTED", text(again, R.id.buttonG));
        assertEquals(2, ((SeekBar) again.findViewById(R.id.seekBar)).getProgress());
        again.findViewById(R.id.radioButtonRandom).performClick();
        // The back button also saves, changing the bubble row, and returns to chatList just as
        // CONFIRM does.
        again.onBackPressed();
        started(chatList.class);
        assertEquals("4_1", new settingsDatabase(app).open().getbubble());
    }

    @Test
    public void blacklistSavesFiveWordsAndShowsThemAgain() {
        blacklistMessages blacklist = launch(blacklistMessages.class, null);
        type(blacklist, R.id.editText1, "spam");
        type(blacklist, R.id.editText3, "scam");
        click(blacklist.findViewById(android.R.id.content), "SAVE");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("BLACKLIST"));
        // Each of the five fields gives one entry in field order, and an empty field is saved as
        // "END_BLACKLIST".
        assertArrayEquals(new String[]{"spam", "END_BLACKLIST", "scam", "END_BLACKLIST", "END_BLACKLIST"},
                new blacklistDatabase(app).open().search());
        // The dialog's positive button closes the blacklist screen.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(blacklist.isFinishing());
        blacklistMessages again = launch(blacklistMessages.class, null);
        assertEquals("spam", text(again, R.id.editText1));
        assertEquals("scam", text(again, R.id.editText3));
    }

    @Test
    public void profileShowsTheUser() {
        // texts joins the visible text views in order, so the name, email and phone must appear in
        // that order.
        assertEquals("Ravi\nravi@mail.example\n9876543210\n", texts(launch(profilePage.class, user).findViewById(android.R.id.content)));
    }

    @Test
    public void helpShowsHowToUseTheApp() {
        assertTrue(texts(launch(HelpPage.class, null).findViewById(android.R.id.content)).startsWith("How to use SPArK"));
    }

    @Test
    public void feedbackNeedsTextAndGoesToTheHelpdesk() {
        feedbackPage feedback = launch(feedbackPage.class, user);
        // Empty feedback must set the field error and send nothing.
        click(feedback.findViewById(android.R.id.content), "SEND");
        assertEquals("FEEDBACK IS REQUIRED", error(feedback, R.id.enterFeedback));
        type(feedback, R.id.enterFeedback, "Great app");
        click(feedback.findViewById(android.R.id.content), "SEND");
        // The mail body is the feedback, a newline and the phone number taken from the intent.
        assertEquals("Great app\nPHONE NUMBER - 9876543210", mail().getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());
    }
}
