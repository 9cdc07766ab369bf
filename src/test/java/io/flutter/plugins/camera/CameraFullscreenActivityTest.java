/*
 * Robolectric tests of the full-screen player. Each test first connects a camera through
 * FlutterHost, then starts CameraFullscreenActivity with that camera's did and name in the intent.
 * The tests call the renderer's GL callbacks directly to check the loading spinner. They dispatch
 * swipes and read back the command strings FlutterHost received. They also click the controls, and
 * connect or disconnect cameras to show that only the activity's own camera stops or restarts
 * playback. close ends the activity and hides any floating window a test left open.
 */
package io.flutter.plugins.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Dralenex.smartmini.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraFullscreenActivityTest {
    private static final String DID = "FULL-1";
    private FlutterHost flutter;
    private ActivityController<CameraFullscreenActivity> controller;
    private CameraFullscreenActivity activity;

    private void open() {
        // A plain activity hosts FlutterHost, which stands in for the Dart side; the camera is
        // connected before the player starts.
        flutter = new FlutterHost(Robolectric.buildActivity(Activity.class).setup().get());
        flutter.call("connect", "did", DID);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraFullscreenActivity.class)
                .putExtra(CameraFullscreenActivity.KEY_CAMERA_DID, DID)
                .putExtra(CameraFullscreenActivity.KEY_CAMERA_NAME, "Front door");
        controller = Robolectric.buildActivity(CameraFullscreenActivity.class, intent).setup();
        activity = controller.get();
    }

    /** The GL side: a surface, then one frame drawn; true if the spinner stopped. */
    private boolean drawFrame() {
        activity.cameraRender.onDrawFrame(null);
        // Runs work posted from the render call, so the spinner's visibility is current when it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.loadingSpin).getVisibility() == View.GONE;
    }

    private String swipe(float dx, float dy) {
        // Clears earlier calls so the result holds only this swipe's commands.
        flutter.received.clear();
        View content = activity.findViewById(R.id.contentView);
        long t = SystemClock.uptimeMillis();
        // A down at (400,400), a move to the midpoint and an up 40 ms later make one gesture of
        // dx, dy.
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 400, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400 + dx / 2, 400 + dy / 2, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400 + dx, 400 + dy, 0));
        List<String> sent = new ArrayList<>();
        // Each received call's "data" bytes become a string, and the strings are joined with
        // commas; an empty result means nothing was sent.
        flutter.received.forEach(call -> sent.add(new String((byte[]) call.argument("data"))));
        return String.join(",", sent);
    }

    @After
    public void close() {
        if (controller != null) {
            // Runs the activity through its remaining lifecycle so it does not carry into the next
            // test.
            controller.pause().stop().destroy();
        }
        // The full-screen button can leave a floating window in the static field, so it is hidden
        // here.
        if (CameraPlugin.cameraPlayView != null) {
            CameraPlugin.cameraPlayView.hideWindow();
        }
    }

    @Test
    public void playsTheCameraNamedByTheIntentUntilTheFirstFrame() {
        open();
        assertEquals("Front door", ((TextView) activity.findViewById(R.id.cameraLabel)).getText().toString());
        // surfaceCreated alone does not stop the spinner; a frame does so only once the renderer
        // has its GL surface.
        activity.surfaceCreated(null);
        assertFalse(drawFrame());
        activity.cameraRender.onSurfaceCreated(null, null);
        assertTrue(drawFrame());
    }

    @Test
    public void swipesMoveTheCameraOneStepEachWay() {
        open();
        // Swipes of 200 px left, right, up and down map to commands 4, 6, 0 and 2, each with
        // onestep=1.
        assertEquals("decoder_control.cgi?command=4&onestep=1&", swipe(-200, 0));
        assertEquals("decoder_control.cgi?command=6&onestep=1&", swipe(200, 0));
        assertEquals("decoder_control.cgi?command=0&onestep=1&", swipe(0, -200));
        assertEquals("decoder_control.cgi?command=2&onestep=1&", swipe(0, 200));
        // A diagonal of 100 px each way sends no command.
        assertEquals("", swipe(100, 100));
    }

    @Test
    public void controlsToggleMuteAndCloseOrGoToTheWindow() {
        open();
        View controls = activity.findViewById(R.id.controlView);
        // The controls start visible, and each tap on the content toggles them.
        activity.findViewById(R.id.contentView).performClick();
        assertEquals(View.GONE, controls.getVisibility());
        activity.findViewById(R.id.contentView).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());

        ImageButton audio = activity.findViewById(R.id.audioBtn);
        audio.performClick();
        assertTrue(audio.isSelected());
        // The icon follows the selected state: selected shows audio_off, and unselected shows
        // audio_on.
        assertEquals(R.drawable.audio_off, shadowOf(audio.getDrawable()).getCreatedFromResId());
        audio.performClick();
        assertFalse(audio.isSelected());
        assertEquals(R.drawable.audio_on, shadowOf(audio.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.fullScreenBtn).performClick();
        // This button finishes the activity and leaves a floating window for the same camera.
        assertTrue(activity.isFinishing());
        assertEquals(DID, CameraPlugin.cameraPlayView.camera_did);
    }

    @Test
    public void closeFinishes() {
        open();
        activity.findViewById(R.id.closeBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyItsOwnCameraStopsOrRestartsPlaying() {
        open();
        activity.surfaceCreated(null);
        activity.cameraRender.onSurfaceCreated(null, null);
        assertTrue(drawFrame());

        // Connecting and disconnecting another camera leaves this camera's frames showing.
        flutter.call("connect", "did", "FULL-OTHER");
        flutter.call("disconnect", "did", "FULL-OTHER");
        assertTrue(drawFrame());

        // Disconnecting its own camera brings the spinner back, and reconnecting clears it at the
        // next frame.
        flutter.call("disconnect", "did", DID);
        assertFalse(drawFrame());
        flutter.call("connect", "did", DID);
        assertTrue(drawFrame());
    }
}
