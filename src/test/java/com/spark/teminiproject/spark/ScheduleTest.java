/*
 * Takes a message, a recipient number and a picked date and time through ScheduledChat and expects
 * exactly one RTC_WAKEUP alarm, whose saved intent carries a UserStatus flag that is true for a
 * registered recipient and false for an unknown number. The test fires the alarm by hand through
 * ShadowAlarmManager and then expects the message in the conversation and a card in both users'
 * chat lists. The validation test never connects, since its checks fail before any alarm is set.
 */
package com.spark.teminiproject.spark;

import static com.spark.teminiproject.spark.StandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.GregorianCalendar;

/** Scheduled messages, from ScheduledChat through the alarm to the conversation, against the Firebase stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the alarms the screen schedules from the same AlarmManager instance the app obtains.
     */
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    String me = phone(), mira = phone();

    private ScheduledChat schedule() {
        // ScheduledChat takes the sender's number as a long under "Phone".
        return launch(ScheduledChat.class, new Intent().putExtra("Phone", Long.parseLong(me)));
    }

    @Test
    public void scheduledMessageArrivesInTheConversation() {
        connect();
        user(me, "Ravi", "Ab1$ef");
        user(mira, "Mira", "Ab1$ef");
        ScheduledChat chat = schedule();
        type(chat, R.id.enterMessage, "see you at 5");
        type(chat, R.id.enterNumber, mira);
        click(chat.findViewById(android.R.id.content), "PICK DATE AND TIME");
        // A null reason matches no reason dialog. Month 2 is March, shown 1-based as 7/3/2027.
        pick(2027, 2, 7, 8, 45, null);
        assertEquals("Date : 7/3/2027-- Time : 8:45", ((android.widget.TextView) chat.findViewById(R.id.enterDateTime)).getText().toString());
        click(chat.findViewById(android.R.id.content), "SCHEDULE");
        // The confirmation dialog appears only after the server answers, so it is awaited.
        until("SCHEDULED MESSAGE", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("SCHEDULED MESSAGE"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Times are compared in whole minutes, because integer division by 60000 drops the seconds
        // and milliseconds, which the picked time does not set.
        assertEquals(new GregorianCalendar(2027, 2, 7, 8, 45).getTimeInMillis() / 60000, alarm.getTriggerAtMs() / 60000);
        assertTrue(shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("UserStatus", false));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Mira's list is opened before firing, so the card must appear while the list is live.
        chatList list = chatListOf(mira);
        // Sends the alarm's PendingIntent, delivering the saved intent as the system would at
        // trigger time.
        alarms.fireAlarm(alarm);
        chatWindow window = launch(chatWindow.class, new Intent().putExtra("userNumber", mira).putExtra("otherNumber", me));
        until("the scheduled message", () -> texts(window.findViewById(R.id.layout)).equals("Ravi\nsee you at 5\n"));
        assertEquals("Ravi\nSPARK CHAT\n", cards(list, 1));
        assertEquals("Mira\nSPARK CHAT\n", cards(chatListOf(me), 1));
        // The same screen is reused, keeping the picked date, with a number that has no account.
        type(chat, R.id.enterNumber, phone());
        click(chat.findViewById(android.R.id.content), "SCHEDULE");
        until("alarm", () -> !alarms.getScheduledAlarms().isEmpty());
        assertFalse(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getBooleanExtra("UserStatus", true));
    }

    @Test
    public void numberAndDateAreRequired() {
        // No connection is needed, because both errors are raised before any alarm is set.
        ScheduledChat chat = schedule();
        click(chat.findViewById(android.R.id.content), "SCHEDULE");
        // Errors come one at a time: the number first, then the date once a number is present.
        assertEquals("ENTER A NUMBER", error(chat, R.id.enterNumber));
        type(chat, R.id.enterNumber, mira);
        click(chat.findViewById(android.R.id.content), "SCHEDULE");
        assertEquals("ENTER A VALID DATE", error(chat, R.id.enterDateTime));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
