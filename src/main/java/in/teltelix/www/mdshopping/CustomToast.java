/*
 * Shows the given error text as a short Toast on the context.
 */
package in.teltelix.www.mdshopping;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class CustomToast {

    public void Show_Toast(Context context, View view, String error) {
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
    }
}
