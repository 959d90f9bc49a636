/*
 * Commits the seek bar position as the battery threshold before calling the callback, so a
 * callback that reads AppSettings sees the new value; then closes the dialog.
 */
package app.belterex.core;

import android.view.View;

public class SaveThresholdClickListener implements View.OnClickListener{

    public final BatteryThresholdDialog dialog;

    public SaveThresholdClickListener(BatteryThresholdDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v){
        // Stores the seek bar value, 0 to 100.
        AppSettings.setBatteryThreshold(dialog.context, dialog.percentSeekbar.getProgress());
        dialog.callback.onThresholdChanged();
        dialog.dismiss();
    }
}
