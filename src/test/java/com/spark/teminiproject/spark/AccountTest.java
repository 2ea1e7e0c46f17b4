/*
 * Robolectric tests that drive the account screens through their real layouts: Register, OTP,
 * RegisterUserPassword, featureList, Login and chatList. Statically imported helpers type into
 * fields, click buttons by label, read field errors and wait with until() for the asynchronous
 * Firebase answers. Each test works with a number from phone() that no record holds yet, seeds any
 * accounts it needs with user(), and checks the next screen through the application shadow's queue
 * of started activities.
 */
package com.spark.teminiproject.spark;

import static com.spark.teminiproject.spark.StandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.telephony.SmsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Registration, OTP, password, login and logout, against the Firebase stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own number;
     * newDetailsGoOnToOtp also puts it into the email, which keeps that address unused too.
     */
    String phone = phone();

    @Before
    public void setUp() {
        // connect() runs first in every test; clearing the started-activity queue keeps an earlier
        // test's launches out of this test's started() and peek checks.
        connect();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * Returns the text of every view in the most recent dialog, as texts() joins it; callers test
     * it with contains, so extra lines do not matter.
     */
    private static String latestDialog() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * setup() takes Register through create, start and resume before typing, and the REGISTER
     * button is found by its label under the constraint layout. The controller is returned so a
     * test can keep typing into the same screen or destroy it.
     */
    private ActivityController<Register> fillRegister(String name, String email, String phone, String sq, String sa) {
        ActivityController<Register> c = Robolectric.buildActivity(Register.class).setup();
        Register r = c.get();
        type(r, R.id.enterName, name);
        type(r, R.id.enterEmail, email);
        type(r, R.id.enterPhone, phone);
        type(r, R.id.enterSQ, sq);
        type(r, R.id.enterSA, sa);
        click(r.findViewById(R.id.constraintLayout), "REGISTER");
        return c;
    }

    /**
     * The five lower-case extras that OTP and RegisterUserPassword pass along; each call builds a
     * new Intent, so a comparison never sees values changed elsewhere.
     */
    private Intent details() {
        return new Intent().putExtra("phone", phone).putExtra("name", "Asha").putExtra("email", "asha@mail.example")
                .putExtra("sq", "Pet?").putExtra("sa", "Rex");
    }

    @Test
    public void launcherShowsTheLoginForm() {
        Login login = launch(Login.class, null);
        // With no saved login the form is shown; the two empty lines after the title are the blank
        // phone and password fields.
        assertEquals("LOGIN TO SPArK\n\n\nLOGIN\nREGISTER\n", texts(login.findViewById(android.R.id.content)));
    }

    @Test
    public void newDetailsGoOnToOtp() {
        fillRegister("Asha", "asha" + phone + "@mail.example", phone, "Pet?", "Rex");
        // Register's duplicate checks answer asynchronously, so the test waits until some activity
        // has been started before reading it.
        until("OTP", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent otp = started(OTP.class);
        assertEquals(phone, otp.getStringExtra("phone"));
        assertEquals("Asha", otp.getStringExtra("name"));
        assertEquals("asha" + phone + "@mail.example", otp.getStringExtra("email"));
        assertEquals("Pet?", otp.getStringExtra("sq"));
        assertEquals("Rex", otp.getStringExtra("sa"));
    }

    @Test
    public void badDetailsSetTheirFieldsError() {
        // Each row holds name, email, phone, question, answer, the id of the field expected to
        // complain and its message, with one bad input per row. The email rows show that a leading
        // digit, a missing "@", no dot after "@" and a dot only before "@" are refused; the phone
        // rows show that five digits and letters are refused.
        String[][] cases = {
                {"", "a@b.c", phone, "q", "a", "" + R.id.enterName, "NAME IS REQUIRED"},
                {"A", "", phone, "q", "a", "" + R.id.enterEmail, "EMAIL ID IS REQUIRED"},
                {"A", "1a@b.c", phone, "q", "a", "" + R.id.enterEmail, "PLEASE ENTER A VALID EMAIL ID"},
                {"A", "ab.c", phone, "q", "a", "" + R.id.enterEmail, "PLEASE ENTER A VALID EMAIL ID"},
                {"A", "a@bc", phone, "q", "a", "" + R.id.enterEmail, "PLEASE ENTER A VALID EMAIL ID"},
                {"A", "a.b@c", phone, "q", "a", "" + R.id.enterEmail, "PLEASE ENTER A VALID EMAIL ID"},
                {"A", "a@b.c", "", "q", "a", "" + R.id.enterPhone, "PHONE NUMBER IS REQUIRED"},
                {"A", "a@b.c", "12345", "q", "a", "" + R.id.enterPhone, "PLEASE ENTER A VALID PHONE NUMBER"},
                {"A", "a@b.c", "12345abcde", "q", "a", "" + R.id.enterPhone, "PLEASE ENTER A VALID PHONE NUMBER"},
                {"A", "a@b.c", phone, "", "a", "" + R.id.enterSQ, "SECURITY QUESTION IS REQUIRED"},
                {"A", "a@b.c", phone, "q", "", "" + R.id.enterSA, "SECURITY ANSWER IS REQUIRED"},
        };
        for (String[] c : cases) {
            Register r = fillRegister(c[0], c[1], c[2], c[3], c[4]).get();
            // The whole row becomes the failure message, so a broken case names itself.
            assertEquals(String.join(",", c), c[6], error(r, Integer.parseInt(c[5])));
        }
        // No bad row may reach the OTP screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void takenEmailOrPhoneShowsTheErrorDialog() {
        // Seeds an account holding this test's number; its email is the one the first attempt
        // below reuses with a fresh number.
        user(phone, "Ravi", "Ab1$ef");
        fillRegister("Asha", "ravi@mail.example", phone(), "q", "a");
        until("ERROR dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(latestDialog().contains("THIS EMAIL ID IS ALREADY REGISTERED"));
        // The positive button is expected to open a mail intent naming the clashing address.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(mail().getStringExtra(Intent.EXTRA_TEXT).contains("ravi@mail.example"));
        ShadowDialog.reset();
        String other = phone();
        // The second attempt has an unused email but reuses the seeded number.
        ActivityController<Register> c = fillRegister("Asha", "asha" + other + "@mail.example", phone, "q", "a");
        until("ERROR dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(latestDialog().contains("THIS PHONE NUMBER IS ALREADY REGISTERED"));
        // A clash must not start the OTP screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        press(DialogInterface.BUTTON_NEGATIVE);
        ShadowDialog.reset();
        // After the negative button, correcting the number on the same screen lets registration go
        // on.
        type(c.get(), R.id.enterPhone, other);
        click(c.get().findViewById(R.id.constraintLayout), "REGISTER");
        until("OTP", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Destroying Register and then adding an account with its number checks that the closed
        // screen raises no late dialog.
        c.pause().stop().destroy();
        user(other, "Asha" + other, "Ab1$ef");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void otpGoesOutBySmsAndOnlyTheRightCodeGoesOn() {
        // SEND_SMS is not granted at first, so onCreate asks for it, and the request shows up as a
        // started activity carrying the permission names.
        OTP otp = launch(OTP.class, details());
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS}, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // A denial must show the toast and send nothing.
        otp.onRequestPermissionsResult(1, new String[]{Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("THE OTP CAN'T BE SENT WITHOUT THE SMS PERMISSION", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        otp.onRequestPermissionsResult(1, new String[]{Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, the text goes to the registering number, and its last
        // six characters are the code.
        String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        assertEquals(phone, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        String code = sms.substring(sms.length() - 6);
        click(otp.findViewById(android.R.id.content), "VERIFY");
        assertEquals("OTP IS REQUIRED", error(otp, R.id.enterOTP));
        // Picks a six-digit value that is sure to differ from the real code.
        type(otp, R.id.enterOTP, code.equals("123456") ? "654321" : "123456");
        click(otp.findViewById(android.R.id.content), "VERIFY");
        assertEquals("WRONG OTP", error(otp, R.id.enterOTP));
        // A wrong code must not start the next screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        type(otp, R.id.enterOTP, code);
        click(otp.findViewById(android.R.id.content), "VERIFY");
        Intent next = started(RegisterUserPassword.class);
        // All five details must reach the password screen unchanged.
        for (String key : new String[]{"phone", "name", "email", "sq", "sa"})
            assertEquals(details().getStringExtra(key), next.getStringExtra(key));
    }

    @Test
    public void passwordRulesThenTheUserIsWrittenAndWelcomed() {
        RegisterUserPassword p = launch(RegisterUserPassword.class, details());
        // The rules dialog appears as soon as the screen opens.
        assertTrue(latestDialog().contains("PASSWORD CHECK"));
        type(p, R.id.enterPassword, "Ab1$ef");
        // The confirmation differs only in its last character.
        type(p, R.id.confirmPassword, "Ab1$eg");
        click(p.findViewById(R.id.constraintLayout), "REGISTER");
        assertEquals("PASSWORD MISMATCH", error(p, R.id.confirmPassword));
        // Each differs from the accepted "Ab1$ef" in one way: one character short, no capital, no
        // small letter, no digit, no symbol, or an added space.
        for (String bad : new String[]{"Ab1$e", "ab1$ef", "AB1$EF", "Abc$ef", "Ab1cef", "Ab1 $ef"}) {
            // Resetting makes get(0) the dialog this attempt produced.
            ShadowDialog.reset();
            type(p, R.id.enterPassword, bad);
            type(p, R.id.confirmPassword, bad);
            click(p.findViewById(R.id.constraintLayout), "REGISTER");
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            assertTrue(bad, texts(shown.get(0).getWindow().getDecorView()).contains("THE PASSWORD DOES NOT OBEY THE SET CONSTRAINTS"));
        }
        type(p, R.id.enterPassword, "Ab1$ef");
        type(p, R.id.confirmPassword, "Ab1$ef");
        click(p.findViewById(R.id.constraintLayout), "REGISTER");
        assertTrue(latestDialog().contains("WELCOME TO SPArK"));
        final Map[] written = {null};
        // The write is asynchronous, so users/ is polled until a record with this number appears.
        until("user record", () -> {
            for (Map u : read(URL + "users")) if (phone.equals(u.get("Phone"))) written[0] = u;
            return written[0] != null;
        });
        assertEquals("Asha", written[0].get("Name"));
        assertEquals("asha@mail.example", written[0].get("Email"));
        assertEquals("Pet?", written[0].get("SQ"));
        // Neither the security answer nor the password may be stored as a plain value.
        assertFalse(written[0].containsValue("Rex") || written[0].containsValue("Ab1$ef"));
        // The welcome dialog's neutral button starts featureList, whose button leads on to Login.
        press(DialogInterface.BUTTON_NEUTRAL);
        featureList features = launch(featureList.class, started(featureList.class));
        click(features.findViewById(android.R.id.content), "GO TO LOGIN");
        started(Login.class);
    }

    @Test
    public void loginChecksThePasswordAndIsRemembered() {
        user(phone, "Ravi", "Ab1$ef");
        // A record whose Phone holds a dash; the form must refuse that text with its digit check
        // before any lookup.
        user("6000-12345", "Ravi", "Ab1$ef");
        Login login = launch(Login.class, null);
        type(login, R.id.enterPhone, "6000-12345");
        type(login, R.id.enterPassword, "Ab1$ef");
        click(login.findViewById(android.R.id.content), "LOGIN");
        assertEquals("PLEASE ENTER A VALID PHONE NUMBER", error(login, R.id.enterPhone));
        type(login, R.id.enterPhone, phone);
        type(login, R.id.enterPassword, "Wrong1$");
        click(login.findViewById(android.R.id.content), "LOGIN");
        // The lookup is asynchronous, so the test waits for the error to appear.
        until("wrong password", () -> "WRONG PASSWORD".equals(error(login, R.id.enterPassword)));
        // An unused number, tried with the same password.
        type(login, R.id.enterPhone, phone());
        click(login.findViewById(android.R.id.content), "LOGIN");
        until("unknown number", () -> "THIS PHONE NUMBER IS NOT REGISTERED".equals(error(login, R.id.enterPhone)));
        // Neither failure may leave the form.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        type(login, R.id.enterPhone, phone);
        type(login, R.id.enterPassword, "Ab1$ef");
        click(login.findViewById(android.R.id.content), "LOGIN");
        until("chatList", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        chatList list = launch(chatList.class, started(chatList.class));
        NavigationView nav = (NavigationView) list.findViewById(R.id.nav_view);
        // The nav header shows the name, email and number taken from the extras.
        assertEquals("Ravi\nravi@mail.example\n" + phone + "\n", texts(nav.getHeaderView(0)));
        // The login is now saved, so a fresh Login finishes at once and starts chatList with the
        // number as a long.
        assertTrue(launch(Login.class, null).isFinishing());
        assertEquals(Long.parseLong(phone), started(chatList.class).getLongExtra("Phone", 0));
    }

    @Test
    public void logoutForgetsTheLoginSettingsAndPins() {
        // Seeds all three local stores the way a logged-in user would leave them.
        loginDatabase ldb = new loginDatabase(RuntimeEnvironment.getApplication()).open();
        ldb.createInsert(phone, "ravi@mail.example", "Ravi");
        ldb.close();
        settingsDatabase sdb = new settingsDatabase(RuntimeEnvironment.getApplication()).open();
        sdb.createInsert("1", "2", "1");
        sdb.close();
        Database_pinned pdb = new Database_pinned(RuntimeEnvironment.getApplication()).open();
        pdb.createInsert("h12345", "hello[1234567890");
        pdb.close();
        launch(Login.class, null);
        // Login finds the saved row and starts chatList straight away; the next line fires menu
        // item eight, which must start Login as the logout path.
        chatList list = launch(chatList.class, started(chatList.class));
        ((NavigationView) list.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.eight, 0);
        Login login = launch(Login.class, started(Login.class));
        // With the saved login gone, the new Login keeps its form open.
        assertFalse(login.isFinishing());
        // Each store is reopened, which works because open() builds a new helper, and each one
        // reports its empty default.
        assertEquals(null, ldb.open().getLogin());
        assertEquals("4", sdb.open().getbubble());
        assertEquals("-1", pdb.open().search("hello[1234567890"));
    }
}
