/*
 * Handles phone-state broadcasts: on a ringing state it posts the incoming number as a
 * StateEvent.getPhoneState on the default EventBus, and it ignores every other state.
 */
package com.ixvavia.cf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ixvavia.cf.event.StateEvent;

import org.greenrobot.eventbus.EventBus;

public class PhoneStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            // getStringExtra gives null when the extra is absent, and that value is posted
            // unchanged.
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            EventBus.getDefault().post(new StateEvent.getPhoneState(number));
        }
    }
}
