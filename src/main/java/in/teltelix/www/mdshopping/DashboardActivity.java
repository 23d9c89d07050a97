/*
 * Builds the logged-in home screen. It reads the user id and password from the session, fetches
 * balances and the server's app version with a blocking POST, and then inflates the dashboard
 * layout. The account list is filled separately by a GetContacts task that starts after the layout
 * exists, because that task needs the list view. When the server reports a higher version code
 * than the installed one, the store page for this package opens. The call button goes through a
 * runtime permission check, and its result may arrive later in onRequestPermissionsResult before
 * the call is placed.
 */
package in.teltelix.www.mdshopping;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardActivity extends Activity {
    // Alert Dialog Manager
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Holds the parsed response and the first entry of its details array, kept as fields between
     * the separate parsing steps of onCreate.
     */
    JSONObject jsonObj,c;
    String jsonStr;
    // Session Manager Class
    SessionManager session;
    String userid,cwallet,iwallet;
    /**
     * Holds the installed versionCode and the server's version number; the store is opened only
     * when the server value is larger.
     */
    int currentversion,serverversion;
    JSONArray details;
    String sversion,mpass,version;
    TextView txtCwallet,txtIwallet;

    Button btncwallet,btnaddmoney,btnpwallet,btncallus,btnterms,btnreceipt,btnreferals,btnwithdraw,btnsendmoney,btnaddbeneficiary,btnaddsender,btnrecharge,btndth,btndatacard,btnupdate;
    Boolean loggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(getApplicationContext());
        // Allowing all operations on the main thread lets getDetails run its network request
        // synchronously here; without it Android throws NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        session.checkLogin();
        userid="0";
        HashMap<String, String> user = session.getUserDetails();
        userid = user.get("userid");
        mpass=user.get("mpass");
        try{
            // A user id of "0" or " " counts as logged out. A missing id makes compareTo throw a
            // NullPointerException, which the catch also treats as logged out.
            if(userid.compareTo("0")!=0 && userid.compareTo(" ")!=0)
                loggedIn=true;
            else loggedIn=false;
        }catch(Exception e){
            loggedIn=false;
        }
        if(loggedIn) {
            // Blocks the UI thread until the server answers. getDetails returns an empty string on
            // any failure, and the else branch reports that case.
            jsonStr = getDetails(userid,mpass);
            if(jsonStr.length()>0) {
                try{
                    jsonObj = new JSONObject(jsonStr);
                }catch (Exception e){
                    alert.showAlertDialog(DashboardActivity.this, "Failure !", "Unable to Connect To Server", false);
                    // Returning before setContentView leaves the activity without its dashboard
                    // layout, so only the alert is shown.
                    return;
                }
                try {
                    details = jsonObj.getJSONArray("details");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Only the first entry of the details array is read; it carries version,
                    // cwallet and iwallet.
                    c = details.getJSONObject(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    sversion = c.getString("version");
                    cwallet = c.getString("cwallet");
                    iwallet=c.getString("iwallet");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The layout must be set before GetContacts is created, because
                // findViewById(R.id.list) would return null otherwise.
                setContentView(R.layout.activity_dashboard1);
                new GetContacts(this, findViewById(R.id.list), "http://www.shop-portal.example/android/getaccounts.php", userid, mpass).execute();
            }else {
                alert.showAlertDialog(DashboardActivity.this, "Failure !", "Unable to Connect To Server", false);
                return;
            }

            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                currentversion = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            serverversion = Integer.parseInt(sversion);
            // Example: installed versionCode 4 and server version "5" give 5 > 4, so the store
            // opens; equal values do nothing.
            if (serverversion > currentversion) {
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // The market scheme opens the store app. When no app handles it,
                    // ActivityNotFoundException falls back to the store's web page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
            txtCwallet = findViewById(R.id.cwallet);
            txtCwallet.setText(cwallet);
            txtIwallet=findViewById(R.id.iwallet);
            txtIwallet.setText(iwallet);
            btnterms=findViewById(R.id.btn_terms);
            btnterms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), OurTerms.class);
                    startActivity(intent);
                }
            });
            btnreceipt=findViewById(R.id.btn_receipt);
            btnaddmoney=findViewById(R.id.btn_addmoney);
            btnaddmoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), AddMoney.class);
                    startActivity(intent);
                }
            });
            btnpwallet=findViewById(R.id.btn_pwallet);
            btncwallet=findViewById(R.id.btn_cwallet);
            btncallus=findViewById(R.id.btn_callus);
            btncallus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the permission is missing, isPermissionGranted only starts the request
                    // and returns false, so the call is placed later from
                    // onRequestPermissionsResult.
                    if(isPermissionGranted())
                    {
                        call_action();
                    }
                }
            });
            btnwithdraw=findViewById(R.id.btn_withdraw);
            btnwithdraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Withdraw.class);
                    startActivity(intent);
                }
            });
        }else {
            // When not logged in, the login screen opens. This activity is not finished, so it
            // stays on the back stack.
            Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 matches the code passed to requestPermissions in isPermissionGranted.
            case 1: {

                // An empty grantResults array, as when the request is interrupted, counts as
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(),"Permission granted",Toast.LENGTH_SHORT).show();
                    call_action();

                } else {

                    Toast.makeText(getApplicationContext(),"Permission denied",Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
    /**
     * Posts userid and mpass as a form body and returns the whole response with line breaks
     * removed, because readLine drops them and lines are appended directly. Any exception, from a
     * bad URL to a network error, yields an empty string instead of an error.
     */
    public String getDetails(String mid,String pass) {
        URL url ;
        String mystr="";
        StringBuilder result = new StringBuilder();
        try {
            url = new URL("http://www.shop-portal.example/android/getbalance.php");
        }catch(Exception e) {
            return mystr;
        }

        try {
            URLConnection conn1 = url.openConnection();
            // setDoOutput(true) makes the HTTP connection send the written body as a POST.
            conn1.setDoOutput(true);

            String data = URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(mid, "UTF-8");
            data += "&" + URLEncoder.encode("mpass", "UTF-8") + "=" + URLEncoder.encode(pass, "UTF-8");

            OutputStreamWriter wr = new OutputStreamWriter(conn1.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();
            // Get the server response

            InputStream in = new BufferedInputStream(conn1.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                result.append(line);
            }

            mystr = result.toString();
            in.close();
            return mystr;
        }catch(Exception e) {
            return mystr;
        }

    }
    public boolean isPermissionGranted() {
        // Runtime permission checks exist only from API 23 (M); earlier versions grant CALL_PHONE
        // at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE)== PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // This request is asynchronous: the user's answer arrives in
                // onRequestPermissionsResult with request code 1.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }
    public void call_action(){
        String phnum = "5550100123";
        // ACTION_CALL places the call directly rather than opening the dialer, which is why
        // CALL_PHONE is needed.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:"+phnum));
        try {
            // A failure to start the call, such as a SecurityException, is only logged.
            startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
