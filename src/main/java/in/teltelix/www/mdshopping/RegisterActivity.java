/*
 * Collects sign-up details, validates them locally, and posts them to the server synchronously on
 * the UI thread. Checks run in order: required fields, matching passwords, accepted terms, and
 * only then the request. The server's plain-text reply decides the outcome. Replies "0" to "3" are
 * error codes shown as dialogs, and an empty reply means register already reported a connection
 * failure. Any other reply is stored in a new login session, then MainActivity is started and this
 * screen finished.
 */
package in.teltelix.www.mdshopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

/**
 * Register Activity class
 *
 */
public class RegisterActivity extends Activity {
    // Alert Dialog Manager
    AlertDialogManager alert = new AlertDialogManager();

	String aadhar,ret;
	// Session Manager Class
	SessionManager session;
	
	// Declare Variables
	Button button;
	EditText txtName,txtMobile,txtMpass,txtCmpass,txtCity,txtEmail,txtAadhar,txtSponsor;
	String sponsor,name,mobile,mpass,cmpass,city,email,panno;
	CheckBox terms_conditions;
	Boolean myflag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myflag=true;
		setContentView(R.layout.signup_layout);
		// Needed because register runs its network request on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
		// Declare Variables
		txtName = findViewById(R.id.txtName);
		txtMobile = findViewById(R.id.txtMobile);
		txtMpass = findViewById(R.id.txtMpass);
		txtCmpass = findViewById(R.id.txtCmpass);
		txtCity = findViewById(R.id.txtCity);
		txtSponsor = findViewById(R.id.txtSponsor);
		txtEmail = findViewById(R.id.txtEmail);

		button = findViewById(R.id.btnRegister);
		terms_conditions = findViewById(R.id.terms_conditions);

		TextView textView=findViewById(R.id.already_user);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listening to login screen link
				Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
				startActivity(intent);
			}
		});

		TextView terms = findViewById(R.id.showTerms);
		terms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTerms();
			}
		});

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				name = txtName.getText().toString();
				mobile = txtMobile.getText().toString();
				mpass = txtMpass.getText().toString();
				cmpass = txtCmpass.getText().toString();
				city = txtCity.getText().toString();
				sponsor = txtSponsor.getText().toString();
				email = txtEmail.getText().toString();
				View rootView = getWindow().getDecorView().getRootView();

				// Sponsor is not required here; the server's code "0" message tells users they may
				// leave it blank. Values are not trimmed, so a field holding only spaces passes.
				if(!name.equals("") && name.length()!=0 && !mobile.equals("") && mobile.length()!=0 && !mpass.equals("") && mpass.length()!=0 && !city.equals("")
						&& city.length()!=0 && !cmpass.equals("") && cmpass.length()!=0 && !email.equals("")) {
					// This is an exact, case-sensitive comparison: "abc" and "abc " do not match.
					if (!mpass.equals(cmpass))
					{
						new CustomToast().Show_Toast(getApplicationContext(), rootView, "Both password doesn't match.");
					} else {
						if (!terms_conditions.isChecked()) {
							// User hasn't accepted the terms
							new CustomToast().Show_Toast(getApplicationContext(), rootView, "Please select Terms and Conditions.");
						} else {
							// Blocks until the server replies. The result is never null, so the
							// compareTo checks below cannot throw.
							ret = register(name, mobile, mpass, city, sponsor, email);
							if (ret.compareTo("0") == 0) {
								alert.showAlertDialog(RegisterActivity.this, "Error !", "Invalid Introducer Mobile. If you dont have one leave the field blank.", false);

							} else if (ret.compareTo("1") == 0) {
								alert.showAlertDialog(RegisterActivity.this, "Error !", "Sponsor ID is Invalid, Can Not Continue'", false);

							} else if (ret.compareTo("2") == 0) {
								alert.showAlertDialog(RegisterActivity.this, "Error !", "UserID not Generated, Do Not Use ' in any field", false);

							} else if (ret.compareTo("3") == 0) {
								alert.showAlertDialog(RegisterActivity.this, "Error !", "Only One ID is allowed for One Mobile '", false);

							} else if (ret.length() == 0) {
								// register() has already shown the connection error

							} else {

								// Any other reply, for example "1045", is taken as the new login
								// and saved with the entered password.
								session = new SessionManager(getApplicationContext());
								// Creating user login session
								session.createLoginSession(ret, mpass);

								Intent i = new Intent(getApplicationContext(), MainActivity.class);
								startActivity(i);
								// finish() removes the sign-up screen, so Back from MainActivity
								// does not return to it.
								finish();

							}
						}
					}
				}
			else
				new CustomToast().Show_Toast(getApplicationContext(),rootView,"All fields are required.");
			}
		});
	}

	/**
	 * Opens the same OurTerms screen that the dashboard's terms button uses.
	 */
	public void showTerms()
	{
		// Show terms and Conditions
		Intent i = new Intent(getApplicationContext(), OurTerms.class);
		startActivity(i);
	}
	/**
	 * Sends all six values as one URL-encoded form body, with a blank sponsor sent as an empty
	 * value. Returns the response lines joined without separators, or an empty string after
	 * showing a failure dialog on any exception.
	 */
	public String register(String name,String mobile,String password,String city,String sponsor,String email) {
		String mystr = "";
		StringBuilder result = new StringBuilder();
		URL url;

		try {
			url = new URL("http://www.shop-portal.example/android/registerlatest.php");

			URLConnection conn1 = url.openConnection();
			conn1.setDoOutput(true);

			String data = URLEncoder.encode("name", "UTF-8")+ "=" + URLEncoder.encode(name, "UTF-8");
			data += "&" + URLEncoder.encode("mobile", "UTF-8") + "=" + URLEncoder.encode(mobile, "UTF-8");
			data += "&" + URLEncoder.encode("mpass", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
			data += "&" + URLEncoder.encode("city", "UTF-8") + "=" + URLEncoder.encode(city, "UTF-8");
			data += "&" + URLEncoder.encode("sponsor", "UTF-8") + "=" + URLEncoder.encode(sponsor, "UTF-8");
			data += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");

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
		} catch (Exception e) {
			alert.showAlertDialog(RegisterActivity.this, "Login failed..", "Cant Connect to Server", false);
			return mystr;
		}

	}

}
