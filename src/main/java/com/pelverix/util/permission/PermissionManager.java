package com.pelverix.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Manager to handle permissions in a simple way.
 * <p>
 * This singleton groups all the calls to request permissions on one hand, and specifies the permissions from Android API
 * level &lt; 23 on another hand.
 * </p>
 * <p>
 * Requests are handled in two methods :
 * <ul>
 * <li>
 * <code>requestPermissions</code> is used to set the request properly</li>
 * <li>
 * <code>onRequestPermissionsResult</code> must be called from the Activity to set the callbacks properly</li>
 * </ul>
 * </p>
 */
public final class PermissionManager {

    /**
     * Logging tag
     */
    private static final String logTag = PermissionManager.class.getSimpleName();

    /**
     * The singleton instance
     */
    private static PermissionManager instance = null;

    /**
     * Static method to retrieve the singleton of this class
     *
     * @return The (only) instance of this class
     */
    public static PermissionManager getInstance() {
        // Created on the first call; every later call returns the same instance.
        if (instance == null) {
            instance = new PermissionManager();
        }

        return instance;
    }

    /**
     * The permissions that are currently pending
     */
    private final Set<String> pendingPermissions = new HashSet<>(1);

    /**
     * The permissions declared in {@link Manifest.permission}
     */
    private final Set<String> knownPermissions = new HashSet<>(1);

    /**
     * Current callbacks
     */
    private final List<WeakReference<PermissionCallback>> callbacks = new ArrayList<>(1);

    /**
     * Constructor, initialises the known permissions
     */
    private PermissionManager() {
        // Known permissions are read once here and never change afterwards.
        loadManifestPermissions();
    }

    /**
     * Load all the known permissions from the constants of {@link Manifest.permission}
     */
    private synchronized void loadManifestPermissions() {
        // Only the static constants are permissions (the class may carry an instance field too);
        // for them the object passed to get() is ignored.
        for (final Field field : Manifest.permission.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            String permission = null;
            try {
                permission = (String) field.get("");
            } catch (final IllegalAccessException e) {
                Log.e(logTag, "Could not access field", e);
            }
            this.knownPermissions.add(permission);
        }
    }

