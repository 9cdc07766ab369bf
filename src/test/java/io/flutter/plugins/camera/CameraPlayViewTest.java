/*
 * Robolectric tests of the floating camera window on a 720x1280 dp mdpi screen, so the pixel
 * bounds are fixed. Before each test the static layout params are reset and a window is shown for
 * a connected camera; after each test the window is hidden. touch feeds MotionEvents straight to
 * the view. bounds reads the shared static layout params as "x,y wxh", so every resize and drag
 * can be checked as a string.
 */
package io.flutter.plugins.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.Dralenex.smartmini.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-mdpi")
public class CameraPlayViewTest {
    private static final String DID = "WINDOW-1";
    private Activity activity;
    private CameraPlayView window;

    @Before
    public void showWindow() {
        // Reset so that a size or position left by an earlier test does not carry over.
        CameraPlayView.windowLayoutParam = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlutterHost flutter = new FlutterHost(activity);
        flutter.call("connect", "did", DID);
        flutter.call("showWindow", "did", DID, "name", "Garden");
        window = CameraPlugin.cameraPlayView;
        // Runs posted main-thread work so the window is attached before the test body runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void hideWindow() {
        window.hideWindow();
    }

    private void touch(int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        window.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private boolean shown() {
        // True while Robolectric's window manager still lists the view, that is, while it is on
        // screen.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().contains(window);
    }

    private String bounds() {
        WindowManager.LayoutParams params = CameraPlayView.windowLayoutParam;
        return params.x + "," + params.y + " " + params.width + "x" + params.height;
    }

    @Test
    public void showsTheCameraInAWindowUntilTheFirstFrame() {
        assertTrue(shown());
        // The default is the full screen width at 16:9 (720 times 9/16 = 405), placed in the
        // top-left corner.
        assertEquals("0,0 720x405", bounds());
        window.surfaceCreated(null);
        window.cameraRender.onSurfaceCreated(null, null);
        window.cameraRender.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, window.findViewById(R.id.loadingSpin).getVisibility());
    }

    @Test
    public void theCornerResizesAt16To9AndElsewhereDragsOnScreen() {
        // A down at (700,390) is in the bottom-right corner of the 720x405 window, so it resizes.
        // Moving 240 px left gives a width of 480 and a height of 480 times 9/16 = 270.
        touch(MotionEvent.ACTION_DOWN, 700, 390);
        touch(MotionEvent.ACTION_MOVE, 460, 390);
        assertEquals("0,0 480x270", bounds());
        // Moving further left to 300 leaves the size at 480x270, so the width goes no lower here.
        touch(MotionEvent.ACTION_MOVE, 300, 390);
        assertEquals("0,0 480x270", bounds());
        // Moving right past the screen edge caps the width at 720.
        touch(MotionEvent.ACTION_MOVE, 1000, 390);
        assertEquals("0,0 720x405", bounds());
        // Ending at 780, 220 px left of 1000, leaves the window 500 wide and 281 high (281.25
        // rounded down).
        touch(MotionEvent.ACTION_MOVE, 780, 390);
        touch(MotionEvent.ACTION_UP, 780, 390);

        // A touch away from the corner drags the window, so a move of 50,30 shifts it by the same
        // amount.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 130);
        assertEquals("50,30 500x281", bounds());
        // A drag far off screen is held inside it: 720 minus 500 gives 220, and 1280 minus 281
        // gives 999.
        touch(MotionEvent.ACTION_MOVE, 2000, 3000);
        assertEquals("220,999 500x281", bounds());
        // A negative drag is held at 0,0.
        touch(MotionEvent.ACTION_MOVE, -2000, -3000);
        assertEquals("0,0 500x281", bounds());
        touch(MotionEvent.ACTION_UP, -2000, -3000);
    }

    @Test
    public void aTapTogglesTheControlsAndTheButtonsCloseOrGoFullScreen() {
        View controls = window.findViewById(R.id.controlView);
        // A down and an up at the same point count as a tap, which toggles the controls.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals(View.GONE, controls.getVisibility());
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals(View.VISIBLE, controls.getVisibility());

        // The full-screen button starts CameraFullscreenActivity with the did and name, then
        // clears the static window reference.
        window.findViewById(R.id.fullScreenBtn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraFullscreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(DID, intent.getStringExtra(CameraFullscreenActivity.KEY_CAMERA_DID));
        assertEquals("Garden", intent.getStringExtra(CameraFullscreenActivity.KEY_CAMERA_NAME));
        assertNull(CameraPlugin.cameraPlayView);

        // The window is shown again so the close button can be tested; closing removes it from the
        // window manager.
        window.showWindow();
        shadowOf(Looper.getMainLooper()).idle();
        window.findViewById(R.id.closeBtn).performClick();
        assertFalse(shown());
    }
}
