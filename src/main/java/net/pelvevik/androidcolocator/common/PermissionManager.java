package net.pelvevik.androidcolocator.common;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.allevan.android.goevent.goframework.manager.ConfigManager;

import net.pelvevik.androidcolocator.onboarding.LocationOnboardingFragment;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide helper that runs runtime permission requests for one activity and sends results to
 * pending PermissionRequest callbacks.
 */
public class PermissionManager {

    /**
     * Type of requests that can be retained
     */
    public enum PermissionType {
        LOCATION,
        EXTERNAL_STORE,
        CAMERA
    }

    /**
     * PermissionRequest is used to receive permission request results.
     * 3 Callback can be received :
     * - either the permission is granted directly
     * - either the permission is refused by the user
     * - either the user needs more information to make a choice (message displayed before requesting the permission)
     */
    public static abstract class PermissionRequest {

        private String permission;
        protected int permissionCode;

        private Boolean popupIsDisplayed = false;
        private Boolean isRetained;

        public PermissionRequest(PermissionType permissionType) {
            // The request code is the enum ordinal, so reordering PermissionType changes codes:
            // LOCATION 0, EXTERNAL_STORE 1, CAMERA 2.
            this.permissionCode = permissionType.ordinal();
        }

        /**
         * Called when the requested permission can be asked after more appropriate message
         * @param permission requested permission
         * @param requestCode specific permission code to identify the request
         */

        public abstract void moreExplanationsNeeded(String permission, int requestCode);

        /**
         * Called when the requested permission is granted
         * @param requestCode specific permission code to identify the request
         * @param permissions requested permission
         * @param grantResults associated results
         */
        public abstract void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantResults);

        /**
         * Called when the requested permission is refused
         * @param requestCode specific permission code to identify the request
         * @param permissions requested permission
         * @param grantResults associated results
         */
        public abstract void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Extends PermissionRequest to be used cases when results are handled the same way for all
     * PermissionRequest callbacks
     */
    public static abstract class SimplePermissionCallback extends PermissionRequest {

        public SimplePermissionCallback(PermissionType permissionType) {
            super(permissionType);
        }

        @Override
        public void moreExplanationsNeeded(String permission, int requestCode) {
            this.onRequestPermissions();
        }

        @Override
        public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
            this.onRequestPermissions();
        }

