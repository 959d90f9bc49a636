package app.belterex.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Turns PHONE_STATE broadcasts into call events. Each broadcast reaches a new receiver, so the
 * previous state and the current call are kept in static fields between broadcasts.
 */
public abstract class PhoneStateReceiver extends BroadcastReceiver {
    public static int lastState = TelephonyManager.CALL_STATE_IDLE;
    public static Date callStartTime;
    public static boolean isIncoming;
    public static String savedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        String stateExtra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        int state = TelephonyManager.CALL_STATE_IDLE;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateExtra)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateExtra)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        }
        onCallStateChanged(context, state, number);
    }

    /**
     * RINGING starts an incoming call. OFFHOOK after RINGING answers it, and OFFHOOK from IDLE is
     * an outgoing call. IDLE right after RINGING is a missed call, otherwise the end of the call.
     * A repeated state changes nothing.
     */
    public void onCallStateChanged(Context context, int state, String number) {
        if (state == lastState) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallReceived(context, number, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onIncomingCallAnswered(context, savedNumber, callStartTime, new Date());
                } else {
                    isIncoming = false;
                    callStartTime = new Date();
                    savedNumber = number;
                    onOutgoingCallStarted(context, savedNumber, callStartTime);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onMissedCall(context, savedNumber, callStartTime);
                } else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                } else {
                    onOutgoingCallEnded(context, savedNumber, callStartTime);
                }
                break;
        }
        lastState = state;
    }

    public abstract void onIncomingCallReceived(Context ctx, String number, Date start);

    public abstract void onIncomingCallAnswered(Context ctx, String number, Date start, Date end);

    public abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

    public abstract void onOutgoingCallStarted(Context ctx, String number, Date start);

    public abstract void onOutgoingCallEnded(Context ctx, String number, Date start);

    public abstract void onMissedCall(Context ctx, String number, Date start);
}
