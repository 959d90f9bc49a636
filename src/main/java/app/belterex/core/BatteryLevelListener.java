/*
 * Refreshes the main activity's threshold label when the threshold dialog reports a change,
 * showing the stored value with a percent sign, so 20 shows as "20%".
 */
package app.belterex.core;

import com.lanterix.belterex.MainActivity;

public class BatteryLevelListener implements BatteryThresholdDialog.ThresholdCallback {

    public final MainActivity activity;

    public BatteryLevelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThresholdChanged() {
        activity.percentText.setText(AppSettings.getBatteryThreshold(activity.getApplicationContext())+"%");
    }


}
