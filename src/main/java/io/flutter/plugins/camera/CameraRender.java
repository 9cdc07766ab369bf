/*
 * GLSurfaceView renderer around a native render handle. playCamera records the device id and a
 * first-frame listener, the GL-thread callbacks create a handle for that id once it is set,
 * onDrawFrame draws and sleeps to match the returned frame rate, and destroyed frees the handle.
 */
package io.flutter.plugins.camera;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dralenex.camera.JNIApi;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraRender implements GLSurfaceView.Renderer {

    public interface FirstFrameListener {
        void firstFrame();
    }

    private String did;
    /**
     * 0 means no native handle exists, and every native call is skipped while it is 0.
     */
    private long renderPtr = 0;
    private FirstFrameListener listener;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    CameraRender() {
    }

    void playCamera(String did, FirstFrameListener listener) {
        this.did = did;
        this.listener = listener;
    }

    /**
     * Calling it again does nothing once the handle is 0; clearing did stops onSurfaceCreated and
     * onSurfaceChanged from making a new handle.
     */
    void destroyed() {
        if (renderPtr == 0)
            return;
        JNIApi.glRenderDestroy(renderPtr);
        renderPtr = 0;
        did = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        Log.d("Camera", "onSurfaceCreated: ");
        if (renderPtr != 0)
            JNIApi.glRenderDestroy(renderPtr);
        renderPtr = 0;
        if (did == null)
            return;
        renderPtr = JNIApi.glRenderCreate();
        JNIApi.glRenderDid(renderPtr, did);
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        // Covers a device id that was set after onSurfaceCreated had already run with none.
        if (renderPtr == 0 && did != null) {
            Log.d("Camera", "onSurfaceChanged: ");
            renderPtr = JNIApi.glRenderCreate();
            JNIApi.glRenderDid(renderPtr, did);
        }
        if (renderPtr != 0)
            JNIApi.glRenderChange(renderPtr, 0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        if (renderPtr == 0)
            return;

        long time = System.currentTimeMillis();

        int frameRate = JNIApi.glRenderDraw(renderPtr);
        // A result of 0 skips the callback and the pacing, and keeps 1000 / frameRate from
        // dividing by zero.
        if (frameRate == 0)
            return;

        // Posted to the main thread because onDrawFrame runs on the GL thread; the listener fires
        // once and is then cleared.
        mainHandler.post(() -> {
            if (listener != null) {
                listener.firstFrame();
                listener = null;
            }
        });

        // At 25 frames per second the budget is 40 ms, so a 15 ms draw sleeps 25 ms; above 1000
        // the budget is 0 and nothing sleeps.
        long renderTime = 1000 / frameRate - (System.currentTimeMillis() - time);
        if (renderTime > 0) {
            try {
                Thread.sleep(renderTime);
            } catch (InterruptedException ignored) {
            }
        }
    }
}
