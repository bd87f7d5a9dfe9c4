package com.pelverix.util.permission;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 *
 * Abstract callback to be used on {@link PermissionManager#onRequestPermissionsResult(String[], int[])}.
 * <p>
 * This callback is completely transparent, meaning that there is no way to perform actions before the result of the
 * callback.
 * </p>
 * <p>
 * Additionally, callbacks can be registered to be executed an undetermined number of times. If the callback is not
 * supposed to be executed multiple times, simply do not register more callbacks.
 * </p>
 */
public abstract class PermissionCallback {

    /**
     * Logging tag
     */
    private static final String logTag = PermissionCallback.class.getSimpleName();

    /**
     * The permissions that are currently pending
     */
    private final Set<String> pendingPermissions = new HashSet<>(1);

    /**
     * Whether a permission of the current request has been denied
     */
    private boolean permissionDenied = false;

    /**
     * Looper to spawn callbacks
     */
    private Looper looper = Looper.getMainLooper();

    /**
     * Constructor using the main looper
     */
    public PermissionCallback() {
    }

    /**
     * Constructor to use the given looper to execute callbacks
     *
     * @param looper The given looper used to spawn asynchronous calls.
     */
    public PermissionCallback(@NonNull final Looper looper) {
        // onAllPermissionsGranted and onPermissionDenied are posted to this looper; the default is
        // the main looper.
        this.looper = looper;
    }

    /**
     * Action to be handled when the given permission is not known by the {@link PermissionManager}.
     * <p>
     * If this method returns <code>true</code>, it will be assumed that it is granted and the pending permissions will
     * be modified accordingly.
     * </p>
     *
     * @param permission The permission that is not known
     * @return <code>true</code> to simulate a granted permission, <code>false</code> to mark it as denied
     */
    public synchronized boolean onPermissionNotFound(final String permission) {
        // The default treats an unknown permission as granted. Override and return false to have
        // it reported as denied.
        Log.d(logTag, "Permission not found: " + permission);
        return true;
    }

    /**
     * The method called with the result code of a requested permission. The method is called directly from the
     * {@link PermissionManager}.
     *
     * @param permission The permission that has been handled
     * @return <code>true</code> if the callback is valid and performed an action or <code>false</code> if the callback
     * is invalid or nothing has been done
     */
    @CallSuper
    protected final synchronized boolean handleResultCode(@NonNull final String permission,
                                                          final int permissionResult) {
        // Any result other than PERMISSION_GRANTED counts as a denial.
        return permissionResult == PackageManager.PERMISSION_GRANTED ?
                handlePermissionResult(permission, Permissions.GRANTED) :
                handlePermissionResult(permission, Permissions.DENIED);
    }

    /**
     * The method called with the result of a requested permission. The method is called directly from the
     * {@link PermissionManager}.
     * <p>
     * <b>This method is not supposed to be called from an override perspective</b>, as this implementation handles the
     * callback protocol and should not be called from the exterior.
     * </p>
     *
     * @param permission The permission that has been handled
     * @return <code>true</code> if the callback is valid and performed an action or <code>false</code> if the callback
     * is invalid or nothing has been done
     */
    @CallSuper
    protected final synchronized boolean handlePermissionResult(@NonNull final String permission,
                                                                final Permissions grantType) {
        // The permission is removed first so that the emptiness checks below already exclude it.
        this.pendingPermissions.remove(permission);
        if (grantType == Permissions.GRANTED) {
            // A grant while other permissions are still pending posts nothing and returns false.
            if (this.pendingPermissions.isEmpty() && !this.permissionDenied) {
                // The call is posted rather than made directly, so user code runs on the looper
                // thread after this synchronized method returns.
                new Handler(this.looper).post(new Runnable() {
                    @Override
                    public void run() {
                        onAllPermissionsGranted();
                    }
                });
                return true;
            }
        } else if (grantType == Permissions.DENIED) {
            // Each denial posts its own call. Other pending entries stay. For example, with
            // pending {A, B}, denying A leaves {B}; a later grant of B does not post
            // onAllPermissionsGranted.
            this.permissionDenied = true;
            new Handler(this.looper).post(new Runnable() {
                @Override
                public void run() {
                    onPermissionDenied(permission);
                }
            });
            return true;
        } else if (grantType == Permissions.NOT_FOUND) {
            // A false answer from onPermissionNotFound is handled exactly like a denial.
            if (!onPermissionNotFound(permission)) {
                this.permissionDenied = true;
                new Handler(this.looper).post(new Runnable() {
                    @Override
                    public void run() {
                        onPermissionDenied(permission);
                    }
                });
                return true;
            }

            if (this.pendingPermissions.isEmpty() && !this.permissionDenied) {
                new Handler(this.looper).post(new Runnable() {
                    @Override
                    public void run() {
                        onAllPermissionsGranted();
                    }
                });
                return true;
            }
        }
        // Returning false means nothing was posted.
        return false;
    }

    /**
     * Add permissions to the set of pending permissions. This is needed to make sure the callback is executed only at
     * the end.
     *
     * @param permissions The permissions to be added
     */
    @CallSuper
    protected final synchronized void addPendingPermissions(@NonNull final String[] permissions) {
        // The set removes duplicates, so asking for a permission twice needs only one result to
        // clear it.
        if (this.pendingPermissions.isEmpty()) {
            this.permissionDenied = false;
        }
        Collections.addAll(this.pendingPermissions, permissions);
    }

    /**
     * Action to be performed when all the permissions have been granted
     */
    public abstract void onAllPermissionsGranted();

    /**
     * Action to be performed when one permission has been denied
     *
     * @param permission The permission that has been denied
     */
    public abstract void onPermissionDenied(final String permission);
}
