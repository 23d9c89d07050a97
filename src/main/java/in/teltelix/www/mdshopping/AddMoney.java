/*
 * Reads an amount and, on submit, posts the stored session credentials to the portal page held in
 * `page`, with the amount in the query string. A reply of exactly "1" shows the `done` message.
 * Any other reply, including null from a failed connection, shows a rejection. A blank amount is
 * refused before any request is made. Withdraw runs this same flow with a different page and
 * message. The request runs synchronously inside the click handler, on the UI thread.
 */
package in.teltelix.www.mdshopping;

import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

public class AddMoney extends AppCompatActivity {
    AlertDialogManager alert = new AlertDialogManager();
    SessionManager session;
    Button btnSubmit;

    EditText txtAmount;
    /**
     * myret holds the raw reply of the last request; the handler compares it with "1" and does not
     * keep it afterwards.
     */
    String amount, myret;
    // The portal page and the message on success; Withdraw sets its own
    String page = "addmoney.php", done = "The amount is added to your wallet";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amount);
        // permitAll lifts StrictMode's checks on this thread, so the blocking HttpHandler call in
        // the click handler can run on the main thread without being stopped.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        session = new SessionManager(getApplicationContext());
        txtAmount = findViewById(R.id.txtAmount);
        btnSubmit = findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Trimming first makes whitespace-only input count as empty, so "   " gets the
                // prompt instead of a request.
                amount = txtAmount.getText().toString().trim();

                if (amount.length() > 0) {
                    HashMap<String, String> user = session.getUserDetails();
                    // The credentials travel in the POST body through HttpHandler, while the
                    // amount goes in the URL; Uri.encode turns "1&x" into "1%26x", so the amount
                    // cannot add another query parameter.
                    myret = new HttpHandler().makeServiceCall("http://www.shop-portal.example/android/" + page + "?amount=" + Uri.encode(amount), user.get("userid"), user.get("mpass"));
                    // Writing the comparison as "1".equals(myret) means a null reply from a failed
                    // connection gives false and falls through to the rejection alert instead of
                    // throwing.
                    if ("1".equals(myret)) {
                        alert.showAlertDialog(AddMoney.this, "Success", done, false);
                    } else {
                        alert.showAlertDialog(AddMoney.this, "Failed..", "The request was not accepted.", false);
                    }
                } else {
                    alert.showAlertDialog(AddMoney.this, "Failed..", "Please enter the Amount", false);
                }
            }
        });
    }
}
