/*
 * Saves torch mode 2, the secondary camera only on API 23 and later, whenever its button becomes
 * checked; unchecking saves nothing.
 */
package app.belterex.core;

import android.widget.CompoundButton;

public class FlashModeTwoListener implements CompoundButton.OnCheckedChangeListener {
    public final FlashModeDialog dialog;

    public FlashModeTwoListener(FlashModeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AppSettings.setFlashMode(this.dialog.context, 2);
        }
    }
}
