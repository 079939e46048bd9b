package abs.itemdispense.util;

import abs.itemdispense.R;
import abs.itemdispense.dialogs.PermissionDialog;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Runtime permissions. The listener is the activity or the fragment that needs the permission:
 * it gets onPermissionGranted at once when the permission is held, else after the user grants it
 * (its onRequestPermissionsResult calls actionOnPermissionGranted). A refusal shows PermissionDialog.
 */
public final class PermissionsUtil {

    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_STORAGE = 2;

    /**
     * Implemented by a FragmentActivity or a Fragment.
     */
    public interface PermissionListener {
        void onPermissionGranted(PermissionsUtil permissionsUtil);
    }

    private PermissionsUtil() {
    }

    @SuppressWarnings("deprecation")
    public static void checkPermissionAndDoAction(PermissionListener listener, int request) {
        String permission = permissionOf(request);

        if (ContextCompat.checkSelfPermission(contextOf(listener), permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted(new PermissionsUtil());
        } else if (listener instanceof Fragment) {
            ((Fragment) listener).requestPermissions(new String[]{permission}, request);
        } else {
            ActivityCompat.requestPermissions((FragmentActivity) listener, new String[]{permission}, request);
        }
    }

    /**
     * Called from onRequestPermissionsResult: runs the action when the asked permission was granted,
     * else explains how to grant it.
     */
    public static void actionOnPermissionGranted(int requestCode, int[] grantResults, PermissionListener listener, int request) {
        if (requestCode != request) {
            return;
        }
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted(new PermissionsUtil());
            return;
        }
        FragmentManager fragmentManager = listener instanceof Fragment
                ? ((Fragment) listener).getParentFragmentManager()
                : ((FragmentActivity) listener).getSupportFragmentManager();
        PermissionDialog dialog = new PermissionDialog();
        Bundle arguments = new Bundle();
        arguments.putString(PermissionDialog.PARAM_PERMISSION_NAME, contextOf(listener).getString(request == REQUEST_CAMERA ? R.string.txtPermissionCamera : R.string.txtPermissionStorage));
        dialog.setArguments(arguments);
        // The answer may come while the screen's state is saved (between onStop and onStart)
        fragmentManager.beginTransaction().add(dialog, PermissionDialog.class.getSimpleName()).commitAllowingStateLoss();
    }

    private static Context contextOf(PermissionListener listener) {
        return listener instanceof Fragment ? ((Fragment) listener).requireContext() : (Context) listener;
    }

    private static String permissionOf(int request) {
        return request == REQUEST_CAMERA ? Manifest.permission.CAMERA : Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }
}
