/*
 * Checks that both fields are non-blank, then posts them to the portal's login page through
 * HttpHandler. A reply of "1" stores them with SessionManager and replaces this screen with
 * MainActivity. A null reply reports that the server could not be reached, and any other reply
 * reports wrong credentials. Two text links open the registration and forgot-password screens. As
 * in AddMoney, the request blocks the UI thread under a permissive StrictMode policy.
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

public class LoginActivity extends AppCompatActivity {
    AlertDialogManager alert = new AlertDialogManager();
    SessionManager session;
    Button btnLogin;

    EditText txtUsername, txtPassword;
    String username, password, myret;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Without permitAll, the synchronous network call in the click handler would be refused on
        // the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        session = new SessionManager(getApplicationContext());
        txtUsername = findViewById(R.id.txtUserid);
        txtPassword = findViewById(R.id.txtPassword);
        btnLogin = findViewById(R.id.btnLogin);

        // Login button click event
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The raw text is kept untrimmed; only the emptiness check trims, so " MD1 " is
                // sent and stored with its spaces.
                username = txtUsername.getText().toString();
                password = txtPassword.getText().toString();

                if (username.trim().length() > 0 && password.trim().length() > 0) {
                    // The typed username is posted as the userid field, next to the password as
                    // mpass.
                    myret = new HttpHandler().makeServiceCall("http://www.shop-portal.example/android/login.php", username, password);
                    // The null case must be checked before compareTo, which would throw on a null
                    // reply.
                    if (myret == null) {
                        alert.showAlertDialog(LoginActivity.this, "Login failed..", "Cant Connect to Server", false);
                    } else if (myret.compareTo("1") == 0) {
                        // The session is written only after the portal accepts the login, so a
                        // rejected attempt leaves the stored preferences untouched.
                        session.createLoginSession(username, password);
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(i);
                        // finish() removes the login screen from the back stack, so pressing Back
                        // on the main screen does not return here.
                        finish();
                    } else {
                        alert.showAlertDialog(LoginActivity.this, "Login failed..", "Username/Password is incorrect", false);
                    }
                } else {
                    alert.showAlertDialog(LoginActivity.this, "Login failed..", "Please enter username and password", false);
                }
            }
        });
        // These links only start their screens and keep the login screen underneath, unlike a
        // successful login.
        TextView textRegister = findViewById(R.id.txtRegister);
        textRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
            }
        });
        TextView textForgot = findViewById(R.id.txtForgot);
        textForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ForgotPassword.class));
            }
        });
    }
}
