// Stand-in for the shortened name of the support library's FragmentActivity; the app uses only
// what android.app.Activity offers, so it hands on to that.
package android.support.v4.a;

import android.app.Activity;

public class j extends Activity {
}