    /**
     * Get the permissions requested by this application by reading the manifest file
     *
     * @param activity The activity being binded to the request
     * @return The permissions requested by this application.
     */
    @NonNull
    private synchronized String[] getRequestedPermissions(@NonNull final Activity activity) {
        final List<String> requestedPermissions = new ArrayList<>(1);
        PackageInfo packageInfo = null;
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in. If the package
            // is not found, the error is logged and an empty array is returned.
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
        } catch (final PackageManager.NameNotFoundException e) {
            Log.e(logTag, "A problem occurred when retrieving permissions", e);
        }
        // requestedPermissions is null when the manifest declares none; the result is then an
        // empty array.
        if (packageInfo != null && packageInfo.requestedPermissions != null) {
            for (final String permission : packageInfo.requestedPermissions) {
                requestedPermissions.add(permission);
            }
        }
        return requestedPermissions.toArray(new String[requestedPermissions.size()]);
    }

    /**
     * Register a permissions request. If the callback is different from <code>null</code>, it will be registered to the
     * list of known callbacks.
     *
     * @param permissions Permissions to be put in the set of pending requests
     * @param callback    The callback to register
     */
    private synchronized void registerRequest(@NonNull final String[] permissions,
                                              @Nullable final PermissionCallback callback) {
        // A null callback registers nothing. The manager's pending set is not changed here.
        if (callback != null) {
            callback.addPendingPermissions(permissions);
            // Only a weak reference is kept, so the caller must hold the callback or it may be
            // collected before any result arrives.
            this.callbacks.add(new WeakReference<>(callback));
        }
    }

    /**
     * Remove the given callback from the list of known callbacks. This will also clear the references that are now
     * <code>null</code>.
     *
     * @param callback The callback to remove (can be <code>null</code> too)
     */
    private synchronized void removeCallback(@Nullable final PermissionCallback callback) {
        // Removes every entry for this callback and every cleared reference. Passing null
        // therefore only prunes cleared references.
        Iterator<WeakReference<PermissionCallback>> iteratedData = this.callbacks.iterator();
        while (iteratedData.hasNext()) {
            WeakReference<PermissionCallback> callbackRef = iteratedData.next();
            if (callbackRef.get() == callback || callbackRef.get() == null) {
                iteratedData.remove();
            }
        }
    }

    /**
     * Check whether the permission has been granted to the caller
     *
     * @param context    The context requiring a permission
     * @param permission Permission to ask
     * @return <code>true</code> if the permission is granted or is not known, or <code>false</code> if it is not
     * granted or when the context is <code>null</code>.
     */
    public synchronized boolean hasPermission(@Nullable final Context context, @NonNull final String permission) {
        // Unknown permission strings count as granted. A null context short-circuits to false
        // before checkSelfPermission is called.
        return context != null && (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED ||
                !this.knownPermissions.contains(permission));
    }

    /**
     * Check whether the permissions have been granted to the caller
     *
     * @param permissions Permissions to be checked
     * @return <code>true</code> if all the permissions have been granted or are not known, or <code>false</code> if at
     * least one is not granted or when the context is <code>null</code>.
     */
    public synchronized boolean hasPermissions(@Nullable final Context context,
                                               @NonNull final String[] permissions) {
        // An empty array with a non-null context gives true. Using &= checks every permission; it
        // does not stop at the first failure.
        boolean result = context != null;
        for (final String permission : permissions) {
            result &= hasPermission(context, permission);
        }
        return result;
    }

    /**
     * Request the permissions set in the manifest file.
     *
     * @param activity The activity requesting the permissions
     * @param callback The callback used to handle the request (if any)
     */
    public synchronized void requestManifestPermissions(@Nullable final Activity activity,
                                                        @Nullable final PermissionCallback callback) {
        if (activity != null) {
            // The manifest list may contain non-platform permissions; these are reported to the
            // callback as NOT_FOUND.
            requestPermissions(activity, getRequestedPermissions(activity), callback);
        }
    }

    /**
     * The main request method, called from an activity. This method internally handles the use case where the device is
     * under API 23 or later.
     * <p>
     * This method also provide a callback, which can be <code>null</code> if none is desired. This callback must handle
     * the result of each single permission of the given permissions. In addition, the callback must still be
     * referenced elsewhere in the code, as it is only weakly held and could be removed before being executed. However,
     * the callback can be called <b>once</b> or <b>multiple times</b>.
     * </p>
     *
     * @param activity    The activity being binded
     * @param permissions The permissions to be asked
     * @param callback    The callback executed for each permission handling (if any)
     */
    public synchronized void requestPermissions(@Nullable final Activity activity,
                                                @NonNull final String[] permissions,
                                                @Nullable final PermissionCallback callback) {
        if (activity != null) {
            // Registration must come before filtering. Filtering reports granted permissions at
            // once, and if the callback's pending set were still empty, the first grant would fire
            // onAllPermissionsGranted too early.
            registerRequest(permissions, callback);
            // Below API 23 nothing is requested. The callback only receives each permission's
            // current state.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                checkLegacyPermissions(activity, permissions, callback);
            } else {
                // Unknown and already granted permissions are reported right away. Only denied
                // ones that are not already pending are returned.
                List<String> filteredRequest = filterNeededPermissions(activity, permissions, callback);
                if (filteredRequest.isEmpty()) {
                    // Nothing is left to ask, so the callback is dropped from the list unless it
                    // still waits on pending permissions. Cleared references are pruned at the same time.
                    if (!isAnyPending(permissions)) {
                        removeCallback(callback);
                    }
                } else {
                    String[] filteredPermissions = filteredRequest.toArray(new String[filteredRequest.size()]);
                    // Marking these pending stops a second request for the same permission from
                    // prompting again before the result. onRequestPermissionsResult removes them.
                    this.pendingPermissions.addAll(filteredRequest);
                    // The request code is always 1, and the result method does not check it.
                    ActivityCompat.requestPermissions(activity, filteredPermissions, 1);
                }
            }
        }
    }

    /**
     * The main request method, called from a fragment. This method internally handles the use case where the device is
     * under API 23 or later.
     * <p>
     * This method also provide a callback, which can be <code>null</code> if none is desired. This callback must handle
     * the result of each single permission of the given permissions. In addition, the callback must still be
     * referenced elsewhere in the code, as it is only weakly held and could be removed before being executed. However,
     * the callback can be called <b>once</b> or <b>multiple times</b>.
     * </p>
     *
     * @param fragment    The fragment being binded
     * @param permissions The permissions to be asked
     * @param callback    The callback executed for each permission handling (if any)
     */
    public synchronized void requestPermissions(@NonNull final Fragment fragment,
                                                @NonNull final String[] permissions,
                                                @Nullable final PermissionCallback callback) {
        // A fragment with no activity makes the whole request a no-op, and the callback is not
        // registered.
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            registerRequest(permissions, callback);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                checkLegacyPermissions(activity, permissions, callback);
            } else {
                List<String> filteredRequest = filterNeededPermissions(activity, permissions, callback);
                if (filteredRequest.isEmpty()) {
                    if (!isAnyPending(permissions)) {
                        removeCallback(callback);
                    }
                } else {
                    String[] filteredPermissions = filteredRequest.toArray(new String[filteredRequest.size()]);
                    this.pendingPermissions.addAll(filteredRequest);
                    // Requesting through the fragment routes the result to the fragment's own
                    // onRequestPermissionsResult.
                    fragment.requestPermissions(filteredPermissions, 1);
                }
            }
        }
    }

    /**
     * The result method, to be called from the <code>onRequestPermissionsResult</code> method implementation in the
     * activity that initiated the request.
     *
     * @param permissions The list of requested permissions
     * @param grantResults The result of each permission (of type <code>int</code>)
     */
    public synchronized void onRequestPermissionsResult(@NonNull final String[] permissions,
                                                        @NonNull final int[] grantResults) {
        // Only the shorter array's length is used. If either array is empty, no callback is
        // notified and the pending set is cleared, as the interrupted request is unknown.
        int nbRequests = permissions.length;
        if (grantResults.length < nbRequests) {
            nbRequests = grantResults.length;
        }

        // Every registered callback receives these results, not only the one that made this
        // request.
        Iterator<WeakReference<PermissionCallback>> iteratedCallbacks = this.callbacks.iterator();
        while (iteratedCallbacks.hasNext()) {
            WeakReference<PermissionCallback> callbackRef = iteratedCallbacks.next();

            PermissionCallback callback = callbackRef.get();
            for (int i = 0; i < nbRequests; i++) {
                // A callback is dropped at the first permission where it posts an action, or once
                // it has been collected. The remaining results in this batch are not delivered to
                // it.
                if (callback == null || callback.handleResultCode(permissions[i], grantResults[i])) {
                    iteratedCallbacks.remove();
                    break;
                }
            }
        }

        // Pending entries are cleared only after all callbacks have been processed.
        for (int i = 0; i < nbRequests; i++) {
            this.pendingPermissions.remove(permissions[i]);
        }
        if (nbRequests == 0) {
            this.pendingPermissions.clear();
        }
    }

    /**
     * Check whether any of the given permissions is currently pending
     *
     * @param permissions The permissions to check
     * @return <code>true</code> if at least one is pending
     */
    private boolean isAnyPending(@NonNull final String[] permissions) {
        for (final String permission : permissions) {
            if (this.pendingPermissions.contains(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Legacy method to avoid asking for permissions under Android API 23.
     * <p>
     * Reports the current state of every given permission to the callback without requesting it.
     * </p>
     *
     * @param context     The current context
     * @param permissions The permissions to be granted/denied
     * @param callback    The callback to handle the grant/deny of the permissions
     */
    private void checkLegacyPermissions(@NonNull final Activity context,
                                        @NonNull final String[] permissions,
                                        @Nullable final PermissionCallback callback) {
        // With a null callback this loop has no effect.
        for (final String permission : permissions) {
            if (callback != null) {
                // Unknown permissions are checked first, so checkSelfPermission is never called
                // for them.
                if (!this.knownPermissions.contains(permission)) {
                    callback.handlePermissionResult(permission, Permissions.NOT_FOUND);
                } else if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    callback.handlePermissionResult(permission, Permissions.DENIED);
                } else {
                    callback.handlePermissionResult(permission, Permissions.GRANTED);
                }
            }
        }
    }

    /**
     * Filter the given permissions and progressively call the callback's methods listed in
     * {@link PermissionCallback#handlePermissionResult(String, Permissions)}
     *
     * @param context     The current context
     * @param permissions The permissions to be granted/denied
     * @param callback    The callback to handle the grant/deny of the permissions
     */
    @NonNull
    private List<String> filterNeededPermissions(@NonNull final Activity context,
                                                 @NonNull final String[] permissions,
                                                 @Nullable final PermissionCallback callback) {
        List<String> filteredPermissions = new ArrayList<>(permissions.length);

        for (final String permission : permissions) {
            if (!this.knownPermissions.contains(permission)) {
                if (callback != null) callback.handlePermissionResult(permission, Permissions.NOT_FOUND);
            } else if (ActivityCompat.checkSelfPermission(context, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                // A denied permission that is already pending is skipped with no callback call. It
                // waits for the earlier request's result.
                if (!this.pendingPermissions.contains(permission)) {
                    filteredPermissions.add(permission);
                }
            } else if (callback != null) {
                // A grant reported here only posts onAllPermissionsGranted once the callback has
                // nothing else pending.
                callback.handlePermissionResult(permission, Permissions.GRANTED);
            }
        }

        return filteredPermissions;
    }

}
