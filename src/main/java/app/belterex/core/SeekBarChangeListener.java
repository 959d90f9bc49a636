package app.belterex.core;

import android.widget.SeekBar;

/**
 * Shows the bar's value in the battery dialog, e.g. "35%". Nothing is saved until Save.
 */
public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    public final BatteryThresholdDialog dialog;

    public SeekBarChangeListener(BatteryThresholdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        dialog.percent.setText(progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
