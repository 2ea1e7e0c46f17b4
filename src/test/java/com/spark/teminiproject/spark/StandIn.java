package com.spark.teminiproject.spark;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the Firebase stand-in (stubs/firebase, on 127.0.0.1:5000) and the main looper,
 * which the client delivers its callbacks on.
 */
final class StandIn {
    static final String URL = "http://127.0.0.1:5000/";
    private static final Random random = new Random();

    /** Pumps the main looper until cond holds; fails after ten seconds. */
    static void until(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Starts Login, as the app starts, which connects the client, and waits for the connection. */
    static void connect() {
        Robolectric.buildActivity(Login.class).setup();
        final boolean[] connected = {false};
        new Firebase(URL + ".info/connected").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                connected[0] = Boolean.TRUE.equals(snapshot.getValue());
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
        until("connection", () -> connected[0]);
    }

    /** A fresh ten-digit number, so that tests sharing the server's data don't meet. */
    static String phone() {
        return Long.toString(7000000000L + (long) (random.nextDouble() * 2999999999L));
    }

    /** Writes a registered user, as RegisterUserPassword does, and waits for the server's ack. */
    static void user(String phone, String name, String password) {
        Map<String, String> map = new HashMap<>();
        map.put("Name", name);
        map.put("Email", name.toLowerCase() + "@mail.example");
        map.put("Phone", phone);
        map.put("Salt", "s");
        map.put("Password", RegisterUserPassword.hash(password, "s"));
        write(URL + "users", map);
    }

    /** Pushes value under url and waits for the server's ack. */
    static void write(String url, Object value) {
        final boolean[] done = {false};
        new Firebase(url).push().setValue(value, (error, ref) -> done[0] = true);
        until("write to " + url, () -> done[0]);
    }

    /** Reads the children under url once. */
    static List<Map> read(String url) {
        final List<Map> children = new ArrayList<>();
        final boolean[] done = {false};
        new Firebase(url).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) children.add(child.getValue(Map.class));
                done[0] = true;
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
        until("read of " + url, () -> done[0]);
        return children;
    }

    /** The next activity started from any context, which must be of type cls. */
    static Intent started(Class<?> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("expected " + cls.getSimpleName() + " to start, got " + intent,
                intent != null && intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    /** The texts of the visible views under view, in order. */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Clicks the visible button labelled label under view, as a user taps it. */
    static void click(View view, String label) {
        View button = find(view, label);
        assertTrue("no button " + label, button != null);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

    /** The email that the last started chooser offers; it must go to the helpdesk. */
    static Intent mail() {
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(chooser != null && Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(Intent.ACTION_SEND.equals(email.getAction())
                && "helpdesk@team.example".equals(email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]));
        return email;
    }

    /** Presses a button of the latest dialog. */
    static void press(int which) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the open date, time and reason pickers, the top one first as a user would, and presses OK. */
    static void pick(int year, int month, int day, int hour, int minute, String reason) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (!dialog.isShowing()) continue;
            if (dialog instanceof DatePickerDialog) ((DatePickerDialog) dialog).updateDate(year, month, day);
            else if (dialog instanceof TimePickerDialog) ((TimePickerDialog) dialog).updateTime(hour, minute);
            else if (dialog.findViewById(R.id.reminder_msg) != null) ((TextView) dialog.findViewById(R.id.reminder_msg)).setText(reason);
            else continue;
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A stored message as chatWindow writes it. */
    static Map<String, String> message(String from, String text) {
        Map<String, String> map = new HashMap<>();
        map.put("Message", chatWindow.encrypt(text));
        map.put("User", from);
        return map;
    }

    /** The key of the conversation between two numbers: the smaller first. */
    static String key(String a, String b) {
        return Long.parseLong(a) < Long.parseLong(b) ? a + "_" + b : b + "_" + a;
    }

    static chatList chatListOf(String phone) {
        return launch(chatList.class, new Intent().putExtra("Phone", Long.parseLong(phone)).putExtra("Email", "me@mail.example").putExtra("Name", "Me"));
    }

    /** The chat list's cards, laid out, once count of them have come. */
    static String cards(chatList list, int count) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerview_id);
        until(count + " cards", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return texts(rv);
    }
}
