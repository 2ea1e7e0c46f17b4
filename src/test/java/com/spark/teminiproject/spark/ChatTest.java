/*
 * Drives chatList, chatWindow and createGroup as Robolectric activities over a live connection to
 * the Firebase server at StandIn.URL, so each check that needs server data polls the main looper
 * with until instead of asserting straight after an action. setUp registers two fresh users before
 * each test. Activities that the code under test starts are not run; their intents are taken off
 * the application's started-activity queue by started. The local SQLite helpers are seeded or read
 * directly to steer the grid, the bubbles and the pins.
 */
package com.spark.teminiproject.spark;

import static com.spark.teminiproject.spark.StandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/** The chat list, a chat, a reminder and a group, against the Firebase stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The shadow of this application records every startActivity call made from any context in the
     * test, which is the queue that started and getNextStartedActivity read.
     */
    Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test gets new numbers. The number
     * stranger is never passed to user, so it stands for someone without an account.
     */
    String me = phone(), mira = phone(), stranger = phone();

    @Before
    public void setUp() {
        // connect waits for the client to report it is connected before user pushes the accounts
        // and blocks on each acknowledgement.
        connect();
        user(me, "Ravi", "Ab1$ef");
        user(mira, "Mira", "Ab1$ef");
        // Anything that connect's Login start queued is dropped here, so the first started call in
        // a test sees only intents that the test itself caused.
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * The user extra is the viewer's number and the other extra is the peer's number, or a group
     * key as in the group test.
     */
    private chatWindow open(String user, String other) {
        return launch(chatWindow.class, new Intent().putExtra("userNumber", user).putExtra("otherNumber", other));
    }

    /**
     * The looper is not pumped here, so callers wait for the results with until.
     */
    private static void send(chatWindow window, String text) {
        type(window, R.id.enterMessage, text);
        window.findViewById(R.id.sendButton).performClick();
    }

    /**
     * Moves the main looper's clock forward one second and runs the delayed posts that fall due,
     * which the typed-command rewriting in the reminder test depends on.
     */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void chatListShowsEachConversationOfTheUserAndOpensIt() {
        // This grid-size row makes the list lay out three columns, where the next test, which
        // stores none, gets two.
        new recyclerDatabase(app).open().createInsert("1", "3");
        // Four conversations are written, and only the first three involve me. The last one,
        // between mira and stranger, must not become a card, which is why cards waits for exactly
        // three.
        write(URL + "messages/" + key(me, mira), message(mira, "hi"));
        write(URL + "messages/" + key(me, stranger), message(me, "hi"));
        write(URL + "messages/Trip_" + mira + "_" + me, message(mira, "hi"));
        write(URL + "messages/" + key(mira, stranger), message(mira, "hi"));
        chatList list = chatListOf(me);
        String cards = cards(list, 3);
        // A registered peer is shown by name, an unregistered one by number, and a group by the
        // name at the start of its key.
        assertTrue(cards, cards.contains("Mira\nSPARK CHAT\n"));
        assertTrue(cards, cards.contains(stranger + "\nNOT a SPARK USER\n"));
        assertTrue(cards, cards.contains("Trip\nGROUP\n"));
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerview_id);
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        // Mira's card is found by its text rather than by its position, and tapping it must open
        // her chat as seen by me.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (texts(rv.getChildAt(i)).startsWith("Mira")) rv.getChildAt(i).performClick();
        Intent chat = started(chatWindow.class);
        assertEquals(mira, chat.getStringExtra("otherNumber"));
        assertEquals(me, chat.getStringExtra("userNumber"));
    }

    @Test
    public void contactsAreCleanedAndTheDrawerOpensEachScreen() {
        chatList list = chatListOf(me);
        // Robolectric gives each test fresh app storage, so no grid row exists here and the
        // default is two columns.
        assertEquals(2, ((GridLayoutManager) ((RecyclerView) list.findViewById(R.id.recyclerview_id)).getLayoutManager()).getSpanCount());
        // NEW CHAT only fires a contact pick. With no contacts app running, the result is fed back
        // by hand below.
        click(list.findViewById(R.id.coordinatorLayout), "NEW CHAT");
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri contact = Uri.parse("content://com.android.contacts/data/1");
        // Each pair holds a raw contact number and the otherNumber expected from it. The
        // separators and the +91 prefix are dropped, while "98765 4321" has only nine digits, so
        // it must give an INVALID NUMBER toast instead of a chat.
        String[][] numbers = {{"+91 98765-43210", "9876543210"}, {"98.765.432:10", "9876543210"}, {"98765 4321", null}};
        for (String[] number : numbers) {
            RoboCursor cursor = new RoboCursor();
            // data1 and display_name are the contacts provider's number and name columns. The
            // shadow resolver returns this cursor for the picked URI.
            cursor.setColumnNames(Arrays.asList("data1", "display_name"));
            cursor.setResults(new Object[][]{{number[0], "Bo"}});
            shadowOf(list.getContentResolver()).setCursor(contact, cursor);
            // Delivers the pick result to the list's onActivityResult exactly as if the contact
            // app had returned it.
            shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
            if (number[1] == null) assertEquals("INVALID NUMBER", ShadowToast.getTextOfLatestToast());
            else assertEquals(number[1], started(chatWindow.class).getStringExtra("otherNumber"));
        }
        click(list.findViewById(R.id.coordinatorLayout), "NEW GROUP");
        // createGroup gets the number as a long under the lowercase key "phone", unlike the
        // "Phone" extra that the drawer screens check.
        assertEquals(Long.parseLong(me), started(createGroup.class).getLongExtra("phone", 0));
        Menu menu = ((NavigationView) list.findViewById(R.id.nav_view)).getMenu();
        // items and screens are parallel arrays. Extras are checked only on the screens that
        // receive them: Phone as a long and Name as the "Me" that chatListOf passes.
        int[] items = {R.id.one, R.id.three, R.id.four, R.id.six, R.id.seven, R.id.five};
        Class<?>[] screens = {profilePage.class, ScheduledChat.class, blacklistMessages.class, HelpPage.class, feedbackPage.class, sparkSettings.class};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            Intent screen = started(screens[i]);
            if (screen.hasExtra("Phone")) assertEquals(Long.parseLong(me), screen.getLongExtra("Phone", 0));
            if (screen.hasExtra("Name")) assertEquals("Me", screen.getStringExtra("Name"));
        }
        // By the end of the drawer actions, at least one of them has finished the list.
        assertTrue(list.isFinishing());
    }

    @Test
    public void messagesAreStoredEncodedAndShownOnBothSides() {
        new settingsDatabase(app).open().createInsert("1", "2", "1");
        // The blacklisted word only changes how the message is drawn on the reader's side, as the
        // strike-through checks below show.
        blacklistMessages blacklist = launch(blacklistMessages.class, null);
        type(blacklist, R.id.editText1, "secret");
        click(blacklist.findViewById(android.R.id.content), "SAVE");
        chatWindow mine = open(me, mira);
        // The title comes from the peer's stored name, which arrives from the server, so it is
        // awaited.
        until("the other's name", () -> "Mira".contentEquals(mine.getSupportActionBar().getTitle()));
        send(mine, "hello there");
        send(mine, "a secret plan");
        LinearLayout layout = (LinearLayout) mine.findViewById(R.id.layout);
        // Each message adds a name view and then a text view, so children 1 and 3 are the two
        // message bubbles.
        until("own bubbles", () -> texts(layout).equals("You\nhello there\nYou\na secret plan\n"));
        assertEquals(Color.argb(255, 0, 168, 107), ((GradientDrawable) layout.getChildAt(1).getBackground()).getColor().getDefaultColor());
        List<Map> stored = read(URL + "messages/" + key(me, mira));
        // Push keys sort by time, so child 0 is the first message sent. Its text is stored through
        // encrypt and its User field is the sender's number.
        assertEquals(chatWindow.encrypt("hello there"), stored.get(0).get("Message"));
        assertEquals(me, stored.get(0).get("User"));

        // key orders the two numbers, so Mira reads the same conversation and sees the sender's
        // registered name.
        chatWindow theirs = open(mira, me);
        LinearLayout other = (LinearLayout) theirs.findViewById(R.id.layout);
        until("received bubbles", () -> texts(other).equals("Ravi\nhello there\nRavi\na secret plan\n"));
        TextView hello = (TextView) other.getChildAt(1), secret = (TextView) other.getChildAt(3);
        assertEquals(0, hello.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        // Only the message containing "secret" gets the strike-through flag.
        assertNotEquals(0, secret.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        // A long press swaps the send button for these four tools, and cancel swaps them back.
        int[] tools = {R.id.pinned, R.id.copy, R.id.trans, R.id.cancel};
        hello.performLongClick();
        for (int id : tools) assertEquals(View.VISIBLE, theirs.findViewById(id).getVisibility());
        assertEquals(View.GONE, theirs.findViewById(R.id.sendButton).getVisibility());
        theirs.findViewById(R.id.pinned).performClick();
        TextView pinned = (TextView) theirs.findViewById(R.id.textView2);
        assertEquals(View.VISIBLE, pinned.getVisibility());
        assertEquals("hello there", pinned.getText().toString());
        // The pin is stored locally under the text, then "[", then the sender's number. search
        // gives "-1" when no such pin exists.
        assertNotEquals("-1", new Database_pinned(app).open().search("hello there[" + me));
        theirs.findViewById(R.id.copy).performClick();
        assertEquals("hello there", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        theirs.findViewById(R.id.trans).performClick();
        // The translate request is wrapped in a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity(), translate = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_TRANSLATE, translate.getAction());
        assertEquals("hello there", translate.getStringExtra(Intent.EXTRA_TEXT));
        theirs.findViewById(R.id.cancel).performClick();
        for (int id : tools) assertEquals(View.GONE, theirs.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, theirs.findViewById(R.id.sendButton).getVisibility());
        // A new window must restore the pin from Database_pinned once its messages have loaded.
        chatWindow again = open(mira, me);
        until("pin on reopening", () -> "hello there".contentEquals(((TextView) again.findViewById(R.id.textView2)).getText()));
    }

    @Test
    public void toSomeoneNotAUserTheTextGoesMarked() {
        // The Message field is replaced with a value that was not passed through encrypt, so the
        // conversation with the unregistered number already holds one child before anything is
        // sent.
        Map<String, String> plain = message(stranger, "");
        plain.put("Message", "plain");
        write(URL + "messages/" + key(me, stranger), plain);
        chatWindow window = open(me, stranger);
        // A reminder command sent to a non-user raises the toast and is stored as ordinary text
        // with a marker appended, which makes the second child.
        send(window, "/reminder hi");
        assertEquals("UNABLE TO SEND AS THE OTHER PERSON IS NOT A SPArK USER !", ShadowToast.getTextOfLatestToast());
        until("stored", () -> read(URL + "messages/" + key(me, stranger)).size() == 2);
        assertEquals(chatWindow.encrypt("/reminder hi\n (Sent as SPArK chat)"), read(URL + "messages/" + key(me, stranger)).get(1).get("Message"));
        // The marked text is no longer a parsable reminder, so tapping its SET button must give
        // INVALID REMINDER.
        click(window.findViewById(R.id.layout), "SET");
        assertEquals("INVALID REMINDER", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reminderIsTypedSentAndSetInTheCalendar() {
        chatWindow window = open(me, mira);
        // Robolectric's setup does not deliver window focus, so it is given here before the
        // typed-command checks.
        window.onWindowFocusChanged(true);
        TextView box = (TextView) window.findViewById(R.id.enterMessage);
        box.setText("/");
        tick();
        // One tick after a lone slash, the box must read "/." and the command popup must be
        // showing.
        assertEquals("/.", box.getText().toString());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        click(popup.getContentView(), "REMINDER");
        // Month 0 is January for the pickers and the calendar, while the built text shows it
        // 1-based as "!1!".
        pick(2027, 0, 5, 9, 30, "Dentist");
        tick();
        assertEquals("/reminder Date:!5!/!1!/!2027! Time:!9!:!30!hrs Reason:!Dentist! ", box.getText().toString());
        window.findViewById(R.id.sendButton).performClick();
        LinearLayout layout = (LinearLayout) window.findViewById(R.id.layout);
        until("SET", () -> texts(layout).endsWith("SET\n"));
        click(layout, "SET");
        Intent event = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        // The event's beginTime must equal the picked moment in local time, and its title must be
        // the reason.
        assertEquals(new GregorianCalendar(2027, 0, 5, 9, 30).getTimeInMillis(), event.getLongExtra("beginTime", 0));
        assertEquals("Dentist", event.getStringExtra("title"));
        box.setText("/");
        tick();
        // After a reminder is sent, a new slash starts from the plain "/." again.
        assertEquals("/.", box.getText().toString());

        // Typing "/reminder" directly must bring up the pickers without the popup, since pick
        // follows at once.
        box.setText("/reminder");
        tick();
        assertEquals("/reminder.", box.getText().toString());
        pick(2027, 1, 6, 10, 15, "Gym");
        box.setText("/");
        tick();
        tick();
        // Two ticks after the next slash, the reminder that was just picked replaces the slash.
        assertEquals("/reminder Date:!6!/!2!/!2027! Time:!10!:!15!hrs Reason:!Gym! ", box.getText().toString());
        box.setText("/");
        tick();
        tick();
        // The picked reminder is inserted only once; the slash after it gets the plain "/." again.
        assertEquals("/.", box.getText().toString());
    }

    @Test
    public void groupNeedsANameAndMembersAndReachesEachMember() {
        createGroup group = launch(createGroup.class, new Intent().putExtra("phone", Long.parseLong(me)));
        String rule = "THE NAME MUST START WITH A LETTER AND HOLD ONLY LETTERS, DIGITS AND SPACES";
        // Each row holds the name, the members, the view id that must carry the error (as a string
        // to fit the table) and the expected message.
        String[][] cases = {
                {"", mira, "" + R.id.enterGroupName, "GROUP NAME IS REQUIRED"},
                {"1Trip", mira, "" + R.id.enterGroupName, rule},
                {"Tr_ip", mira, "" + R.id.enterGroupName, rule},
                {"Tea.Party", mira, "" + R.id.enterGroupName, rule},
                {"Trip", "", "" + R.id.enterMembers, "ENTER TEN-DIGIT NUMBERS SEPARATED BY COMMAS"},
                {"Trip", mira + ",12345", "" + R.id.enterMembers, "ENTER TEN-DIGIT NUMBERS SEPARATED BY COMMAS"},
        };
        for (String[] c : cases) {
            type(group, R.id.enterGroupName, c[0]);
            type(group, R.id.enterMembers, c[1]);
            click(group.findViewById(android.R.id.content), "CREATE GROUP");
            assertEquals(c[0] + "/" + c[1], c[3], error(group, Integer.parseInt(c[2])));
        }
        // None of the rejected inputs may start any activity.
        assertNull(shadowOf(app).peekNextStartedActivity());
        type(group, R.id.enterGroupName, "Trip");
        // A comma followed by a space is accepted as a separator. The key built from this input is
        // the name, then the creator, then the members in the order they were typed, joined by
        // underscores.
        type(group, R.id.enterMembers, mira + ", " + stranger);
        click(group.findViewById(android.R.id.content), "CREATE GROUP");
        Intent chat = started(chatWindow.class);
        String key = "Trip_" + me + "_" + mira + "_" + stranger;
        assertEquals(key, chat.getStringExtra("otherNumber"));
        assertEquals(me, chat.getStringExtra("userNumber"));
        // The window is launched from the very intent createGroup produced, so its extras are used
        // unchanged.
        chatWindow window = launch(chatWindow.class, chat);
        assertEquals("Trip", window.getSupportActionBar().getTitle().toString());
        send(window, "plans?");
        until("group message", () -> read(URL + "messages/" + key).size() == 1);
        // stranger never registered, yet once a message exists in the group, their chat list shows
        // the group card.
        assertEquals("Trip\nGROUP\n", cards(chatListOf(stranger), 1));
    }
}
