/*
 * Drives MainActivity under Robolectric and checks what the screen shows against what AppSettings
 * keeps. All tests share one ActivityController field. start runs setup on it, and recreate builds
 * a new activity from it, so anything a rebuilt screen shows must have been saved. The tests cover
 * the defaults on first open, rows that flip switches, save flags and recolour labels, and seek
 * bars that turn progress into saved values. They also cover the master switch and the permission
 * and notification-access dialogs reached from the call, SMS and app rows.
 */
package com.lanterix.belterex;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import app.belterex.core.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: what it shows from the saved settings, and how its switches and seek bars save
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One controller per test instance. recreate can be called only after start has set the
     * controller up.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    private MainActivity start() {
        return controller.setup().get();
    }

    private MainActivity recreate() {
        return controller.recreate().get();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static int color(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    @Test
    public void opensWithTheDefaultSettings() {
        MainActivity activity = start();
        // Seek-bar text and progress differ: on-length progress 1 reads "200 ms". Together with
        // the next test's numbers this fits ms = (progress + 1) × 100.
        assertEquals("200 ms", text(activity.onLengthValueText));
        assertEquals("200 ms", text(activity.offLengthValueText));
        assertEquals("2 times", text(activity.timesText));
        assertEquals("20%", text(activity.percentText));
        assertEquals("08:30", text(activity.dndStartTimeText));
        assertEquals("18:00", text(activity.dndStopTimeText));
        assertEquals("Back flash", text(activity.flashText));
        assertEquals("en", text(activity.englishText));
        assertEquals(1, activity.onLengthSeekBar.getProgress());
        assertEquals(2, activity.blinkSeekBar.getProgress());
        assertTrue(activity.testStartText.isEnabled());
        assertFalse(activity.stopText.isEnabled());
        assertFalse(activity.callSwitch.isChecked());
        // Unchecked rows show their label in colorGray, and checked rows show it in colortext.
        assertEquals(color(activity, R.color.colorGray), activity.normalText.getCurrentTextColor());
    }

    @Test
    public void tappingARowFlipsItsSwitchSavesItAndRecolorsItsLabel() {
        MainActivity activity = start();
        // Each entry holds the row layout to click, its flag key, the switch id and the label id.
        // The array is Object[], so the loop casts each field back.
        Object[][] rows = {
                {activity.normalLayout, "status_normal", R.id.sw_normal, R.id.text_normal},
                {activity.vibrateLayout, "status_vibrate", R.id.sw_vibrate, R.id.text_vibrate},
                {activity.silentLayout, "status_silent", R.id.sw_silent, R.id.text_silent},
                {activity.screenLayout, "status_screen_on", R.id.sw_screen, R.id.text_screen},
                {activity.dndLayout, "status_dnd", R.id.sw_donotdisturb, R.id.text_donotdisturb},
        };
        // A click on the row layout, not on the switch, must check the switch, set the flag and
        // recolour the label. Turning on the DND row also recolours the DND start-time text.
        for (Object[] row : rows) {
            ((View) row[0]).performClick();
            Switch sw = activity.findViewById((Integer) row[2]);
            TextView label = activity.findViewById((Integer) row[3]);
            assertTrue(sw.isChecked());
            assertTrue((String) row[1], AppSettings.isFlagSet(activity, (String) row[1]));
            assertEquals(color(activity, R.color.colortext), label.getCurrentTextColor());
        }
        assertEquals(color(activity, R.color.colortext), activity.dndStartTimeText.getCurrentTextColor());

        // A second click on a checked row turns it off again, which clears the flag and turns the
        // label gray.
        activity.normalLayout.performClick();
        assertFalse(activity.normalSwitch.isChecked());
        assertFalse(AppSettings.isFlagSet(activity, "status_normal"));
        assertEquals(color(activity, R.color.colorGray), activity.normalText.getCurrentTextColor());

        // The new activity must rebuild each switch and colour from the saved flags: normal off,
        // the other four on.
        MainActivity rebuilt = recreate();
        assertFalse(rebuilt.normalSwitch.isChecked());
        assertTrue(rebuilt.vibrateSwitch.isChecked());
        assertTrue(rebuilt.silentSwitch.isChecked());
        assertTrue(rebuilt.screenSwitch.isChecked());
        assertTrue(rebuilt.dndSwitch.isChecked());
        assertEquals(color(rebuilt, R.color.colortext), rebuilt.vibrateText.getCurrentTextColor());
    }

    @Test
    public void seekBarsSaveAndShowTheirValues() {
        MainActivity activity = start();
        // Worked numbers: progress 5 gives (5+1)×100 = 600 ms, and 14 gives 1500 ms. The blink bar
        // saves its progress as the count itself, so 7 reads "7 times". The saved values are the
        // derived numbers, and recreate turns them back into the same progress.
        activity.onLengthSeekBar.setProgress(5);
        activity.offLengthSeekBar.setProgress(14);
        activity.blinkSeekBar.setProgress(7);
        assertEquals("600 ms", text(activity.onLengthValueText));
        assertEquals("1500 ms", text(activity.offLengthValueText));
        assertEquals("7 times", text(activity.timesText));
        assertEquals(600, AppSettings.getSeekValue(activity, "on_seek"));
        assertEquals(1500, AppSettings.getSeekValue(activity, "off_seek"));
        assertEquals(7, AppSettings.getSeekValue(activity, "blink_seek"));

        MainActivity rebuilt = recreate();
        assertEquals(5, rebuilt.onLengthSeekBar.getProgress());
        assertEquals(14, rebuilt.offLengthSeekBar.getProgress());
        assertEquals(7, rebuilt.blinkSeekBar.getProgress());
        assertEquals("600 ms", text(rebuilt.onLengthValueText));
        assertEquals("7 times", text(rebuilt.timesText));
    }

    @Test
    public void masterSwitchSavesItsState() {
        MainActivity activity = start();
        // The master switch is driven by real touch events through tap instead of performClick.
        tap(activity.onOffSwitch);
        assertTrue(activity.onOffSwitch.isChecked());
        assertTrue(AppSettings.isFlagSet(activity, "status_app_on_off"));
        assertTrue(recreate().onOffSwitch.isChecked());
    }

    private static void tap(View view) {
        // A down event and an up event 50 ms apart at the view's centre. View posts its click to
        // the main looper on the up event rather than calling it directly, so the looper is idled
        // for a second to run it and any timed callbacks. The view must already be laid out, or
        // the centre would be at zero.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void callSwitchAsksForThePhoneStateAndADenialTurnsItOff() {
        MainActivity activity = start();
        activity.callLayout.performClick();
        assertTrue(AppSettings.isFlagSet(activity, "status_call"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);

        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(activity.callSwitch.isChecked());
        assertFalse(AppSettings.isFlagSet(activity, "status_call"));
        assertEquals(color(activity, R.color.colorGray), activity.callText.getCurrentTextColor());
    }

    @Test
    public void callSwitchExplainsFirstWhereTheRationaleIsDue() {
        MainActivity activity = start();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        activity.callSwitch.setChecked(true);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
    }

    @Test
    public void callSwitchWithThePermissionAsksNothing() {
        MainActivity activity = start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.callLayout.performClick();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.callSwitch.isChecked());
    }

    @Test
    public void smsSwitchWithoutAccessOffersTheNotificationSettings() {
        MainActivity activity = start();
        activity.smsLayout.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, started.getAction());
        assertFalse(activity.smsSwitch.isChecked());
        assertFalse(AppSettings.isFlagSet(activity, "status_sms"));
    }

    @Test
    public void noOnTheAccessDialogTurnsTheSwitchOff() {
        MainActivity activity = start();
        activity.appLayout.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.notiSwitch.isChecked());
        assertFalse(AppSettings.isFlagSet(activity, "status_noti"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void appSwitchWithAccessOpensTheAppList() {
        MainActivity activity = start();
        // The setting is a colon-separated list of listener components, with the app's own
        // listener in second place, so access is found inside a longer list. With access granted,
        // no dialog is shown and the row opens ListActivity in "activities" mode.
        Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners",
                "other.app/.Listener:com.lanterix.belterex/com.lanterix.belterex.MyNotificationListener");
        activity.appLayout.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("activities", started.getStringExtra("appDataList"));
        assertTrue(AppSettings.isFlagSet(activity, "status_noti"));
    }
}
