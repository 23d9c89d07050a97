/*
 * Robolectric tests drive the app's screens against a local HTTP portal stub. A fresh stub starts
 * before each test on the port in the http.proxyPort system property, so the app's requests to the
 * portal host reach it through that proxy setting. Helper methods type into fields, click views,
 * read the latest alert, toast or started intent, and open the activity a click launched. Tests
 * share state through SessionManager's preferences and the stub's in-memory users. Some tests stop
 * the stub or restart it with another version number to cause failures.
 */
package in.teltelix.www.mdshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    HttpServer portal;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startPortal() throws Exception {
        portal(1);
    }

    @After
    public void stopPortal() {
        portal.stop(0);
    }

    /**
     * Stopping any running stub first frees the port for the new one; the new stub starts with no
     * registered users.
     */
    void portal(int version) throws Exception {
        if (portal != null) portal.stop(0);
        // http.proxyPort must be set: without it Integer.getInteger gives null, and unboxing that
        // to int throws.
        portal = PortalStub.start(Integer.getInteger("http.proxyPort"), version);
    }

    /**
     * Takes the next recorded start intent off the shadow application's queue, or null once none
     * is left; the activity itself is not created.
     */
    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    // Clicks the view and, when that starts an activity, opens it
    Activity follow(Activity from, int id) throws Exception {
        // Clearing the queue makes next() return the intent from this click rather than one left
        // over from earlier.
        shadowOf(app).clearNextStartedActivities();
        from.findViewById(id).performClick();
        Intent i = next();
        // The intent is passed to buildActivity so its extras reach the new activity; if the click
        // started nothing, next() is null and this line throws.
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    String click(Activity a, int id) {
        a.findViewById(id).performClick();
        // getLatestAlertDialog is global, so a click that shows no dialog returns the message of
        // whichever dialog appeared last.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    String text(View v) {
        return ((TextView) v).getText().toString();
    }

    String content(Activity a) {
        // Reads the first child of the content frame as text, which works only for screens whose
        // layout root is a single TextView.
        return text(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
    }

    /**
     * Fills every field with fixed values except the mobile number, the password confirmation and
     * the terms checkbox, so each validation case changes one input.
     */
    RegisterActivity signup(String mobile, String cmpass, boolean terms) {
        RegisterActivity r = open(RegisterActivity.class);
        type(r, R.id.txtName, "Asha");
        type(r, R.id.txtMobile, mobile);
        type(r, R.id.txtMpass, "secret");
        type(r, R.id.txtCmpass, cmpass);
        type(r, R.id.txtCity, "Pune");
        type(r, R.id.txtEmail, "asha@example.com");
        ((CheckBox) r.findViewById(R.id.terms_conditions)).setChecked(terms);
        r.findViewById(R.id.btnRegister).performClick();
        return r;
    }

    String register(String mobile) {
        signup(mobile, "secret", true);
        // The returned id comes from the stored session, so this helper relies on a successful
        // registration logging the user in.
        return new SessionManager(app).getUserDetails().get("userid");
    }

    /**
     * Opens AddMoney or Withdraw directly, without going through the dashboard, and returns the
     * message of the resulting alert.
     */
    String pay(Class<? extends AddMoney> c, String amount) {
        AddMoney a = open(c);
        type(a, R.id.txtAmount, amount);
        return click(a, R.id.btnSubmit);
    }

    @Test
    public void launchLeadsToLoginDashboardOrNoNetworkScreen() {
        // No session: checkLogin starts the login screen, then MainActivity opens the dashboard, which sends the user to login too
        open(MainActivity.class);
        // open() only builds MainActivity, so the dashboard and login screens are checked as
        // recorded intents, never created.
        assertEquals(DashboardActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        // With a stored session, MainActivity starts only the dashboard; the following null check
        // shows that no login screen was requested.
        new SessionManager(app).createLoginSession("MD10001", "secret");
        shadowOf(app).clearNextStartedActivities();
        open(MainActivity.class);
        assertEquals(DashboardActivity.class.getName(), next().getComponent().getClassName());
        assertNull(next());
        // The placeholder user id "0" is no login either
        new SessionManager(app).createLoginSession("0", "");
        open(DashboardActivity.class);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        // Removing the active network makes MainActivity show the no-internet text instead of
        // starting other screens.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("No internet connection. Connect and open the app again.", content(open(MainActivity.class)));
        assertEquals("The app is up to date.", content(open(AppUpdated.class)));
    }

    @Test
    public void registerGivesUserIdOnceAMobile() throws Exception {
        // Goes from login to registration through its link, then back through the already_user
        // link, and expects to land on LoginActivity.
        assertEquals(LoginActivity.class, follow(follow(open(LoginActivity.class), R.id.txtRegister), R.id.already_user).getClass());
        // Each invalid signup reports its problem as a toast, and none of them creates a session,
        // as the check at the end confirms.
        signup("9800000001", "other", true);
        assertEquals("Both password doesn't match.", ShadowToast.getTextOfLatestToast());
        signup("9800000001", "secret", false);
        assertEquals("Please select Terms and Conditions.", ShadowToast.getTextOfLatestToast());
        signup("", "secret", true);
        assertEquals("All fields are required.", ShadowToast.getTextOfLatestToast());
        assertNull(new SessionManager(app).getUserDetails().get("userid"));

        // The first user registered on a fresh stub gets the id MD10001, and the successful signup
        // then starts MainActivity.
        assertEquals("MD10001", register("9800000001"));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        // A second signup with the same mobile is refused, and the refusal is a dialog, not a
        // toast.
        signup("9800000001", "secret", true);
        assertEquals("Only One ID is allowed for One Mobile '",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void forgotPasswordSendsSmsToRegisteredMobile() throws Exception {
        register("9800000002");
        // The forgot-password screen reuses the ids txtUserid and btnLogin for its mobile field
        // and send button.
        Activity f = follow(open(LoginActivity.class), R.id.txtForgot);
        assertEquals(LoginActivity.class, follow(f, R.id.txtLogin).getClass());
        assertEquals("Please enter Registered Mobile Number", click(f, R.id.btnLogin));
        type(f, R.id.txtUserid, "9800000009");
        assertEquals("This is not a registered mobile number.", click(f, R.id.btnLogin));
        type(f, R.id.txtUserid, "9800000002");
        assertEquals("An SMS is sent to Your Registered Mobile", click(f, R.id.btnLogin));
        // This loop sends requests 2 to 10, so ten SMS requests have gone through; the eleventh
        // request is the one refused below.
        for (int i = 2; i <= 10; i++) click(f, R.id.btnLogin);
        assertEquals("You have already used this facility 10 times.", click(f, R.id.btnLogin));
    }

    @Test
    public void loginOpensSessionAndDashboard() throws Exception {
        LoginActivity l = open(LoginActivity.class);
        // Only the password is filled, so the blank username alone triggers the prompt.
        type(l, R.id.txtPassword, "secret");
        assertEquals("Please enter username and password", click(l, R.id.btnLogin));
        type(l, R.id.txtUserid, "MD10001");
        // With the stub stopped, HttpHandler returns null, which the login screen reports as a
        // connection failure.
        portal.stop(0);
        assertEquals("Cant Connect to Server", click(l, R.id.btnLogin));

        portal(1);
        type(l, R.id.txtUserid, register("9800000003"));
        // register() stored a session, so clearing the preferences lets the later null check prove
        // that the failed login wrote nothing.
        app.getSharedPreferences("MdShoppingPref", Context.MODE_PRIVATE).edit().clear().commit();
        type(l, R.id.txtPassword, "wrong");
        assertEquals("Username/Password is incorrect", click(l, R.id.btnLogin));
        assertNull(new SessionManager(app).getUserDetails().get("userid"));

        type(l, R.id.txtPassword, "secret");
        // The correct password opens MainActivity, which in turn requests the dashboard now that a
        // session exists.
        Activity main = follow(l, R.id.btnLogin);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(DashboardActivity.class.getName(), next().getComponent().getClassName());
        DashboardActivity d = open(DashboardActivity.class);
        // A new user starts with both wallets at 0.00, kept to two decimals.
        assertEquals("0.00", text(d.findViewById(R.id.cwallet)));
        assertEquals("0.00", text(d.findViewById(R.id.iwallet)));
    }

    @Test
    public void addMoneyCreditsWallet() throws Exception {
        register("9800000004");
        // The dashboard's add-money button opens the amount screen, and the first submit with an
        // empty field only prompts.
        Activity a = follow(open(DashboardActivity.class), R.id.btn_addmoney);
        assertEquals("Please enter the Amount", click(a, R.id.btnSubmit));
        type(a, R.id.txtAmount, "500");
        assertEquals("The amount is added to your wallet", click(a, R.id.btnSubmit));
        // The credit shows on a freshly opened dashboard as 500.00, keeping two decimals even
        // though "500" was typed.
        assertEquals("500.00", text(open(DashboardActivity.class).findViewById(R.id.cwallet)));
    }

    @Test
    public void withdrawTakesOnlyWhatTheWalletHolds() throws Exception {
        register("9800000005");
        pay(AddMoney.class, "500");
        Activity w = follow(open(DashboardActivity.class), R.id.btn_withdraw);
        // 800 exceeds the 500 credited, so the withdrawal is refused; 200 is then accepted and
        // leaves 500 - 200 = 300.00.
        type(w, R.id.txtAmount, "800");
        assertEquals("The request was not accepted.", click(w, R.id.btnSubmit));
        type(w, R.id.txtAmount, "200");
        assertEquals("The amount is withdrawn from your wallet", click(w, R.id.btnSubmit));
        assertEquals("300.00", text(open(DashboardActivity.class).findViewById(R.id.cwallet)));
    }

    @Test
    public void statementListsWalletEntries() throws Exception {
        register("9800000006");
        pay(AddMoney.class, "500");
        pay(Withdraw.class, "200");
        ListView list = open(DashboardActivity.class).findViewById(R.id.list);
        // The statement adapter arrives asynchronously, so this loop sleeps and runs the main
        // looper up to 500 times (about 5 s) until the adapter is set.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // There are two entries in the order they were made: row 0 is the 500 credit and row 1 is
        // the 200 withdrawal, leaving a balance of 300.00.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("200.00", text(row.findViewById(R.id.epoints)));
        assertEquals("Withdraw", text(row.findViewById(R.id.fromid)));
        assertEquals(LocalDate.now().toString(), text(row.findViewById(R.id.jdate)));
        assertEquals("300.00", text(row.findViewById(R.id.balance)));

        // The portal answers "0", not JSON, to a wrong password: the statement stays empty
        GetContacts bad = new GetContacts(app, list, "http://www.shop-portal.example/android/getaccounts.php", "MD10001", "wrong");
        // Running both steps directly on the test thread lets the empty result be checked without
        // waiting for a background thread.
        bad.onPreExecute();
        bad.doInBackground();
        assertEquals(0, bad.contactList.size());
    }

    @Test
    public void termsOpenFromDashboardAndSignup() throws Exception {
        register("9800000007");
        // The same terms string must appear whether the terms screen is opened from the dashboard
        // or from the signup form.
        String terms = app.getString(R.string.terms);
        assertEquals(terms, content(follow(open(DashboardActivity.class), R.id.btn_terms)));
        assertEquals(terms, content(follow(open(RegisterActivity.class), R.id.showTerms)));
    }

    @Test
    public void callUsAsksPermissionThenCalls() {
        register("9800000008");
        DashboardActivity d = open(DashboardActivity.class);
        shadowOf(app).clearNextStartedActivities();
        d.findViewById(R.id.btn_callus).performClick();
        // Without the CALL_PHONE permission, the first click only requests it; the queue is then
        // cleared so that only the call intent is checked next.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(d).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).clearNextStartedActivities();

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Answering request code 1 with a grant makes the dashboard place the call to its fixed
        // number.
        d.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100123", call.getDataString());
        // Once the permission is held, a click places the call straight away, with no further
        // request.
        d.findViewById(R.id.btn_callus).performClick();
        assertEquals("tel:5550100123", next().getDataString());
    }

    @Test
    public void newerPortalVersionOpensStorePage() throws Exception {
        register("9800000010");
        shadowOf(app).clearNextStartedActivities();
        // With a version 1 stub, opening the dashboard starts nothing.
        open(DashboardActivity.class);
        assertNull(next());

        portal(2);
        // Restarting the stub drops its users, so the same mobile number registers again to get a
        // valid session.
        register("9800000010");
        shadowOf(app).clearNextStartedActivities();
        open(DashboardActivity.class);
        // With version 2 reported by the portal, the dashboard opens the app's store page with
        // ACTION_VIEW.
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=in.teltelix.www.mdshopping", store.getDataString());
    }

    @Test
    public void unreachablePortalShowsAlert() throws Exception {
        register("9800000011");
        portal.stop(0);
        open(DashboardActivity.class);
        assertEquals("Unable to Connect To Server", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A body that is not JSON: the portal answers "0" to a password it no longer takes
        portal(1);
        // Overwriting the stored password with one the portal rejects makes the balance reply "0"
        // instead of JSON, which the dashboard reports with the same alert as a connection
        // failure.
        new SessionManager(app).createLoginSession(register("9800000012"), "changed");
        // Resetting the dialogs ensures that the alert checked below comes from this dashboard and
        // not from the earlier one.
        ShadowAlertDialog.reset();
        open(DashboardActivity.class);
        assertEquals("Unable to Connect To Server", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
