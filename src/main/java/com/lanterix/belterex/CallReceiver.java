/*
 * Drives the camera flash from call-state callbacks supplied by the PhoneStateReceiver base. An
 * incoming call starts blinking when alerts for the "status_call" setting are allowed. An outgoing
 * call starting, an incoming call ending or a missed call turns the flash off when that flag is
 * set. Answered incoming calls and ended outgoing calls are ignored. All flash work goes through
 * the shared FlashController instance.
 */
package com.lanterix.belterex;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;

import app.belterex.core.AppSettings;
import app.belterex.core.FlashController;
import app.belterex.core.PhoneStateReceiver;

import java.util.Date;

public class CallReceiver extends PhoneStateReceiver {

    @Override
    public void onOutgoingCallStarted(Context ctx, String number, Date start) {
        // Stopping checks only the call flag, while starting goes through shouldShowAlert. A flash
        // started for a call is therefore turned off whenever the flag is still set.
        if (AppSettings.isFlagSet(ctx, "status_call")) {
            FlashController.getInstance(ctx).turnOff();
        }
    }

    @Override
    public void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        if (AppSettings.isFlagSet(ctx, "status_call")) {
            FlashController.getInstance(ctx).turnOff();
        }
    }

    @Override
    public void onIncomingCallReceived(Context ctx, String number, Date start) {
        // Both exceptions from starting the blink are printed and swallowed, so the callback
        // returns normally.
        try {
            if (AppSettings.shouldShowAlert(ctx, "status_call")) {
                FlashController.getInstance(ctx).startBlinking();
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing here turns the flash off when the call is answered.
     */
    @Override
    public void onIncomingCallAnswered(Context ctx, String number, Date start, Date end) {
    }

    @Override
    public void onMissedCall(Context ctx, String number, Date start) {
        if (AppSettings.isFlagSet(ctx, "status_call")) {
            FlashController.getInstance(ctx).turnOff();
        }
    }

    @Override
    public void onOutgoingCallEnded(Context ctx, String number, Date start) {
    }

}
