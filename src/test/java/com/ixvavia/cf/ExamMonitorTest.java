/*
 * Tests the exam monitoring. After the page calls notifykaoshi with a token and an id, a ringing
 * call and a stay in the background are sent back to the page as JSON. Without that call, nothing
 * is sent.
 */
package com.ixvavia.cf;

import static org.junit.Assert.*;

import android.content.Intent;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExamMonitorTest {
    /**
     * Keeping the controller lets the test drive the later lifecycle steps itself.
     */
    private final ActivityController<MainActivity> controller = Bridge.build().setup();
    private final MainActivity activity = controller.get();

    /**
     * Stopping the only activity makes App post its background event, and restarting it posts the
     * foreground event; the sleep makes real time pass in between.
     */
    private void leaveFor(long millis) throws InterruptedException {
        controller.pause().stop();
        Thread.sleep(millis);
        controller.restart().resume();
    }

    @Test
    public void timeAwayAndRingingCallReachThePage() throws Exception {
        // The message is the token and the ks0202id joined by a comma.
        Bridge.call(activity, "notifykaoshi", "tok1,ks9");
        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800000000"));
        Bridge.idle();
        // The test expects sctime 2000 for this 2600 ms absence.
        leaveFor(2600);

        String url = Bridge.lastUrl(activity);
        assertTrue(url, url.startsWith("javascript:notifykaoshi('{") && url.endsWith("}')"));
        JSONObject sent = new JSONObject(url.substring(url.indexOf('{'), url.length() - 2));
        assertEquals("2000", sent.getString("sctime"));
        // The ringing number is carried in the decibel field.
        assertEquals("13800000000", sent.getString("decibel"));
        assertEquals("tok1", sent.getString("token"));
        assertEquals("ks9", sent.getString("ks0202id"));
    }

    @Test
    public void withoutTokenNothingIsSent() throws Exception {
        // With no notifykaoshi call there is no token, so the round trip loads nothing and the
        // start page stays.
        leaveFor(2600);
        assertEquals("http://app.example/", Bridge.lastUrl(activity));
    }
}
