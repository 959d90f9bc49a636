/*
 * Turns the torch off and closes the flash-mode dialog. The dialog's callback must be a
 * FlashModuleCallback, whose controller is reached through a cast.
 */
package app.belterex.core;

import android.view.View;

public class FlashModeCancelClickListener implements View.OnClickListener {
    public final FlashModeDialog dialog;

    public FlashModeCancelClickListener(FlashModeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ((FlashModuleCallback) this.dialog.callback).controller.turnOff();
        this.dialog.dismiss();
    }
}
