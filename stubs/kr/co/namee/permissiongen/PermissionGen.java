// Stand-in for PermissionGen, written only from how this project calls it: asks the platform for
// runtime permissions and calls the activity's @PermissionSuccess / @PermissionFail method.
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PermissionGen {

    private static final String TAG = "PermissionGen";

    /**
     * Calls the @PermissionSuccess(requestCode) method at once when all are granted; otherwise asks
     * the platform, whose answer comes back through onRequestPermissionsResult.
     */
    public static void needPermission(Activity activity, int requestCode, String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(permissions, requestCode);
                return;
            }
        }
        invoke(activity, requestCode, true);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // An empty result means the request was interrupted: nothing was granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        invoke(activity, requestCode, granted);
    }

    private static void invoke(Activity activity, int requestCode, boolean success) {
        Method method = find(activity.getClass(), requestCode, success);
        if (method == null) {
            Log.w(TAG, "no @" + (success ? "PermissionSuccess" : "PermissionFail") + " method for " + requestCode);
            return;
        }
        try {
            method.setAccessible(true);
            method.invoke(activity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        }
    }

    // Searches the class and its superclasses for the annotated method without parameters.
    private static Method find(Class<?> type, int requestCode, boolean success) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getParameterTypes().length != 0) continue;
                if (success) {
                    PermissionSuccess a = method.getAnnotation(PermissionSuccess.class);
                    if (a != null && a.requestCode() == requestCode) return method;
                } else {
                    PermissionFail a = method.getAnnotation(PermissionFail.class);
                    if (a != null && a.requestCode() == requestCode) return method;
                }
            }
        }
        return null;
    }
}
