/*
 * Tests feed calls in as PHONE_STATE broadcasts and notifications in through
 * MyNotificationListener. They count blinks by polling the shadow camera's back torch. The rule
 * checks call AppSettings.shouldShowAlert directly. PhoneStateReceiver keeps its state in static
 * fields and FlashController is a singleton, so both are reset before each test, and any blinking
 * is stopped after it.
 */
package com.lanterix.belterex;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import app.belterex.core.AppRule;
import app.belterex.core.AppSettings;
import app.belterex.core.FlashController;
import app.belterex.core.PhoneStateReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static com.lanterix.belterex.FlashTest.BACK;
import static com.lanterix.belterex.FlashTest.waitForTorch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls and notifications blink the torch under the rules of the main screen. Each test starts
 * with the battery at 50%, the ringer normal, the screen off and the app, the normal mode and the
 * call alert on.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Its ringer mode feeds the vibrate, silent and normal rules, as the rule test below shows.
     */
    private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    private ShadowCameraManager cameras;

    @Before
    public void setUp() throws Exception {
        // addCameras also clears the FlashController singleton, so each test gets a controller
        // built over these two cameras.
        cameras = FlashTest.addCameras(context);
        // lastState is static and outlives each test; a test that ended in RINGING or OFFHOOK
        // would otherwise turn the next broadcast into a repeat or a different transition.
        PhoneStateReceiver.lastState = TelephonyManager.CALL_STATE_IDLE;
        // 50% is well above the boundary that the rule test finds between 20% and 21%.
        battery(50);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // These are the flags a ringing call needs under a normal ringer, so every test starts
        // from a state where a call alert passes.
        for (String flag : new String[]{"status_app_on_off", "status_normal", "status_call"}) {
            AppSettings.saveBoolean(context, flag, true);
        }
    }

    @After
    public void tearDown() {
        // Stops any blink loop that is still running, so it cannot keep lighting the torch in the
        // next test.
        FlashController.getInstance(context).turnOff();
    }

    private void battery(int percent) {
        shadowOf((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
    }

    private void callState(String state) {
        // The receiver reads only EXTRA_STATE and EXTRA_INCOMING_NUMBER, which are the two extras
        // set here.
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100"));
        // The broadcast is delivered on the main looper, so idling it runs onReceive before the
        // caller goes on.
        shadowOf(getMainLooper()).idle();
    }

    /** Counts how often the back torch lights within the given time. */
    private int blinks(long withinMs) throws InterruptedException {
        // Counts only dark-to-lit edges. Polling the states off, on, on, off, on gives 2, and a
        // torch already lit when polling starts counts once because lit starts false.
        int count = 0;
        boolean lit = false;
        for (long end = System.currentTimeMillis() + withinMs; System.currentTimeMillis() < end; Thread.sleep(2)) {
            boolean now = cameras.getTorchMode(BACK);
            count += now && !lit ? 1 : 0;
            lit = now;
        }
        return count;
    }

    /** The torch stays dark once a blink cycle has had time to end. */
    private void assertStaysOff() throws InterruptedException {
        Thread.sleep(450);
        // Zero edges in the half second after the wait means no new cycle started.
        assertEquals(0, blinks(500));
    }

    @Test
    public void ringingBlinksAndAMissedCallStopsIt() throws Exception {
        callState(TelephonyManager.EXTRA_STATE_RINGING);
        // Waiting for on, off and on again shows that ringing keeps blinking rather than flashing
        // once.
        waitForTorch(cameras, BACK, true, 2000);
        waitForTorch(cameras, BACK, false, 2000);
        waitForTorch(cameras, BACK, true, 2000);
        // IDLE straight after RINGING takes the missed-call branch of PhoneStateReceiver.
        callState(TelephonyManager.EXTRA_STATE_IDLE);
        assertStaysOff();
    }

    @Test
    public void anAnsweredCallBlinksUntilItEnds() throws Exception {
        callState(TelephonyManager.EXTRA_STATE_RINGING);
        // Since lastState is RINGING, this OFFHOOK counts as an answer, not as an outgoing call.
        callState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        waitForTorch(cameras, BACK, true, 2000);
        // At least one fresh edge in 900 ms means blinking goes on after the answer.
        assertTrue(blinks(900) >= 1);
        // IDLE after OFFHOOK, with isIncoming still true, ends the incoming call.
        callState(TelephonyManager.EXTRA_STATE_IDLE);
        assertStaysOff();
    }

    @Test
    public void anOutgoingCallTurnsTheTorchOff() throws Exception {
        // The blinking is started directly, not by a call, so the test can see whether an outgoing
        // call stops it.
        FlashController.getInstance(context).startBlinking();
        waitForTorch(cameras, BACK, true, 2000);
        // After the IDLE reset in setUp, OFFHOOK is an outgoing call start.
        callState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertStaysOff();
    }

    @Test
    public void ringingWithTheAppOffStaysDark() throws Exception {
        // The broadcast still reaches the receiver, but with the master switch off no blink
        // starts.
        AppSettings.saveBoolean(context, "status_app_on_off", false);
        callState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(0, blinks(500));
    }

    private boolean alert() {
        return AppSettings.shouldShowAlert(context, "status_call");
    }

    @Test
    public void eachRuleStopsTheAlertOnItsOwn() {
        // The state set up in setUp passes every rule.
        assertTrue(alert());
        AppSettings.saveBoolean(context, "status_call", false);
        assertFalse("call alert off", alert());
        AppSettings.saveBoolean(context, "status_call", true);

        AppSettings.saveBoolean(context, "status_app_on_off", false);
        assertFalse("master off", alert());
        AppSettings.saveBoolean(context, "status_app_on_off", true);

        battery(20);
        // The battery boundary lies between 20% and 21%: at 20% the alert is refused, at 21% it is
        // let through.
        assertFalse("battery at the threshold", alert());
        battery(21);
        assertTrue(alert());

        // Vibrate and silent each block the alert until their own flag is set. Both flags stay set
        // after the loop.
        int[] modes = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT};
        String[] flags = {"status_vibrate", "status_silent"};
        for (int i = 0; i < modes.length; i++) {
            audio.setRingerMode(modes[i]);
            assertFalse(flags[i] + " off", alert());
            AppSettings.saveBoolean(context, flags[i], true);
            assertTrue(flags[i] + " on", alert());
        }
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        AppSettings.saveBoolean(context, "status_normal", false);
        assertFalse("status_normal off", alert());
        AppSettings.saveBoolean(context, "status_normal", true);

        // Screen on is allowed until status_screen_on is saved as true, so that flag blocks alerts
        // while the screen is on.
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        assertTrue("screen on, allowed", alert());
        AppSettings.saveBoolean(context, "status_screen_on", true);
        assertFalse("screen on, not allowed", alert());
    }

    /**
     * Takes minutes since midnight and splits them into hour and minute keys; for example, 90
     * saves 1 and 30, which is 01:30.
     */
    private void dnd(int startMinutes, int stopMinutes) {
        AppSettings.saveBoolean(context, "status_dnd", true);
        AppSettings.saveInt(context, "status_dnd_start_hour", startMinutes / 60);
        AppSettings.saveInt(context, "status_dnd_start_minute", startMinutes % 60);
        AppSettings.saveInt(context, "status_dnd_stop_hour", stopMinutes / 60);
        AppSettings.saveInt(context, "status_dnd_stop_minute", stopMinutes % 60);
    }

    @Test
    public void doNotDisturbWindowsStopTheAlertWithinADayAndAcrossMidnight() {
        Calendar calendar = Calendar.getInstance();
        // Minutes since midnight; for example, 14:05 gives 845.
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

        dnd(0, 23 * 60 + 59);
        assertFalse("within a day", alert());

        // Start later than stop, with now an hour or more inside: in the evening from an hour ago
        // to 00:30, in the morning from 23:30 to an hour from now.
        if (now >= 12 * 60) {
            // For example, at 845 this saves 785 to 30, that is 13:05 to 00:30, with a start later
            // than its stop.
            dnd(now - 60, 30);
        } else {
            // For example, at 300 (05:00) this saves 23:30 to 360, that is 06:00.
            dnd(23 * 60 + 30, now + 60);
        }
        assertFalse("across midnight", alert());

        // From an hour from now to an hour ago, which leaves now out, whether or not it wraps.
        dnd((now + 60) % 1440, (now + 1380) % 1440);
        // For example, at 845 the window is 905 to 785 (15:05 to 13:05, wrapping); at 30 it is 90
        // to 1410, with no wrap. In both cases now falls outside.
        assertTrue("outside the window", alert());

        dnd(0, 23 * 60 + 59);
        AppSettings.saveBoolean(context, "status_dnd", false);
        // Even a near-full-day window has no effect once status_dnd is false.
        assertTrue("do not disturb off", alert());
    }

    /**
     * The notification carries only ticker text. It goes straight to the service's
     * onNotificationPosted under this process's uid and user, so the system notification path is
     * not used.
     */
    private void post(String packageName, String ticker) {
        Notification notification = new Notification();
        notification.tickerText = ticker;
        Robolectric.setupService(MyNotificationListener.class).onNotificationPosted(new StatusBarNotification(
                packageName, packageName, 1, null, Process.myUid(), 0, 0, notification, Process.myUserHandle(), 0));
    }

    @Test
    public void anSmsBlinksTheSavedNumberOfTimes() throws Exception {
        AppSettings.saveBoolean(context, "status_sms", true);
        AppSettings.saveInt(context, "blink_seek", 3);
        post("com.android.mms", "New message");
        // Three saved blinks must give exactly three dark-to-lit edges within 1600 ms.
        assertEquals(3, blinks(1600));

        // With no ticker text the SMS package gets no blink, unlike a chosen app below.
        post("com.android.mms", null);
        assertEquals("no ticker text", 0, blinks(400));
        AppSettings.saveBoolean(context, "status_sms", false);
        post("com.android.mms", "New message");
        assertEquals("sms alerts off", 0, blinks(400));
    }

    @Test
    public void onlyChosenAppsBlinkWhileAppAlertsAreOn() throws Exception {
        // The rules are stored under "MyPrefss": com.chat.app is enabled and com.other.app is
        // disabled.
        AppSettings.saveItems(context, "MyPrefss", new ArrayList<>(Arrays.asList(
                new AppRule("com.chat.app", true), new AppRule("com.other.app", false))));
        AppSettings.saveBoolean(context, "status_noti", true);
        post("com.chat.app", null);
        // The notification has no ticker text and yet gives two blinks; this test saves no blink
        // count.
        assertEquals(2, blinks(1200));

        post("com.other.app", "Hello");
        // A disabled rule blocks the app even when the notification has ticker text.
        assertEquals("not chosen", 0, blinks(400));
        AppSettings.saveBoolean(context, "status_noti", false);
        post("com.chat.app", "Hello");
        assertEquals("app alerts off", 0, blinks(400));
    }
}
