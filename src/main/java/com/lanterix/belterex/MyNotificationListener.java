/*
 * Blinks the flash when a posted notification passes the stored alert settings. Packages whose
 * name contains "mms" follow the SMS setting. All other packages must be among the selected items
 * and pass the general notification setting. Flash errors are printed and dropped.
 */
package com.lanterix.belterex;

import android.hardware.camera2.CameraAccessException;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import app.belterex.core.AppSettings;
import app.belterex.core.FlashController;

public class MyNotificationListener extends NotificationListenerService {


    public void blinkForNotification() {
        try {

            FlashController flashController = FlashController.getInstance(this.getApplicationContext());
            // The stored "blink_seek" value is passed straight to blink. Both exceptions are
            // printed, so the listener keeps running.
            flashController.blink(AppSettings.getSeekValue(this.getApplicationContext(), "blink_seek"));
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        boolean shouldBlink;
        if (sbn.getPackageName().contains("mms")) {
            // Message notifications also need non-null ticker text, so one without it never
            // blinks. ListActivity drops "mms" packages from its list, so this branch, not a
            // per-app rule, governs them.
            shouldBlink = AppSettings.shouldShowAlert(getApplicationContext(), "status_sms")
                    && sbn.getNotification().tickerText != null;
        } else {
            // The selection check runs first and short-circuits the setting check.
            shouldBlink = AppSettings.containsName(AppSettings.getSelectedItems(getApplicationContext()), sbn.getPackageName())
                    && AppSettings.shouldShowAlert(getApplicationContext(), "status_noti");
        }

        if (shouldBlink) {
            blinkForNotification();
        }
    }
}
