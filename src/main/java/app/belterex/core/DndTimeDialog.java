/*
 * Dialog for picking one do-not-disturb boundary time. The constructor inflates the picker layout,
 * wires the picker and the OK and cancel labels to their handlers, and seeds the picker from the
 * stored start or stop time, chosen by isStart. The done listener is kept in a public field next
 * to the picker and the mode flag.
 */
package app.belterex.core;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanterix.belterex.R;

public class DndTimeDialog extends Dialog {

    public Context context;
    public boolean isStart;
    public int pickedHour;
    public int pickedMinute;
    public TimePicker timePicker;
    public TextView okButton;
    public TextView cancelButton;
    public OnDoneListener listener;

    public DndTimeDialog(Context context, boolean isStart, OnDoneListener listener) {
        super(context);
        // The content view must be set before the findViewById calls below, which search it. Start
        // and stop dialogs share this one layout.
        setContentView(R.layout.dialog_timepicker_start);
        this.context = context;
        this.isStart = isStart;
        this.listener = listener;
        timePicker = findViewById(R.id.timePicker);
        okButton = findViewById(R.id.text_OK);
        cancelButton = findViewById(R.id.text_cancel);
        // Each handler is given the dialog itself, whose public fields expose the picker, isStart
        // and the done listener.
        timePicker.setOnTimeChangedListener(new TimeChangedListener(this));
        okButton.setOnClickListener(new SaveTimeClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
        // isStart picks which pair of stored keys seeds the picker, so the dialog opens at the
        // last saved time; a stored start of 22:30 opens at 22:30.
        if (isStart) {
            timePicker.setCurrentHour(AppSettings.getDndTimePart(context, "status_dnd_start_hour"));
            timePicker.setCurrentMinute(AppSettings.getDndTimePart(context, "status_dnd_start_minute"));
        } else {
            timePicker.setCurrentHour(AppSettings.getDndTimePart(context, "status_dnd_stop_hour"));
            timePicker.setCurrentMinute(AppSettings.getDndTimePart(context, "status_dnd_stop_minute"));
        }
    }


    public interface OnDoneListener {
        void onDone();
    }
}
