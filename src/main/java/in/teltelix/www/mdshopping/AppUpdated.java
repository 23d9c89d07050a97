/*
 * Shows a static screen from the activity_app_updated layout and does nothing beyond inflating it.
 */
package in.teltelix.www.mdshopping;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AppUpdated extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_updated);
    }
}
