/*
 * Rewrites the main activity's stop-time label once the time dialog finishes, reading the stored
 * stop hour and minute rather than any value held by the dialog.
 */
package app.belterex.core;

import com.lanterix.belterex.MainActivity;

public class DndStopListener implements DndTimeDialog.OnDoneListener {

    public final MainActivity activity;

    public DndStopListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDone() {
        // Reads the stop keys, not the start keys, and pads each part to two digits, so hour 23
        // and minute 0 show as "23:00".
        String formatted = String.format("%02d:%02d",
                AppSettings.getDndTimePart(activity.getApplicationContext(), "status_dnd_stop_hour"),
                AppSettings.getDndTimePart(activity.getApplicationContext(), "status_dnd_stop_minute"));
        activity.dndStopTimeText.setText(formatted);
    }
}
