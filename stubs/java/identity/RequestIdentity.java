/*
 * Stand-in for the Zoho Desk SDK's identity.RequestIdentity: how the app names itself in the headers of its requests,
 * a user agent from the device's Android version and model, and a referer from the app's process (package) name.
 */
package identity;

import android.app.Application;
import android.os.Build;

public class RequestIdentity {
    public static String userAgent() {
        return "Android/" + Build.VERSION.RELEASE + " (" + Build.MANUFACTURER + " " + Build.MODEL + ")";
    }

    public static String referer() {
        return "android-app://" + Application.getProcessName();
    }
}
