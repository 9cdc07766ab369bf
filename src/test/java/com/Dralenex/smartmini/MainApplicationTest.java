/*
 * Robolectric tests of MainApplication. One runs the push services Getui queues and checks that a
 * push token appears and that it changes after a restart. The other shows a floating camera window
 * through FlutterHost, then checks that it detaches when the only activity stops and reattaches
 * when it starts again. runNextService takes queued service intents in order, so each test expects
 * its services in a fixed sequence.
 */
package com.Dralenex.smartmini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.Dralenex.smartmini.Service.GTPushIntentService;
import com.Dralenex.smartmini.Service.GTPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.flutter.plugins.camera.CameraPlayView;
import io.flutter.plugins.camera.CameraPlugin;
import io.flutter.plugins.camera.FlutterHost;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    /** Android's part: runs the next started service, which must be of the given class. */
    private static void runNextService(Class<? extends Service> serviceClass) {
        // getNextStartedService removes the intent from Robolectric's queue, so each call sees the
        // next one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(serviceClass.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
    }

    @Test
    public void theClientIdFromGetuiBecomesThePushToken() {
        // Confirms Robolectric built the manifest's application class, so its onCreate has already
        // queued the push services.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        runNextService(GTPushService.class);
        runNextService(GTPushIntentService.class);
        // Kept so the test can check that a restart produces a different token.
        String first = MainApplication.getPushToken();
        assertNotNull(first);

        // Starting GTPushService again queues it anew; the intent service that follows is expected
        // to set a new client id.
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), GTPushService.class));
        runNextService(GTPushService.class);
        runNextService(GTPushIntentService.class);
        assertNotEquals(first, MainApplication.getPushToken());
    }

    @Test
    public void theFloatingWindowLeavesWithTheAppAndComesBack() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        new FlutterHost(controller.get()).call("showWindow", "did", "APP-1", "name", "Hall");
        CameraPlayView window = CameraPlugin.cameraPlayView;
        // Runs work posted to the main thread so that attachment is settled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(window.isAttachedToWindow());

        // Stopping the only activity brings MainApplication's started count to zero, which posts
        // the background event.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(window.isAttachedToWindow());

        // Starting again raises the count from zero, which posts the foreground event.
        controller.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(window.isAttachedToWindow());
        // Hides the window so the test ends with none shown.
        window.hideWindow();
    }
}
