/*
 * Requests runtime permissions from an Activity or androidx Fragment and turns the platform's
 * result arrays into granted or denied callbacks. requestPermissions validates the host and
 * delegates to ActivityCompat or Fragment; the system then calls the host's
 * onRequestPermissionsResult, which must forward its arguments to onRequestPermissionsResult here,
 * where they are split and delivered to the host's PermissionCallbacks. The host both starts the
 * request and receives the callbacks, with requestCode tying them together. hasPermissions and
 * hasPermission only query current grant state and need no host.
 */
package com.EvmeNex.BOG2.pangu.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 仿照EasyPermissions封装动态权限操作
 */
public class MyEasyPermissions {

    private static final String TAG = "MyEasyPermissions";


    /**
     * Extending OnRequestPermissionsResultCallback means an implementing Activity or Fragment
     * already has the onRequestPermissionsResult override that should forward here.
     */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

        /**
         * Called only when no permission in the result was denied; the list may be empty.
         */
        void onPermissionsGranted(int requestCode, @NonNull List<String> perms);

        /**
         * Receives only the denied permissions; granted ones from the same request are not
         * reported.
         */
        void onPermissionsDenied(int requestCode, @NonNull List<String> perms);
    }

    /**
     * Check which of a set of permissions the calling context has.
     *
     * @param context the calling context.
     * @param perms   one ore more permissions, such as {@link Manifest.permission#CAMERA}.
     * @return the permissions that are already granted.
     */
    public static String[] hasPermissions(@NonNull Context context, @NonNull String... perms) {
        // Keeps input order and leaves out permissions not granted, so an empty array means none
        // are granted.
        ArrayList<String> grantedPermissions = new ArrayList<>();
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm)
                    == PackageManager.PERMISSION_GRANTED){
                grantedPermissions.add(perm);
            }
        }



        return grantedPermissions.toArray(new String[0]);
    }

    /**
     * Check if the calling context has a permission.
     *
     * @param context the calling context.
     * @param perm   one  permissions, such as {@link Manifest.permission#CAMERA}.
     * @return true if the permission is already granted, false otherwise.
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String perm) {

        return ContextCompat.checkSelfPermission(context, perm)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request a set of permissions.
     *
     * @param host        Object requesting the permissions. Must be an Activity or a Fragment
     *                    implementing {@link PermissionCallbacks}.
     * @param perms       One or more permissions to request.
     * @param requestCode Request code to track this request.
     */
    public static void requestPermissions(
            @NonNull Object host,
            int requestCode,
            @NonNull String... perms) {


        // An unsuitable host throws IllegalArgumentException inside executePermissionsRequest
        // before the system is asked.
        executePermissionsRequest(host, perms, requestCode);

    }



    /**
     * Handle the result of a permission request, should be called from the calling
     * Activity's {@link ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int, String[], int[])}
     * method.
     *
     * <p>If any permission was denied, the {@code receiver} gets only
     * {@link MyEasyPermissions.PermissionCallbacks#onPermissionsDenied(int, List)};
     * otherwise it gets {@link MyEasyPermissions.PermissionCallbacks#onPermissionsGranted(int, List)}.
     *
     * @param requestCode  requestCode argument to permission result callback.
     * @param permissions  permissions argument to permission result callback.
     * @param grantResults grantResults argument to permission result callback.
     * @param receiver     an Activity or Fragment to receive permission result callbacks.
     */
    public static void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults,
            @NonNull Object receiver) {
        checkCallingObjectSuitability(receiver);
        // The cast cannot fail once checkCallingObjectSuitability has returned.
        PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
        // Make a collection of granted and denied permissions from the request.
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        // Arrays are paired by index, so grantResults must be at least as long as permissions;
        // e.g. [CAMERA, RECORD_AUDIO] with [GRANTED, DENIED] ends in onPermissionsDenied(code,
        // [RECORD_AUDIO]) only.
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }

        // Report denied permissions, if any.
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(requestCode, denied);
            return;
        }

        callbacks.onPermissionsGranted(requestCode, granted);
    }


    /**
     * @return true if the host should show rationale UI for the permission.
     */
    private static boolean shouldShowRequestPermissionRationale(
            @NonNull Object host, @NonNull String perm) {
        // Any other host type yields false instead of an exception.
        if (host instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) host, perm);
        } else if (host instanceof Fragment) {
            return ((Fragment) host).shouldShowRequestPermissionRationale(perm);
        } else {
            return false;
        }
    }

    /**
     * Request permissions immediately, either from an Activity or a Support Fragment.
     */
    private static void executePermissionsRequest(
            @NonNull Object host, @NonNull String[] perms, int requestCode) {
        checkCallingObjectSuitability(host);

        // No else branch is needed because checkCallingObjectSuitability already rejected every
        // other type.
        if (host instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) host, perms, requestCode);
        } else if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(perms, requestCode);
        }
    }


    private static Activity getActivity(@NonNull Object object) {
        if (object instanceof Activity) {
            return ((Activity) object);
        } else if (object instanceof Fragment){
            // Returns null when the Fragment is not attached to an Activity.
            return ((Fragment) object).getActivity();
        } else {
            return null;
        }
    }

    private static void checkCallingObjectSuitability(@Nullable Object object) {
        // Make sure Object is an Activity or Fragment
        boolean isActivity = object instanceof Activity;
        boolean isSupportFragment = object instanceof Fragment;
        // null fails both tests and gets this message; the Fragment test is androidx's, so a
        // platform android.app.Fragment is rejected too.
        if (!(isSupportFragment || isActivity)) {
            throw new IllegalArgumentException(
                    "Caller must be an Activity or a Fragment.");
        }

        // Make sure Object implements callbacks
        if (!(object instanceof PermissionCallbacks)) {
            throw new IllegalArgumentException(
                    "Caller must implement PermissionCallbacks.");
        }
    }



}
