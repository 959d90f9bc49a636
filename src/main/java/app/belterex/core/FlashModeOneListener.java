/*
 * Saves torch mode 1, which lights both cameras on API 23 and later, whenever its button becomes
 * checked; unchecking saves nothing.
 */
package app.belterex.core;

import android.widget.CompoundButton;

public class FlashModeOneListener implements CompoundButton.OnCheckedChangeListener {
    public final FlashModeDialog dialog;

    public FlashModeOneListener(FlashModeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AppSettings.setFlashMode(this.dialog.context, 1);
        }
    }
}
