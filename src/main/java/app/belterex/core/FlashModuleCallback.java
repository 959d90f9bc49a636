package app.belterex.core;

import com.lanterix.belterex.MainActivity;

/**
 * Hands the flash mode dialog the shared FlashController, which its Cancel turns off.
 */
public class FlashModuleCallback implements FlashModeDialog.FlashModeCallback {

    public final FlashController controller;

    public FlashModuleCallback(MainActivity activity) {
        this.controller = FlashController.getInstance(activity.getApplicationContext());
    }
}
