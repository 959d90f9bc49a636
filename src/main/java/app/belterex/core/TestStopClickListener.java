/*
 * Turns off the shared FlashController, switches the buttons back so only Start can be pressed,
 * and then shows the interstitial.
 */
package app.belterex.core;

import android.view.View;

import com.lanterix.belterex.MainActivity;

/**
 * Ends the test blink, enables Start again and shows the interstitial ad.
 */
public class TestStopClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public TestStopClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // FlashTest shows that after this call the back and front torches both stay dark, even
        // when blinking was running.
        FlashController.getInstance(activity.getApplicationContext()).turnOff();
        activity.testStartText.setEnabled(true);
        activity.stopText.setEnabled(false);
        MainActivity.showInterstitialAd(activity);
    }
}
