/*
 * requestPermission drops the permissions already held and calls the listener at once if none
 * remain. Otherwise it shows the rationale toast where the system asks for it and adds an Asker
 * fragment that carries the listener and the missing list. Asker asks for the permissions in
 * onCreate. When the result arrives, it removes itself and reports granted only if every result is
 * granted.
 */
package com.calmeto.smartclient.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.calmeto.smartclient.custom.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions with a callback: granted at once when every permission is held, otherwise
 * asked for through a hidden fragment of the activity, which hands on the user's answer.
 */
public class PermissionUtils {
    /**
     * permissionGranted comes either at once or after the dialog; permissionDenied comes when any
     * asked permission is refused.
     */
    public interface IPermissionListener {
        void permissionGranted();

        void permissionDenied();
    }

    /** context is the calling FragmentActivity; rationaleTip is shown when the system asks for a reason. */
    public static void requestPermission(Context context, IPermissionListener listener, String rationaleTip, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            listener.permissionGranted();
            return;
        }
        // The cast requires context to be a FragmentActivity; any other Context throws
        // ClassCastException.
        FragmentActivity activity = (FragmentActivity) context;
        for (String p : missing) {
            // One toast per permission the system wants explained, so several toasts may show.
            if (activity.shouldShowRequestPermissionRationale(p)) CustomToast.longToast(context, rationaleTip);
        }
        Asker asker = new Asker();
        asker.listener = listener;
        asker.missing = missing.toArray(new String[0]);
        // commitNow adds the fragment synchronously; allowing state loss lets the add go through
        // even after the activity has saved its state.
        activity.getSupportFragmentManager().beginTransaction().add(asker, "permission").commitNowAllowingStateLoss();
    }

    public static class Asker extends Fragment {
        /**
         * Both fields are set by requestPermission right after construction. They are not saved,
         * so a fragment the system recreates comes back with both null.
         */
        IPermissionListener listener;
        String[] missing;

        @Override
        public void onCreate(android.os.Bundle state) {
            super.onCreate(state);
            // A recreated fragment has no listener to answer, so it removes itself instead of
            // asking.
            if (missing == null) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            else requestPermissions(missing, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // An empty grantResults, as the system delivers for a cancelled request, counts as
            // denied; otherwise every entry must be PERMISSION_GRANTED.
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) granted &= r == PackageManager.PERMISSION_GRANTED;
            // The fragment is removed before the listener runs, so a listener that asks again adds
            // a fresh Asker under the same tag.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (granted) listener.permissionGranted();
            else listener.permissionDenied();
        }
    }
}
