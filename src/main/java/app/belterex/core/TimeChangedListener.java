/*
 * Copies each picker change into the dialog's pickedHour and pickedMinute, which
 * SaveTimeClickListener stores when Save is tapped.
 */
package app.belterex.core;

import android.widget.TimePicker;

public class TimeChangedListener implements TimePicker.OnTimeChangedListener {
    public final DndTimeDialog dialog;

    public TimeChangedListener(DndTimeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        this.dialog.pickedHour = hour;
        this.dialog.pickedMinute = minute;
    }
}
