// Stand-in for the support library's AppCompatActivity (no registry here serves it): a plain Activity.
package android.support.v7.a;

import android.app.Activity;
import android.app.FragmentManager;

public class e extends Activity {

    /** The fragment manager, as the support library's getSupportFragmentManager(). */
    public FragmentManager e() {
        return getFragmentManager();
    }
}
