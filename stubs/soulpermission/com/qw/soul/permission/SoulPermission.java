// Stand-in for SoulPermission (com.qw.soul.permission): checks the permissions and asks the missing
// ones from the activity on top, through a headless fragment that receives the answer.
package com.qw.soul.permission;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qw.soul.R;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SoulPermission {
    private static final SoulPermission INSTANCE = new SoulPermission();
    private Application app;
    private Activity top;

    public static SoulPermission getInstance() {
        return INSTANCE;
    }

    public static void init(Application application) {
        INSTANCE.app = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { INSTANCE.top = a; }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { INSTANCE.top = a; }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { if (INSTANCE.top == a) INSTANCE.top = null; }
        });
    }

    public void checkAndRequestPermissions(Permissions permissions, CheckRequestPermissionsListener listener) {
        String[] names = permissions.getPermissionsString();
        List<String> missing = new ArrayList<>();
        for (String name : names) {
            if (ContextCompat.checkSelfPermission(app, name) != PackageManager.PERMISSION_GRANTED) missing.add(name);
        }
        if (missing.isEmpty()) {
            listener.onAllPermissionOk(toPermissions(names, new int[names.length]));
        } else if (top instanceof FragmentActivity && !top.isFinishing()) {
            RequestFragment fragment = new RequestFragment();
            fragment.listener = listener;
            fragment.all = names;
            fragment.asked = missing.toArray(new String[0]);
            ((FragmentActivity) top).getSupportFragmentManager().beginTransaction().add(fragment, "soul_permission").commitNowAllowingStateLoss();
            fragment.requestPermissions(fragment.asked, 1);
        } else {
            int[] denied = new int[missing.size()];
            Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            listener.onPermissionDenied(toPermissions(missing.toArray(new String[0]), denied));
        }
    }

    public void goApplicationSettings() {
        Context context = top != null ? top : app;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", app.getPackageName(), null));
        if (top == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(app, R.string.permission_jump_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private static Permission[] toPermissions(String[] names, int[] results) {
        Permission[] out = new Permission[names.length];
        for (int i = 0; i < names.length; i++) out[i] = new Permission(names[i], results[i]);
        return out;
    }

    public static class RequestFragment extends Fragment {
        CheckRequestPermissionsListener listener;
        String[] all, asked;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (listener == null) return;
            List<Permission> refused = new ArrayList<>();
            for (int i = 0; i < asked.length; i++) {
                if (grantResults.length <= i || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    refused.add(new Permission(asked[i], PackageManager.PERMISSION_DENIED));
                }
            }
            if (refused.isEmpty()) {
                listener.onAllPermissionOk(toPermissions(all, new int[all.length]));
            } else {
                listener.onPermissionDenied(refused.toArray(new Permission[0]));
            }
        }
    }
}
