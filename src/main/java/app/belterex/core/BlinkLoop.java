/*
 * Runs the endless blink on the thread started by FlashController.startBlinking. Each cycle lights
 * the torch for onDuration ms, then turns it off for offDuration ms, and repeats while the
 * controller's volatile flashing flag is true. Clearing the flag with turnOff ends the loop after
 * the current cycle. The torch mode is read again before every switch.
 */
package app.belterex.core;

import android.hardware.camera2.CameraAccessException;

public class BlinkLoop implements Runnable{
    public final int offDuration;
    public final FlashController controller;
    public final int onDuration;

    public void run() {
        while (this.controller.flashing) {
            try {
                this.controller.setTorch(AppSettings.getFlashMode(FlashController.appContext), true);
                Thread.sleep(this.onDuration);
                this.controller.setTorch(AppSettings.getFlashMode(FlashController.appContext), false);
                Thread.sleep(this.offDuration);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (CameraAccessException e1) {
                e1.printStackTrace();
            }
        }
    }

    public BlinkLoop(FlashController flashController, int onDuration, int offDuration) {
        this.controller = flashController;
        this.onDuration = onDuration;
        this.offDuration = offDuration;
    }
}
