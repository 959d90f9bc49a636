package app.belterex.core;

import android.view.View;

public class SaveTimeClickListener implements View.OnClickListener{

    public final DndTimeDialog dialog;

    public SaveTimeClickListener(DndTimeDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v){
        // isStart picks which pair of keys gets the time. pickedHour and pickedMinute hold it for
        // either end.
        if (dialog.isStart) {
            AppSettings.saveInt(dialog.context,"status_dnd_start_hour", dialog.pickedHour);
            AppSettings.saveInt(dialog.context,"status_dnd_start_minute", dialog.pickedMinute);
        } else {
            AppSettings.saveInt(dialog.context,"status_dnd_stop_hour", dialog.pickedHour);
            AppSettings.saveInt(dialog.context,"status_dnd_stop_minute", dialog.pickedMinute);
        }
        // Refresh runs only after both values are committed.
        dialog.listener.onDone();
        dialog.dismiss();
    }
}
