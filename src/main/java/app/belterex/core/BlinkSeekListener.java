/*
 * Saves each move of the blink-count bar and shows the count next to it, followed by the localized
 * "times" word.
 */
package app.belterex.core;

import android.widget.SeekBar;

import com.lanterix.belterex.MainActivity;
import com.lanterix.belterex.R;

/**
 * The blink count is saved raw under blink_seek, the number of blinks a notification gives.
 */
public class BlinkSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final MainActivity activity;

    public BlinkSeekListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so progress set from code is saved too; for example, progress 3
        // stores 3 and shows "3 times".
        AppSettings.saveInt(activity, "blink_seek", progress);
        activity.timesText.setText(progress + " " + activity.getString(R.string.times));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
