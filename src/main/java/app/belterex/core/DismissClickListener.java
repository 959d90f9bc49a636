/*
 * Closes the battery dialog without saving, but still calls the callback before dismissing, just
 * as Save does.
 */
package app.belterex.core;

import android.view.View;

public class DismissClickListener implements View.OnClickListener{

    public final BatteryThresholdDialog dialog;

    public DismissClickListener(BatteryThresholdDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v){
        dialog.callback.onThresholdChanged();
        dialog.dismiss();
    }
}
