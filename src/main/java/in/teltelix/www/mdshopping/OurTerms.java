/*
 * Shows the terms layout and nothing else; it extends plain Activity rather than
 * AppCompatActivity.
 */
package in.teltelix.www.mdshopping;

import android.app.Activity;
import android.os.Bundle;

public class OurTerms extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
    }
}
