package app.belterex.core;

import com.lanterix.belterex.MainActivity;
import com.suke.widget.SwitchButton;

/**
 * The master on/off switch. While status_app_on_off is false, shouldShowAlert stops every alert.
 */
public class OnOffSwitchListener implements SwitchButton.OnCheckedChangeListener {

    public final MainActivity activity;

    public OnOffSwitchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        AppSettings.saveBoolean(activity, "status_app_on_off", isChecked);
    }
}
