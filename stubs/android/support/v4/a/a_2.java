// Stand-in for the shortened name of the support library's permission helpers
// (ActivityCompat / ContextCompat); hands on to the framework's Activity and Context calls.
package android.support.v4.a;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public final class a_2 {
    private a_2() {
    }

    /** Whether the rationale for the permission should be shown. */
    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /** Asks for the permissions; the answer arrives in onRequestPermissionsResult. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /** PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
