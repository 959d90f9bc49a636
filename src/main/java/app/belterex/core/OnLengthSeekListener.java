package app.belterex.core;

import android.widget.SeekBar;
import android.widget.TextView;

import com.lanterix.belterex.MainActivity;

/**
 * Progress p stands for p * lengthStep + minLength ms, the reverse of updateSeekBars, so step 5
 * saves 600 ms under on_seek and shows "600 ms".
 */
public class OnLengthSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final MainActivity activity;

    public OnLengthSeekListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        saveLength("on_seek", progress, activity.onLengthValueText);
    }

    public void saveLength(String key, int progress, TextView valueText) {
        int length = progress * activity.lengthStep + activity.minLength;
        AppSettings.saveInt(activity, key, length);
        valueText.setText(length + " ms");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
