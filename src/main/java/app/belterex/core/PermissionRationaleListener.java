package app.belterex.core;

import android.content.DialogInterface;

import com.lanterix.belterex.MainActivity;

/**
 * OK on the permission explanation: the request is made with the permissions and request code
 * that the explanation was built with.
 */
public class PermissionRationaleListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final String[] permissions;
    public final int requestCode;

    public PermissionRationaleListener(MainActivity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.requestPermissionsFrom(activity, permissions, requestCode);
    }
}
