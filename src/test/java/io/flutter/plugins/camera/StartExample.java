package io.flutter.plugins.camera;

import Event.CameraStateEvent;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;

import io.flutter.plugin.common.MethodCall;
import voice.decoder.Tones;

/**
 * The app's start, as its hosts do it (not a test; run with mvn -B -q test -Dtest=StartExample):
 * Android makes the Application from the manifest, Flutter registers the camera plugin on a started
 * activity and a page makes its calls for one camera. Then a microphone's part: what config played
 * is saved as a WAV file and decoded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * The sample did used for every call to the one camera.
     */
    private static final String DID = "DEMO-000001";

    @Subscribe
    public void onCameraStateEvent(CameraStateEvent event) {
        System.out.println("  EventBus: CameraStateEvent(" + event.camera_did + ", " + event.state + ")");
    }

    /**
     * Clears received after printing, so each call lists only what it caused. The data argument
     * must be a byte[], or the cast throws.
     */
    private static void print(FlutterHost flutter, String method, Object... arguments) {
        System.out.println(method + " -> " + flutter.call(method, arguments));
        for (MethodCall call : flutter.received) {
            System.out.println("  Flutter receives " + call.method + "(" + call.argument("did") + ", "
                    + new String((byte[]) call.argument("data")) + ")");
        }
        flutter.received.clear();
    }

    @Test
    public void start() throws Exception {
        // Shows which Application class Robolectric built from the manifest.
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        EventBus.getDefault().register(this);
        FlutterHost flutter = new FlutterHost(Robolectric.buildActivity(Activity.class).setup().get());
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // This runs on the thread that plays the audio, so writes and the later read share the
        // lock on played.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        });

        print(flutter, "connect", "did", DID);
        print(flutter, "login", "did", DID, "user", "admin", "password", "888888");
        print(flutter, "showWindow", "did", DID, "name", "Front door");
        // Reads the plugin's static view after showWindow.
        System.out.println("  floating window shows " + CameraPlugin.cameraPlayView.camera_did);
        print(flutter, "writeCgiCommand", "did", DID, "cgi", "decoder_control.cgi?command=4&onestep=1&");
        print(flutter, "config", "ssid", "a4:5e:60:c1:22:3f", "password", "secret88");
        // Lets config play for about a second before it is cancelled, which is roughly 88200 bytes
        // at 44100 Hz, 16-bit mono.
        Thread.sleep(1000);
        print(flutter, "configCancel");

        File wav;
        synchronized (played) {
            // Copied under the lock because the playing thread may still be writing.
            wav = Tones.wav(played.toByteArray());
        }
        System.out.println("Decoded from " + wav + " (0 = Recog_Success, then the tone indices):");
        Tones.decode(wav).forEach(result -> System.out.println("  " + result));
        // Hides the floating window that showWindow opened.
        CameraPlugin.cameraPlayView.hideWindow();
    }
}
