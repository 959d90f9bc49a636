package app.belterex.core;

import android.widget.SeekBar;

import com.lanterix.belterex.MainActivity;

/**
 * The off-length bar: the same steps as the on-length bar, saved under off_seek.
 */
public class OffLengthSeekListener extends OnLengthSeekListener {

    public OffLengthSeekListener(MainActivity activity) {
        super(activity);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        saveLength("off_seek", progress, activity.offLengthValueText);
    }
}
