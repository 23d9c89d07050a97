package in.teltelix.www.mdshopping;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Async task class to get json by making HTTP call
 */
class GetContacts extends AsyncTask<Void, Void, Void> {

    private static final String TAG = HttpHandler.class.getSimpleName();
    ProgressDialog pDialog;

    // URL to get contacts JSON
    String url,mystr;

    String mid,mpin;
    ArrayList<HashMap<String, String>> contactList;
    JSONObject jsonObj,c;
    JSONArray accounts;
    String jsonStr,epoints,source,jdate,balance;

    private ListView lv;

    private Context context;

    /**
     * The list view must already be inflated. The context is used by SimpleAdapter in
     * onPostExecute, and userid and mpass are sent with the request.
     */
    public GetContacts(Context context, ListView listView,String fullurl,String userid,String mpass) {
        this.context=context;
        lv=listView;
        url=fullurl;
        mid=userid;
        mpin=mpass;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A fresh list is created on the UI thread before each run, so rows from an earlier run
        // are not kept.
        contactList = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        HttpHandler sh = new HttpHandler();

        // Making a request to url and getting response
        String jsonStr = sh.makeServiceCall(url,mid,mpin);

        // Only a null reply skips parsing; any other reply goes on to parsing. The local jsonStr
        // hides the field of the same name.
        if (jsonStr != null) {
            try {
                jsonObj = new JSONObject(jsonStr);
            }catch(Exception e){

            }

            // Getting JSON Array node

            try {
                // When the reply is not valid JSON, jsonObj stays null and this call throws, so
                // the method returns with an empty list.
                accounts=jsonObj.getJSONArray("accounts");
            }catch(Exception e){
                return null;
            }
            // looping through All Contacts
            for (int i = 0; i < accounts.length(); i++) {
                try {
                    // Entries that are not objects, or that lack any of the four keys, are skipped
                    // whole, so no partial row is added.
                    c = accounts.getJSONObject(i);
                }catch(Exception e){ continue; }

                try {
                    epoints = c.getString("epoints");
                    source = c.getString("source");
                    jdate = c.getString("jdate");
                    balance = c.getString("balance");
                }catch(Exception e) { continue; }
                // tmp hash map for single contact
                HashMap<String, String> contact = new HashMap<>();

                // adding each child node to HashMap key => value
                contact.put("epoints", epoints);
                contact.put("source", source);
                contact.put("jdate", jdate);
                contact.put("balance", balance);

                // adding contact to contact list
                contactList.add(contact);
            }


        }
        // Returns null because results pass through contactList, which onPostExecute reads.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground. The adapter maps epoints, source, jdate and
        // balance to R.id.epoints, R.id.fromid, R.id.jdate and R.id.balance in that order, and an
        // empty contactList just leaves the list empty.
        super.onPostExecute(result);
        /**
         * Updating parsed JSON data into ListView
         * */
        ListAdapter adapter = new SimpleAdapter(
                context, contactList,
                R.layout.list_item, new String[]{ "epoints","source", "jdate",
                "balance"}, new int[]{R.id.epoints,
                R.id.fromid, R.id.jdate,R.id.balance});

        lv.setAdapter(adapter);
    }
}
