/*
 * Requests a password reset for a mobile number. The button handler posts the number to the server
 * synchronously on the UI thread and maps the plain-text reply to a dialog. A reply of "sms" means
 * success, "10" means the usage limit was reached, and any other non-empty reply means the number
 * is unknown. invoke shows network errors itself and returns an empty reply, so the handler adds
 * no second dialog.
 */
package in.teltelix.www.mdshopping;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class ForgotPassword extends AppCompatActivity {
    AlertDialogManager alert = new AlertDialogManager();
    Button btnSend;

    EditText txtMobile;
    String mobile,myret;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        // Permits the network call in invoke to run on the main thread, where it blocks until the
        // reply arrives.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        txtMobile = findViewById(R.id.txtUserid);
        btnSend = findViewById(R.id.btnLogin);

        // Send button click event
        btnSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                mobile = txtMobile.getText().toString();

                // Only the trimmed length is checked, but the untrimmed text is what gets sent, so
                // surrounding spaces reach the server.
                if (mobile.trim().length() > 0) {
                    myret = invoke(mobile);
                    if (myret.compareTo("sms") == 0) {
                        alert.showAlertDialog(ForgotPassword.this, "Success", "An SMS is sent to Your Registered Mobile", false);
                        // Disabling the field stops another number being entered after a
                        // successful send; the button stays enabled.
                        txtMobile.setEnabled(false);
                    } else {
                        if(myret.compareTo("10")==0) {
                            alert.showAlertDialog(ForgotPassword.this, "Failed..", "You have already used this facility 10 times.", false);
                        }else if (myret.length() > 0) {
                            alert.showAlertDialog(ForgotPassword.this, "Failed..", "This is not a registered mobile number.", false);
                        }
                    }
                } else {
                    alert.showAlertDialog(ForgotPassword.this, "Failed..", "Please enter Registered Mobile Number", false);
                }
            }
        });
        TextView textLogin=findViewById(R.id.txtLogin);
        textLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listening to login screen link
                Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Posts the number as a single form field and returns the response lines joined without
     * separators. It never returns null: on any exception it shows the exception text in a dialog
     * and returns an empty string.
     */
    public String invoke(String mobile) {
        StringBuilder result= new StringBuilder();
        URLConnection conn;
        URL url;
        String res="";
        String line = null;
        try {
            url = new URL("http://www.pay-portal.example/mdadmin/forgot.php");

            conn = url.openConnection();
            conn.setDoOutput(true);


            String data = URLEncoder.encode("mobile", "UTF-8")
                    + "=" + URLEncoder.encode(mobile, "UTF-8");

            OutputStreamWriter wr = new OutputStreamWriter(
                    conn.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();
            // Get the server response

            InputStream in = new BufferedInputStream(
                    conn.getInputStream());
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(in));


            while ((line = reader.readLine()) != null) {
                // Append server response in string
                result.append(line);
            }

            res=result.toString();

            in.close();
            return res;
        } catch (Exception e) {
            alert.showAlertDialog(ForgotPassword.this, "Failed..", e.toString(), false);

            return res;
        }
    }

}
