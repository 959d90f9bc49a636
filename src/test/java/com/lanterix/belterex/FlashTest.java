/*
 * Checks Test start and stop timing, the flash mode dialog, Cancel, and which cameras each mode
 * lights, all against shadow cameras. addCameras and waitForTorch are static so AlertTest can use
 * them too. The setTorch test fixes the mapping: mode 1 lights both cameras, mode 2 only the
 * front, mode 3 only the back.
 */
package com.lanterix.belterex;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.widget.RadioButton;

import app.belterex.core.AppSettings;
import app.belterex.core.FlashController;
import app.belterex.core.FlashModeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The torch: Test start and stop, the flash mode dialog, and which camera each mode lights. Camera
 * "0" is the back one (primary), "1" the front one (secondary).
 */
@RunWith(RobolectricTestRunner.class)
public class FlashTest {

    /**
     * AlertTest imports these ids and polls BACK.
     */
    static final String BACK = "0", FRONT = "1";

    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowCameraManager cameras;

    /**
     * Adds the two cameras, their torches off, before FlashController, a static singleton, is
     * built again.
     */
    static ShadowCameraManager addCameras(Context context) throws Exception {
        // Clearing the singleton makes the next getInstance build a controller over the cameras
        // added here, not one left from an earlier test.
        FlashController.instance = null;
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        ShadowCameraManager cameras = shadowOf(manager);
        for (String id : new String[]{BACK, FRONT}) {
            cameras.addCamera(id, ShadowCameraCharacteristics.newCameraCharacteristics());
            // Sets each torch off, so getTorchMode reads false before anything runs.
            manager.setTorchMode(id, false);
        }
        return cameras;
    }

    /** Waits until the torch of the camera is on or off, and returns when that was seen. */
    static long waitForTorch(ShadowCameraManager cameras, String id, boolean on, long timeoutMs) throws InterruptedException {
        // Polls every 2 ms and fails once the timeout passes. It returns the time the change was
        // first seen, and the timing test subtracts these times.
        long start = System.currentTimeMillis();
        while (cameras.getTorchMode(id) != on) {
            if (System.currentTimeMillis() - start > timeoutMs) {
                fail("torch " + id + " never turned " + (on ? "on" : "off"));
            }
            Thread.sleep(2);
        }
        return System.currentTimeMillis();
    }

    @Before
    public void setUp() throws Exception {
        cameras = addCameras(context);
    }

    @After
    public void tearDown() {
        FlashController.getInstance(context).turnOff();
    }

    @Test
    public void testStartBlinksTheBackTorchAtTheSavedLengthsUntilStop() throws Exception {
        // Lengths are saved in ms, the same form OnLengthSeekListener writes: 500 ms on and 300 ms
        // off.
        AppSettings.saveInt(context, "on_seek", 500);
        AppSettings.saveInt(context, "off_seek", 300);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.testStartText.performClick();
        assertFalse(activity.testStartText.isEnabled());
        assertTrue(activity.stopText.isEnabled());
        long on = waitForTorch(cameras, BACK, true, 2000);
        // Only the back torch lights: the dialog test finds mode 3 chosen when no mode is saved.
        assertFalse(cameras.getTorchMode(FRONT));
        long off = waitForTorch(cameras, BACK, false, 2000);
        long onAgain = waitForTorch(cameras, BACK, true, 2000);
        // A 500 ms on phase must measure 450 to under 1000 ms, and the 300 ms off phase 250 to
        // under 800 ms, which leaves room for the 2 ms poll and thread scheduling.
        assertTrue("on for " + (off - on), off - on >= 450 && off - on < 1000);
        assertTrue("off for " + (onAgain - off), onAgain - off >= 250 && onAgain - off < 800);

        assertTrue(activity.interstitialAd.isLoaded());
        activity.stopText.performClick();
        assertTrue(activity.testStartText.isEnabled());
        assertFalse(activity.stopText.isEnabled());
        // Showing the ad uses up the loaded one, so isLoaded turns false.
        assertFalse("the interstitial is shown", activity.interstitialAd.isLoaded());
        // Idling runs the close, which loads the next interstitial.
        shadowOf(getMainLooper()).idle();
        assertTrue("a new interstitial is loaded once it is closed", activity.interstitialAd.isLoaded());

        // 900 ms is more than one 800 ms cycle, so a blink still running would light a torch
        // within it.
        Thread.sleep(900);
        assertFalse(cameras.getTorchMode(BACK));
        assertFalse(cameras.getTorchMode(FRONT));
    }

    @Test
    public void flashModeDialogChoosesTheTorchOfTheNextBlink() throws Exception {
        AppSettings.saveInt(context, "on_seek", 300);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.flashModuleLayout.performClick();
        FlashModeDialog dialog = (FlashModeDialog) ShadowDialog.getLatestDialog();
        // With no mode saved, the dialog opens with mode3 checked.
        assertTrue(dialog.mode3.isChecked());

        RadioButton[] choices = {dialog.mode2, dialog.mode1, dialog.mode3};
        int[] modes = {2, 1, 3};
        // Each pair is back then front for the choice at the same index: mode 2 lights the front
        // only, mode 1 both, and mode 3 the back only.
        boolean[][] lit = {{false, true}, {true, true}, {true, false}};
        for (int i = 0; i < choices.length; i++) {
            choices[i].performClick();
            assertEquals(modes[i], AppSettings.getFlashMode(context));
            FlashController.getInstance(context).blink(1);
            // Waits on a camera that this mode lights, then for it to go dark again, so the next
            // choice starts with the torches off.
            String first = lit[i][0] ? BACK : FRONT;
            waitForTorch(cameras, first, true, 2000);
            assertEquals("mode " + modes[i], lit[i][0], cameras.getTorchMode(BACK));
            assertEquals("mode " + modes[i], lit[i][1], cameras.getTorchMode(FRONT));
            waitForTorch(cameras, first, false, 2000);
        }
    }

    @Test
    public void cancelClosesTheDialogAndTurnsTheTorchOff() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.flashModuleLayout.performClick();
        FlashModeDialog dialog = (FlashModeDialog) ShadowDialog.getLatestDialog();
        // Mode 1 lights both torches, so Cancel has both to turn off.
        FlashController.getInstance(context).setTorch(1, true);

        dialog.cancel.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(cameras.getTorchMode(BACK));
        assertFalse(cameras.getTorchMode(FRONT));
    }

    @Test
    public void setTorchLightsTheCamerasOfEachMode() throws Exception {
        FlashController controller = FlashController.getInstance(context);
        boolean[][] lit = {{true, true}, {false, true}, {true, false}};
        for (int mode = 1; mode <= 3; mode++) {
            controller.setTorch(mode, true);
            // lit is indexed by mode minus one; for example, mode 2 reads {false, true}.
            assertEquals("mode " + mode, lit[mode - 1][0], cameras.getTorchMode(BACK));
            assertEquals("mode " + mode, lit[mode - 1][1], cameras.getTorchMode(FRONT));
            controller.setTorch(mode, false);
            assertFalse(cameras.getTorchMode(BACK));
            assertFalse(cameras.getTorchMode(FRONT));
        }
    }
}
