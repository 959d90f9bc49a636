package app.belterex.core;

import android.view.View;

public class SaveThresholdClickListener implements View.OnClickListener{

    public final BatteryThresholdDialog dialog;

    public SaveThresholdClickListener(BatteryThresholdDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v){
        // Stores the seek bar value, 0 to 100. The callback must be a BatteryLevelListener or the
        // cast throws.
        AppSettings.setBatteryThreshold(dialog.context, dialog.percentSeekbar.getProgress());
        ((BatteryLevelListener)dialog.callback).onThresholdChanged();
        dialog.dismiss();
    }
}
