/*
 * Floating camera window: a FrameLayout added straight to the WindowManager that shows one
 * camera's video with CameraRender. It can be dragged, or resized from its bottom-right corner
 * while keeping 16:9. Its layout params and screen size are static, so a later instance reopens at
 * the last position and size. showWindow adds the view and registers with EventBus, and hideWindow
 * undoes both and clears CameraPlugin.cameraPlayView. While registered, app foreground events add
 * or remove the view, and camera state events start or stop the streams, which also follow the
 * surface lifetime.
 */
package io.flutter.plugins.camera;

import Event.ApplicationWindowEvent;
import Event.CameraStateEvent;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Dralenex.smartmini.R;
import com.dralenex.camera.JNIApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraPlayView extends FrameLayout implements SurfaceHolder.Callback {

    private final WindowManager window;
    public String camera_did;

    private GLSurfaceView playView;

    private SpinView loadingSpin;
    private View controlView;
    private ImageButton audioBtn;


    CameraRender cameraRender;

    /**
     * Last raw touch point in screen pixels; changeSize marks a press that began in the resize
     * corner, and change marks that the finger moved, which tells a drag from a tap.
     */
    int lastX, lastY;
    boolean changeSize = false;
    boolean change;

    /**
     * Screen size is measured only when the params are first built and is shared by every
     * instance; it bounds dragging and resizing.
     */
    private static int windowWidth;
    private static int windowHeight;
    public static WindowManager.LayoutParams windowLayoutParam;

    public void showWindow() {
        DisplayMetrics displayMetrics;
        if (windowLayoutParam == null) {
            displayMetrics = new DisplayMetrics();
            window.getDefaultDisplay().getMetrics(displayMetrics);
            windowWidth = displayMetrics.widthPixels;
            windowHeight = displayMetrics.heightPixels;

            // Initial height gives a 16:9 window across the full screen width, e.g. 1080 * 9 / 16
            // = 607 in integer math.
            int h = windowWidth * 9 / 16;


            windowLayoutParam = new WindowManager.LayoutParams();
            // Not touch-modal lets touches outside the window reach the app behind it, and not
            // focusable keeps key events away from it.
            windowLayoutParam.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowLayoutParam.format = PixelFormat.RGBA_8888;

            windowLayoutParam.type = WindowManager.LayoutParams.TYPE_APPLICATION;

            windowLayoutParam.width = windowWidth;
            windowLayoutParam.height = h;
            windowLayoutParam.x = 0;
            windowLayoutParam.y = 0;
            windowLayoutParam.gravity = Gravity.LEFT | Gravity.TOP;
        }
        window.addView(this, windowLayoutParam);
        // EventBus throws when the same subscriber registers twice, so unregistering first keeps a
        // single registration.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    public void hideWindow() {
        // removeView would throw for a view that is not attached; the plugin reference and the
        // subscription are dropped either way.
        if (isAttachedToWindow()) {
            window.removeView(this);
        }
        CameraPlugin.cameraPlayView = null;
        EventBus.getDefault().unregister(this);
    }

    public CameraPlayView(@NonNull Context context, String camera_did, String camera_name) {
        super(context);

        window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.camera_did = camera_did;


        View playLayout = LayoutInflater.from(context).inflate(R.layout.camera_play_layout, null);
        this.addView(playLayout);

        // Runs from performClick, which onTouchEvent calls only for a press that did not move.
        this.setOnClickListener(v -> {
            if (controlView.getVisibility() == View.VISIBLE) {
                controlView.setVisibility(View.GONE);
            } else {
                controlView.setVisibility(View.VISIBLE);
            }
        });


        playView = playLayout.findViewById(R.id.playView);
        loadingSpin = playLayout.findViewById(R.id.loadingSpin);
        controlView = playLayout.findViewById(R.id.controlView);
        TextView cameraLabel = playLayout.findViewById(R.id.cameraLabel);
        ImageButton closeBtn = playLayout.findViewById(R.id.closeBtn);
        audioBtn = playLayout.findViewById(R.id.audioBtn);
        ImageButton fullScreenBtn = playLayout.findViewById(R.id.fullScreenBtn);


        cameraRender = new CameraRender();
        playView.setEGLContextClientVersion(2);
        playView.setRenderer(cameraRender);
        playView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        playView.getHolder().addCallback(this);

        cameraLabel.setText(camera_name);

        closeBtn.setOnClickListener(v -> CameraPlayView.this.hideWindow());

        audioBtn.setOnClickListener(v -> {
            if (audioBtn.isSelected()) {
                audioBtn.setSelected(false);
                audioBtn.setImageResource(R.drawable.audio_on);
                playAudio();
            } else {
                audioBtn.setSelected(true);
                audioBtn.setImageResource(R.drawable.audio_off);
                stopAudio();
            }
        });
        // Hiding first removes the view, which stops its streams through surfaceDestroyed, before
        // the activity opens the same device full screen.
        fullScreenBtn.setOnClickListener(v -> {
            CameraPlayView.this.hideWindow();
            Intent intent = new Intent();
            intent.setClass(getContext(), CameraFullscreenActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(CameraFullscreenActivity.KEY_CAMERA_DID, camera_did);
            bundle.putString(CameraFullscreenActivity.KEY_CAMERA_NAME, camera_name);
            intent.putExtras(bundle);
            getContext().startActivity(intent);
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = (int) event.getRawX();
            lastY = (int) event.getRawY();
            change = false;
            // A press within 60 px of the bottom-right corner on both axes resizes instead of
            // moving: with x=0 and width=1080, lastX must exceed 1020.
            if (lastX > windowLayoutParam.x + windowLayoutParam.width - 60
                    && lastY > windowLayoutParam.y + windowLayoutParam.height - 60) {
                changeSize = true;
            } else {
                changeSize = false;
            }
            // Returning true on DOWN makes the following MOVE and UP events come back here.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            int dx = (int) event.getRawX() - lastX;
            int dy = (int) event.getRawY() - lastY;
            lastY = (int) event.getRawY();
            lastX = (int) event.getRawX();

            // Zero-movement events are ignored and leave change false, so a still press still
            // counts as a tap.
            if (Math.abs(dx) < 1 && Math.abs(dy) < 1)
                return false;
            change = true;

            if (changeSize) {
                // Width is clamped to 480..windowWidth and height follows at 16:9, e.g. a width of
                // 800 gives a height of 450.
                windowLayoutParam.width += dx;
                windowLayoutParam.width = Math.max(windowLayoutParam.width, 480);
                windowLayoutParam.width = Math.min(windowLayoutParam.width, windowWidth);
                windowLayoutParam.height = windowLayoutParam.width * 9 / 16;

            } else {
                windowLayoutParam.x += dx;
                windowLayoutParam.y += dy;

                // The window is kept on screen: x stays in 0..windowWidth - width and y in
                // 0..windowHeight - height, with the upper bound applied last.
                windowLayoutParam.x = Math.max(windowLayoutParam.x, 0);
                windowLayoutParam.y = Math.max(windowLayoutParam.y, 0);

                windowLayoutParam.x = Math.min(windowLayoutParam.x, windowWidth - windowLayoutParam.width);
                windowLayoutParam.y = Math.min(windowLayoutParam.y, windowHeight - windowLayoutParam.height);
            }

            Log.d("Camera", "onTouchEvent: " + windowLayoutParam);

            window.updateViewLayout(this, windowLayoutParam);
            return true;

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            changeSize = false;
            // After a drag the release is consumed; otherwise it becomes a click that toggles the
            // controls.
            if (change)
                return true;
            else
                performClick();

        } else {
            // Any other action, such as a cancel, ends the gesture without a click.
            changeSize = false;
            change = false;
        }
        super.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    void playVideo() {
        loadingSpin.start();
        cameraRender.playCamera(camera_did, () -> {
            CameraPlayView.this.playView.setBackground(null);
            CameraPlayView.this.loadingSpin.stop();
        });
        JNIApi.play(camera_did, 10, 9);
        playView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    void stopVideo() {
        playView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        JNIApi.stop(camera_did);
    }

    void playAudio() {
        JNIApi.audioPlay(camera_did);
    }

    void stopAudio() {
        JNIApi.audioStop(camera_did);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        playVideo();
        if (!audioBtn.isSelected())
            playAudio();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Runs when the view leaves the window through hideWindow or a background event;
     * surfaceCreated restarts the streams when it is added again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopVideo();
        stopAudio();
        cameraRender.destroyed();
    }

    /**
     * WindowManager throws when adding a view that is already added or removing one that is not;
     * such cases are swallowed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplicationWindowEvent(ApplicationWindowEvent event) {
        try {
            if (event.isForeground) {
                window.addView(this, windowLayoutParam);
            } else {
                window.removeView(this);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same handling as the full-screen activity: other devices are ignored, state 2 starts the
     * streams, and any other state stops them with the spinner shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStateEvent(CameraStateEvent event) {
        if (!event.camera_did.equals(camera_did))
            return;
        if (event.state == 2) {
            playVideo();
            if (!audioBtn.isSelected())
                playAudio();
        } else {
            loadingSpin.start();
            stopVideo();
            stopAudio();
        }
    }

}
