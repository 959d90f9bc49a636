/*
 * Dialog button handler that only unchecks the given switch, for any button it is attached to. The
 * activity argument is accepted but not stored.
 */
package app.belterex.core;

import android.content.DialogInterface;
import android.widget.Switch;

import com.lanterix.belterex.MainActivity;

public class UncheckOnClickListener implements DialogInterface.OnClickListener {

    public final Switch switchView;

    public UncheckOnClickListener(MainActivity activity, Switch switchView) {
        this.switchView = switchView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switchView.setChecked(false);
    }
}