        @Override
        public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] grantResults) {
            this.onRequestPermissions();
        }

        public abstract void onRequestPermissions();
    }

    private static PermissionManager instance;

    /**
     * Held weakly so the singleton does not keep a destroyed activity alive; every
     * activityRef.get() can therefore return null.
     */
    private WeakReference<FragmentActivity> activityRef;

    private List<PermissionRequest> pendingRequests;

    private PermissionManager(FragmentActivity activity) {
        this.activityRef = new WeakReference<FragmentActivity>(activity);
    }

    /**
     * The list is created lazily. Setting the fields here overwrites the code taken from the enum,
     * and one request object is never listed twice.
     */
    private void addPendingRequest(String permission, int permissionCode, PermissionRequest request) {
        if (pendingRequests == null) {
            pendingRequests = new ArrayList<>();
        }
        request.permission = permission;
        // The public entry points pass the request's own code, so a CAMERA request keeps code 2.
        request.permissionCode = permissionCode;
        if (!pendingRequests.contains(request)) {
            pendingRequests.add(request);
        }
    }

    private void handleRequestResult(PermissionRequest request, int requestCode, String permissions[], int[] grantResults) {
        if (request != null) {
            request.popupIsDisplayed = false;
            // Only the first grant result decides the outcome; an empty array, as after a
            // cancelled dialog, counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                request.onRequestPermissionsGranted(requestCode, permissions, grantResults);
            } else {
                request.onRequestPermissionsRefused(requestCode, permissions, grantResults);
            }
            // Removed even for retained requests, so a retained callback fires once per system
            // result.
            removePendingRequest(request);
        }
    }

    private void requestPermissionsInternal(String permissions[], int requestCode, PermissionRequest request, Boolean isRetained, Boolean doNotShowMoreExplanations) {
        // An empty array does nothing and calls no callback. Only the first permission is checked
        // and registered, although every one is passed to the system dialog.
        if (permissions.length > 0) {
            String permission = permissions[0];
            addPendingRequest(permission, requestCode, request);
            if (ContextCompat.checkSelfPermission(activityRef.get(), permission) != PackageManager.PERMISSION_GRANTED) {
                // The rationale path leaves the request pending without asking the system, so the
                // callback decides whether to ask again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activityRef.get(), permission) && !doNotShowMoreExplanations) {
                    request.moreExplanationsNeeded(permission, request.permissionCode);
                } else {
                    request.popupIsDisplayed = true;
                    ActivityCompat.requestPermissions(activityRef.get(), permissions, requestCode);
                }
            } else {
                // An already granted permission is reported at once with a synthesized result and
                // no dialog.
                request.onRequestPermissionsGranted(request.permissionCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
                // isRetained is unboxed here, so passing a null Boolean throws
                // NullPointerException.
                if (!isRetained) {
                    this.removePendingRequest(request);
                }
            }
        }
    }

    /**
     * Checks if the permission is granted for given permission
     * @param context context of the fragment of activity using requests permission
     * @param permission the permission to check
     * @return true if permission is granted, false otherwise
     */
    public static Boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Link the PermissionManager to the fragment or activity where it is called
     * @param activity is the activity in which the PermissionManager is used
     */
    public static PermissionManager getInstance(FragmentActivity activity) {
        // A different activity replaces the instance, which discards that instance's pending
        // requests.
        if (instance == null || instance.activityRef.get() != activity) {
            instance = new PermissionManager(activity);
        }
        return instance;
    }

    /**
     * Request camera permission and show a dialog if we ask for permission refused
     * @param callback represent the method which should be called when permission response is received
     */
    public void requestCamera(SimplePermissionCallback callback) {
        requestCamera(callback, Boolean.FALSE);
    }

    /**
     * Request camera permission and show a dialog if we ask for permission refused
     * @param callback represent the method which should be called when permission response is received
     * @param finishOnOk finish the activity when the dialog is confirmed
     */
    public void requestCamera(final SimplePermissionCallback callback, final Boolean finishOnOk) {
        // The dialog is built up front but only shown on the rationale path or after a refusal.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(activityRef.get())
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(ConfigManager.getInstance(activityRef.get()).getString(112))
                .setMessage(ConfigManager.getInstance(activityRef.get()).getString(147))
                .setPositiveButton(ConfigManager.getInstance(activityRef.get()).getString(100), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishOnOk) {
                            // Fails with NullPointerException if the activity was already
                            // collected.
                            activityRef.get().finish();
                        }
                    }
                });
        requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionRequest(PermissionType.CAMERA) {
            @Override
            public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
                // Records both that the camera question was answered and its outcome; the refusal
                // branch stores false.
                new PreferenceStore("goevent", activityRef.get()).edit().putBoolean(PreferenceKeys.photoPermissionIsSetKey(), true).apply();

                new PreferenceStore("goevent", activityRef.get()).edit()
                        .putBoolean(PreferenceKeys.photoPermissionKey(), true).apply();
                callback.onRequestPermissionsGranted(requestCode, permissions, grantResults);
            }

            @Override
            public void moreExplanationsNeeded(String permission, int requestCode) {
                dialog.show();
            }

            @Override
            public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] grantResults) {

                new PreferenceStore("goevent", activityRef.get()).edit().putBoolean(PreferenceKeys.photoPermissionIsSetKey(), true).apply();

                new PreferenceStore("goevent", activityRef.get()).edit()
                        .putBoolean(PreferenceKeys.photoPermissionKey(), false).apply();

                dialog.show();
            }
        });
    }

    /**
     * Requets permission after giving the user more explanations
     * @param permission permission to request
     * @param request PermissionRequest that can be used to handle requests responses
     */
    public void requestPermission(String permission, PermissionRequest request) {
        requestPermissionsInternal(new String[] {permission}, request.permissionCode, request, false, false);
    }

    /**
     * Requets permission after giving the user more explanations
     * @param permission permission to request
     * @param request PermissionRequest that can be used to handle requests responses
     * @param doNotShowMoreExplanations do not display explanation message before requesting
     */
    public void requestPermissionWithExplanation(String permission, PermissionRequest request, Boolean isRetained, Boolean doNotShowMoreExplanations) {
        // isRetained is accepted but not used; false is always passed on.
        requestPermissionsInternal(new String[] {permission}, request.permissionCode, request, false, doNotShowMoreExplanations);
    }

    /**
     * Requets permissions after giving the user more explanations
     * @param permissions permissions to request
     * @param request PermissionRequest that can be used to handle requests responses
     */
    public void requestPermissions(String[] permissions, PermissionRequest request) {
        requestPermissionsInternal(permissions, request.permissionCode, request, false, false);
    }

    /**
     * Requets permissions with possible additional flags
     * @param permissions permissions to request
     * @param request PermissionRequest that can be used to handle requests responses
     * @param isRetained PermissionRequest will not be removed of pending requests on user acceptance
     * @param doNotShowMoreExplanations do not display explanation message before requesting
     */
    public void requestPermissionsWithOptions(String[] permissions, PermissionRequest request, Boolean isRetained, Boolean doNotShowMoreExplanations) {
        requestPermissionsInternal(permissions, request.permissionCode, request, isRetained, doNotShowMoreExplanations);
    }

    /**
     * Add callback on a given permission without actually requesting the permission
     * @param permission permission to add a callback for
     * @param request PermissionRequest that can be used to handle requests responses
     */
    public void addPermissionCallback(String permission, PermissionRequest request) {
        // Registers under the request's own code, so any later result with that code also
        // reaches this callback.
        addPendingRequest(permission, request.permissionCode, request);
    }

    /**
     * Checks if a permission is granted
     * @param permission permission
     * @return true if the permission is granted, false otherwise
     */
    public Boolean isPermissionGrantedFor(String permission) {
        return isPermissionGranted(activityRef.get(), permission);
    }

    /**
     * To be called by the activity or fragment when receiving the response to a permission request
     * @param requestCode specific permission code to identify the request
     * @param permissions requested permission
     * @param grantResults associated results
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (pendingRequests != null) {
            // Iterates a copy because handleRequestResult removes entries from pendingRequests
            // during the loop.
            List<PermissionRequest> copyPendingRequests = new ArrayList<>(this.pendingRequests);
            for (PermissionRequest request : copyPendingRequests) {
                // Every pending request with a matching code is notified, not only the one that
                // started the dialog.
                if (request.permissionCode == requestCode) {
                    handleRequestResult(request, requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * Remove given PermissionRequest from pending requests
     * @param request request to remove
     */
    public void removePendingRequest(PermissionRequest request) {
        if (pendingRequests != null) {
            this.pendingRequests.remove(request);
        }
    }

    /**
     * Check the permission is granted and return through the callback associated with this permission
     * @param permission permission to check
     * @param requestIfNeeded requests permission if not currently granted
     * @param request PermissionRequest that can be used to handle requests responses
     */
    public void checkPermission(String permission, boolean requestIfNeeded, PermissionRequest request) {
        if (ContextCompat.checkSelfPermission(activityRef.get(), permission) != PackageManager.PERMISSION_GRANTED) {
            // Reads the location never-ask-again flag whatever permission is being checked.
            boolean neverAskAgain = (new PreferenceStore("goevent", activityRef.get())).getBoolean(PreferenceKeys.locationNeverAskAgainKey(), false);

            if (neverAskAgain) {
                // -1 matches PackageManager.PERMISSION_DENIED.
                request.onRequestPermissionsRefused(request.permissionCode, new String[]{permission}, new int[]{-1});
            } else if (requestIfNeeded) {
                // When not granted, not blocked and requestIfNeeded is false, no callback is
                // called.
                FragmentTransaction transaction = activityRef.get().getSupportFragmentManager().beginTransaction();
                LocationOnboardingFragment fragment = new LocationOnboardingFragment(request);
                fragment.show(transaction, LocationOnboardingFragment.Companion.getTag());
            }

        } else {
            request.onRequestPermissionsGranted(request.permissionCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    /**
     * Check should show rationale
     * @param permission requested permission
     * @return true if needs to show rationale
     */
    public Boolean shouldShowRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activityRef.get(), permission);
    }
}
