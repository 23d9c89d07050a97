/*
 * Keeps the logged-in user's id and password in a private SharedPreferences file.
 * createLoginSession writes them, getUserDetails reads them back as a map, and checkLogin opens
 * the login screen when no id is stored. Each caller builds its own instance, but every instance
 * opens the same preferences file, so they all see the same values.
 */
package in.teltelix.www.mdshopping;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager {
    SharedPreferences pref;
    Context _context;

    public SessionManager(Context context) {
        this._context = context;
        pref = context.getSharedPreferences("MdShoppingPref", Context.MODE_PRIVATE);
    }

    public void createLoginSession(String userid, String mpass) {
        // apply() updates the in-memory preferences at once and writes to disk later, so a
        // getUserDetails call that follows on any instance already sees the new values.
        pref.edit().putString("userid", userid).putString("mpass", mpass).apply();
    }

    // Starts the login screen when nobody is logged in
    public void checkLogin() {
        // Only a missing key counts as logged out here; a stored empty string or "0" passes this
        // check.
        if (pref.getString("userid", null) == null) {
            Intent i = new Intent(_context, LoginActivity.class);
            // NEW_TASK is needed because _context may be an application context, which cannot
            // start an activity without it.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(i);
        }
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        // A missing key is stored in the map as a null value, not left out, so get("userid")
        // returns null for a logged-out user.
        user.put("userid", pref.getString("userid", null));
        user.put("mpass", pref.getString("mpass", null));
        return user;
    }
}
