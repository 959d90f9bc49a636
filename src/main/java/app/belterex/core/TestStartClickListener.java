/*
 * Starts the torch blinking through the shared FlashController and switches the Start and Stop
 * buttons so that only Stop can be pressed.
 */
package app.belterex.core;

import android.hardware.camera2.CameraAccessException;
import android.view.View;

import com.lanterix.belterex.MainActivity;

/**
 * Blinks the torch with the saved lengths until Stop is pressed. Start is disabled meanwhile.
 */
public class TestStartClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public TestStartClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Both checked exceptions are only printed, so the button swap below still happens when
        // startBlinking fails.
        try {
            FlashController.getInstance(activity.getApplicationContext()).startBlinking();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Start stays disabled until TestStopClickListener enables it again.
        activity.testStartText.setEnabled(false);
        activity.stopText.setEnabled(true);
    }
}
