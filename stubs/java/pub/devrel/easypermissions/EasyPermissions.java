// Stand-in for EasyPermissions (pub.devrel.easypermissions), written for this project: permission checks and requests on the support library, results dispatched to the receivers.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class EasyPermissions {

    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks at once, or after showing the rationale when the system says one is due. */
    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        ask(activity, rationale, perm -> ActivityCompat.shouldShowRequestPermissionRationale(activity, perm),
                () -> ActivityCompat.requestPermissions(activity, perms, requestCode), perms);
    }

    /** As above, with the result going to the fragment's onRequestPermissionsResult. */
    public static void requestPermissions(Fragment host, String rationale, int requestCode, String... perms) {
        ask(host.getActivity(), rationale, host::shouldShowRequestPermissionRationale, () -> host.requestPermissions(perms, requestCode), perms);
    }

    private static void ask(Activity activity, String rationale, Predicate<String> rationaleDue, Runnable request, String... perms) {
        boolean showRationale = false;
        for (String perm : perms) {
            showRationale |= rationaleDue.test(perm);
        }
        if (showRationale) {
            // Cancelling the rationale here does nothing, unlike the library, which then reports
            // the permissions as denied through onPermissionsDenied.
            new android.app.AlertDialog.Builder(activity).setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, (d, w) -> request.run())
                    .setNegativeButton(android.R.string.cancel, null).show();
        } else {
            request.run();
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
            if (!granted.isEmpty() && denied.isEmpty()) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
                if (ann == null || ann.value() != requestCode) {
                    continue;
                }
                // A method that takes arguments is logged and skipped here, unlike the library,
                // which throws a RuntimeException for it.
                if (method.getParameterTypes().length > 0) {
                    Log.w("EasyPermissions", "skipped " + method.getName() + ": it takes arguments");
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("cannot run " + method.getName(), e);
                }
            }
        }
    }
}
