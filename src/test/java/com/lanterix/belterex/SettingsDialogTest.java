/*
 * Opens MainActivity and drives its battery-threshold, do-not-disturb time and language dialogs
 * through their public widgets. Each dialog is fetched with ShadowDialog.getLatestDialog and cast
 * to its own type. Each test checks what AppSettings then holds and what the main screen shows,
 * and that dismiss or cancel leaves the defaults of 20% and 08:30. The language test fetches the
 * activity from the controller again after each choice, because a choice rebuilds the screen.
 */
package com.lanterix.belterex;

import android.widget.TextView;

import app.belterex.core.AppSettings;
import app.belterex.core.BatteryThresholdDialog;
import app.belterex.core.DndTimeDialog;
import app.belterex.core.LanguageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The battery, do-not-disturb and language dialogs of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {

    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void batteryDialogSavesTheThresholdAndTheScreenShowsIt() {
        MainActivity activity = controller.setup().get();
        activity.batteryLayout.performClick();
        BatteryThresholdDialog dialog = (BatteryThresholdDialog) ShadowDialog.getLatestDialog();
        // The dialog opens on the saved threshold, 20 by default, and its label follows the seek
        // bar at once. Only save writes the value and updates the main screen's percentText,
        // without any recreate.
        assertEquals(20, dialog.percentSeekbar.getProgress());
        assertEquals("20%", text(dialog.percent));

        dialog.percentSeekbar.setProgress(35);
        assertEquals("35%", text(dialog.percent));
        dialog.save.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(35, AppSettings.getBatteryThreshold(activity));
        assertEquals("35%", text(activity.percentText));
    }

    @Test
    public void dismissAfterAMoveStoresNothing() {
        MainActivity activity = controller.setup().get();
        activity.batteryLayout.performClick();
        BatteryThresholdDialog dialog = (BatteryThresholdDialog) ShadowDialog.getLatestDialog();
        // Moving the bar changes only the dialog. Dismiss must close it and leave the stored
        // threshold and the screen at 20.
        dialog.percentSeekbar.setProgress(60);
        dialog.dismiss.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(20, AppSettings.getBatteryThreshold(activity));
        assertEquals("20%", text(activity.percentText));
    }

    @Test
    public void dndTimesAreChosenSavedAndShown() {
        MainActivity activity = controller.setup().get();
        // DND must be switched on first; with it off the time rows open nothing, as the last DND
        // test shows.
        activity.dndLayout.performClick();

        activity.dndStartLayout.performClick();
        DndTimeDialog start = (DndTimeDialog) ShadowDialog.getLatestDialog();
        assertEquals(8, (int) start.timePicker.getCurrentHour());
        assertEquals(30, (int) start.timePicker.getCurrentMinute());
        start.timePicker.setCurrentHour(22);
        start.timePicker.setCurrentMinute(15);
        start.okButton.performClick();
        assertFalse(start.isShowing());
        assertEquals(22, AppSettings.getDndTimePart(activity, "status_dnd_start_hour"));
        assertEquals(15, AppSettings.getDndTimePart(activity, "status_dnd_start_minute"));
        // The time is shown zero-padded as HH:mm, so 6 and 45 later read "06:45". Setting the stop
        // time must leave the saved start time as it was.
        assertEquals("22:15", text(activity.dndStartTimeText));

        activity.dndStopLayout.performClick();
        DndTimeDialog stop = (DndTimeDialog) ShadowDialog.getLatestDialog();
        assertEquals(18, (int) stop.timePicker.getCurrentHour());
        stop.timePicker.setCurrentHour(6);
        stop.timePicker.setCurrentMinute(45);
        stop.okButton.performClick();
        assertEquals("06:45", text(activity.dndStopTimeText));
        assertEquals("22:15", text(activity.dndStartTimeText));
    }

    @Test
    public void dndCancelSavesNothing() {
        MainActivity activity = controller.setup().get();
        activity.dndLayout.performClick();
        activity.dndStartLayout.performClick();
        DndTimeDialog start = (DndTimeDialog) ShadowDialog.getLatestDialog();
        // The picker is moved but cancel closes the dialog, so the saved hour stays 8 and the text
        // stays "08:30".
        start.timePicker.setCurrentHour(22);
        start.cancelButton.performClick();
        assertFalse(start.isShowing());
        assertEquals(8, AppSettings.getDndTimePart(activity, "status_dnd_start_hour"));
        assertEquals("08:30", text(activity.dndStartTimeText));
    }

    @Test
    public void dndRowsOpenNothingWhileDndIsOff() {
        MainActivity activity = controller.setup().get();
        // With DND off, neither time row may open a dialog, so no latest dialog exists.
        activity.dndStartLayout.performClick();
        activity.dndStopLayout.performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void languageChoiceRebuildsTheScreenInThatLanguage() {
        MainActivity activity = controller.setup().get();
        // Each pair is a language code and the expected call-row text in that language. The list
        // ends with "en", which puts the screen back into English.
        String[][] choices = {{"fr", "Appels entrants"}, {"vi", "Cuộc gọi đến"}, {"en", "Incoming calls"}};
        for (String[] choice : choices) {
            activity.languageLayout.performClick();
            LanguageDialog dialog = (LanguageDialog) ShadowDialog.getLatestDialog();
            (choice[0].equals("fr") ? dialog.fra : choice[0].equals("vi") ? dialog.vie : dialog.eng).performClick();
            dialog.done.performClick();
            // Choosing a language rebuilds the activity through work posted to the main looper.
            // After idling, controller.get() returns the new instance, whose text must be in the
            // chosen language, with englishText showing the code.
            shadowOf(getMainLooper()).idle();
            assertEquals(choice[0], AppSettings.getLanguage(activity));

            activity = controller.get();
            assertEquals(choice[0], text(activity.englishText));
            assertEquals(choice[1], text(activity.callText));
        }
    }
}
