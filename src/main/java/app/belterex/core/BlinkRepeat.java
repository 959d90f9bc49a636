/*
 * Blinks the torch a fixed number of times on the thread started by FlashController.blink. Each
 * cycle lights the torch for onDuration ms and turns it off for offDuration ms, so a count of 3
 * with the 200 ms defaults takes about 1200 ms. The flashing flag is never read, so turnOff does
 * not shorten the run.
 */
package app.belterex.core;

import android.hardware.camera2.CameraAccessException;

public class BlinkRepeat implements Runnable {
    public final int count;
    public final FlashController controller;
    public final int offDuration;
    public final int onDuration;

    public void run() {
        for (int i = 0; i < this.count; i++) {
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
    public BlinkRepeat(FlashController flashController, int count, int onDuration, int offDuration) {
        this.controller = flashController;
        this.count = count;
        this.onDuration = onDuration;
        this.offDuration = offDuration;
    }
}
