// Stand-in for the shortened name of the support library's broadcast receiver base; hands on to
// android.content.BroadcastReceiver.
package android.support.v4.b;

import android.content.BroadcastReceiver;

public abstract class d extends BroadcastReceiver {
}
