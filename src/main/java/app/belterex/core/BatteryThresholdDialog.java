/*
 * Shows a seek bar for choosing the battery percentage at or below which alerts are suppressed,
 * starting from the saved threshold. The Save and dismiss buttons use listeners that read this
 * dialog's public fields. Both buttons call the callback before the dialog closes.
 */
package app.belterex.core;

import android.app.Dialog;
import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanterix.belterex.R;

public class BatteryThresholdDialog extends Dialog{
    public TextView percent;
    public TextView save;
    public TextView dismiss;
    public SeekBar percentSeekbar;
    public Context context;
    public ThresholdCallback callback;

    public BatteryThresholdDialog(Context context, ThresholdCallback callback){
        super(context);
        setContentView(R.layout.dialog_batery);
        this.context = context;
        this.callback = callback;
        percent = findViewById(R.id.PhanTram);
        save = findViewById(R.id.Luu);
        dismiss = findViewById(R.id.Dong);
        percentSeekbar = findViewById(R.id.Nguong_Seekbar);
        save.setOnClickListener(new SaveThresholdClickListener(this));
        dismiss.setOnClickListener(new DismissClickListener(this));
        percentSeekbar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
        // Caps the bar at 100, so the saved value always lies between 0 and 100.
        percentSeekbar.setMax(100);
        percentSeekbar.setProgress(AppSettings.getBatteryThreshold(context));
        percent.setText(AppSettings.getBatteryThreshold(context) + "%");
    }

    /**
     * Called by both buttons; when Save is tapped, the new threshold has already been committed
     * before this call.
     */
    public interface ThresholdCallback {
        void onThresholdChanged();
    }
}
