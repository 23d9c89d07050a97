package in.teltelix.www.mdshopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Main Activity class: checks the login session and the internet connection,
 * then opens the dashboard.
 */
public class MainActivity extends Activity {

    // Alert Dialog Manager
    AlertDialogManager alert = new AlertDialogManager();

    // Session Manager Class
    SessionManager session;

    // Connection detector
    ConnectionDetector cd;

    // Check for internet connection
    boolean isInternetPresent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Session Manager
        session = new SessionManager(getApplicationContext());

        Log.e("AC",getApplicationContext().toString());
        // Call to method to check whether user is logged in or not.
        // If yes just continue, else will be redirected back to login screen
        session.checkLogin();

        // Check for internet connection
        cd = new ConnectionDetector(getApplicationContext());

        isInternetPresent = cd.isConnectingToInternet();

        if(isInternetPresent)
        {
            // Initiate a request to the dashboard
            Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
            startActivity(i);
            finish();
        }
        else
            setContentView(R.layout.activity_sub);


    }
}
