/*
 * Drives the camera plugin through a FlutterHost on a Robolectric activity and checks three
 * outputs: the result of each method call, the CameraStateEvent posts that this test collects from
 * the default EventBus as "did:state" strings, and the calls the plugin sends back over the
 * channel, which FlutterHost keeps in received.
 */
package io.flutter.plugins.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import Event.CameraStateEvent;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraPluginTest {
    private final List<String> states = new ArrayList<>();

    @Subscribe
    public void onCameraStateEvent(CameraStateEvent event) {
        states.add(event.camera_did + ":" + event.state);
    }

    @After
    public void unregister() {
        // Runs after every test, even a failed one, so this instance is not left registered on the
        // process-wide default bus.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void methodCallsReachTheCameraAndItsRepliesComeBack() {
        EventBus.getDefault().register(this);
        FlutterHost flutter = new FlutterHost(Robolectric.buildActivity(Activity.class).setup().get());

        assertEquals(true, flutter.call("connect", "did", "PLUGIN-1"));
        assertEquals(true, flutter.call("login", "did", "PLUGIN-1", "user", "admin", "password", "888888"));
        assertEquals(true, flutter.call("writeCgiCommand", "did", "PLUGIN-1", "cgi", "get_status.cgi?"));
        assertEquals(true, flutter.call("disconnect", "did", "PLUGIN-1"));
        flutter.call("connectAll");
        flutter.call("disconnectAll");

        // The filter keeps only PLUGIN-1 events, so events posted for any other camera don't
        // affect the check. The expected sequence is state 2 then 0, twice.
        assertEquals(List.of("PLUGIN-1:2", "PLUGIN-1:0", "PLUGIN-1:2", "PLUGIN-1:0"),
                states.stream().filter(state -> state.startsWith("PLUGIN-1:")).toList());
        // Exactly one call comes back to Flutter: commandListener, carrying the camera's did and,
        // as data, the bytes of the CGI text that was sent.
        assertEquals(1, flutter.received.size());
        assertEquals("commandListener", flutter.received.get(0).method);
        assertEquals("PLUGIN-1", flutter.received.get(0).argument("did"));
        assertArrayEquals("get_status.cgi?".getBytes(), flutter.received.get(0).argument("data"));

        // With an empty password, config answers false.
        assertEquals(false, flutter.call("config", "ssid", "a4:5e:60:c1:22:3f", "password", ""));
        assertEquals(true, flutter.call("configCancel"));
        // FlutterHost turns notImplemented() into this constant, so an unhandled method can be
        // compared like any result.
        assertEquals(FlutterHost.NOT_IMPLEMENTED, flutter.call("reboot"));
    }
}
