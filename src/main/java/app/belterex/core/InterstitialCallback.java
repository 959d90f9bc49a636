package app.belterex.core;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.lanterix.belterex.MainActivity;

/**
 * Loads the next interstitial as soon as the shown one is closed.
 */
public class InterstitialCallback extends AdListener {

    public final MainActivity activity;

    public InterstitialCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        MainActivity.getInterstitialAd(activity).loadAd(new AdRequest.Builder().build());
    }
}
