/*
 * Handles a dialog button by turning the given toggle off and opening the system page where
 * notification listener access is granted. The activity is kept only to start that page.
 */
package app.belterex.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Switch;

import com.lanterix.belterex.MainActivity;

public class NotifAccessClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final Switch switchView;

    public NotifAccessClickListener(MainActivity activity, Switch switchView) {
        this.activity = activity;
        this.switchView = switchView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The toggle is cleared before leaving the app whichever button was pressed, since which
        // is never read.
        switchView.setChecked(false);
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        activity.startActivity(intent);
    }
}
