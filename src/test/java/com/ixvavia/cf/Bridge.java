package com.ixvavia.cf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Test helper: starts MainActivity and calls its JavaScript bridge as the page does. */
final class Bridge {
    static MainActivity start() {
        return build().setup().get();
    }

    //a fresh EventBus, as in a new app process: activities of earlier tests stay subscribed to the old one
    static ActivityController<MainActivity> build() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return Robolectric.buildActivity(MainActivity.class);
    }

    static void call(MainActivity activity, String method, String message) throws Exception {
        Object bridge = shadowOf(activity.webView).getJavascriptInterface("AndroidWebView");
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, message);
        idle();
    }

    //PictureSelector ignores a start within 800 ms (real time) of the one before
    static void callPicker(MainActivity activity, String method, String message) throws Exception {
        Thread.sleep(900);
        call(activity, method, message);
    }

    //answers the picker that the bridge call started, with one picked file
    static void pick(MainActivity activity, int requestCode, String path) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
    }

    static String lastUrl(MainActivity activity) {
        idle();
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    //lets background work (network, threads) finish and post to the main thread
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
