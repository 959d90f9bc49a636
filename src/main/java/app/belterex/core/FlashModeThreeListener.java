/*
 * Saves torch mode 3, the primary camera only on API 23 and later, whenever its button becomes
 * checked; unchecking saves nothing.
 */
package app.belterex.core;

import android.widget.CompoundButton;

public class FlashModeThreeListener implements CompoundButton.OnCheckedChangeListener {
    public final FlashModeDialog dialog;

    public FlashModeThreeListener(FlashModeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AppSettings.setFlashMode(this.dialog.context, 3);
        }
    }
}
