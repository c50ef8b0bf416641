// Stand-in for PermissionGen (kr.co.namee.permissiongen): asks for the missing permissions of an
// Activity or androidx Fragment and calls its @PermissionSuccess / @PermissionFail method for the
// request code.
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionGen {
    private final Object target;
    private int requestCode;
    private String[] permissions;

    private PermissionGen(Object target) {
        this.target = target;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public static PermissionGen with(Fragment fragment) {
        return new PermissionGen(fragment);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        request(target, requestCode, permissions);
    }

    public static void needPermission(Activity activity, int requestCode, String[] permissions) {
        request(activity, requestCode, permissions);
    }

    public static void needPermission(Fragment fragment, int requestCode, String[] permissions) {
        request(fragment, requestCode, permissions);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        onResult(activity, requestCode, grantResults);
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        onResult(fragment, requestCode, grantResults);
    }

    private static void onResult(Object target, int requestCode, int[] grantResults) {
        // An empty grantResults, which Android gives when the request is cancelled, counts as
        // failure here; the library calls the @PermissionSuccess method then, since no result is
        // denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        invoke(target, granted, requestCode);
    }

    private static void request(Object target, int requestCode, String[] permissions) {
        Activity activity = target instanceof Activity ? (Activity) target : ((Fragment) target).requireActivity();
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            invoke(target, true, requestCode);
        } else if (target instanceof Fragment) {
            ((Fragment) target).requestPermissions(missing.toArray(new String[0]), requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    private static void invoke(Object target, boolean success, int requestCode) {
        // Every declared method with a matching annotation is called here, and a failing call is
        // rethrown; the library calls only the first match and just prints such errors.
        for (Method m : target.getClass().getDeclaredMethods()) {
            PermissionSuccess ok = m.getAnnotation(PermissionSuccess.class);
            PermissionFail fail = m.getAnnotation(PermissionFail.class);
            if (success ? ok != null && ok.requestCode() == requestCode : fail != null && fail.requestCode() == requestCode) {
                try {
                    m.setAccessible(true);
                    m.invoke(target);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
