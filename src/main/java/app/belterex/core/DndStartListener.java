/*
 * Rewrites the main activity's start-time label once the time dialog finishes, reading the stored
 * start hour and minute rather than any value held by the dialog.
 */
package app.belterex.core;

import com.lanterix.belterex.MainActivity;

public class DndStartListener implements DndTimeDialog.OnDoneListener {

    public final MainActivity activity;

    public DndStartListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDone() {
        // Each part is zero-padded to two digits, so hour 7 and minute 5 show as "07:05".
        String formatted = String.format("%02d:%02d",
                AppSettings.getDndTimePart(activity.getApplicationContext(), "status_dnd_start_hour"),
                AppSettings.getDndTimePart(activity.getApplicationContext(), "status_dnd_start_minute"));
        activity.dndStartTimeText.setText(formatted);
    }
}
