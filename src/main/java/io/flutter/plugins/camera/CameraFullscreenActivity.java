/*
 * Full-screen activity that shows one camera's live video through a GLSurfaceView drawn by
 * CameraRender, with the device id and name taken from the intent extras. Video and, unless muted,
 * audio start when the surface is created and stop when it is destroyed. Between onStart and
 * onStop it also follows CameraStateEvent from EventBus, restarting on state 2 and stopping
 * otherwise. Flings send pan commands to the camera, a tap toggles the control overlay, and
 * fullScreenBtn returns to the floating CameraPlayView window.
 */
package io.flutter.plugins.camera;

import Event.CameraStateEvent;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Dralenex.smartmini.R;
import com.dralenex.camera.JNIApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraFullscreenActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Extra keys that CameraPlayView fills when it launches this activity.
     */
    public final static String KEY_CAMERA_DID = "camera_did";
    public final static String KEY_CAMERA_NAME = "camera_NAME";

    private GLSurfaceView playView;

    private SpinView loadingSpin;
    private View controlView;
    private ImageButton audioBtn;
    private FrameLayout contentView;

    CameraRender cameraRender;
    String camera_did;
    String camera_name;
    boolean isStop = false;


    GestureDetector mGestureDetector;
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        //滑动时向摄像头发送方向控制命令
        private final static int FLING_MIN_DISTANCE = 120, FLING_MIN_VELOCITY = 0;

        // Horizontal distance is tested before vertical, and the first match sends a single
        // command: a fling from x=400 to x=200 sends command 4 even if it also moved 150 px up.
        // With a minimum velocity of 0, any nonzero speed on that axis passes.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            //左移
            if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                JNIApi.writeCgiCommand(camera_did, "decoder_control.cgi?command=4&onestep=1&");
            }
            //右移
            else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                JNIApi.writeCgiCommand(camera_did, "decoder_control.cgi?command=6&onestep=1&");
            }
            //上移
            else if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
                JNIApi.writeCgiCommand(camera_did, "decoder_control.cgi?command=0&onestep=1&");
            }
            //下移
            else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
                JNIApi.writeCgiCommand(camera_did, "decoder_control.cgi?command=2&onestep=1&");
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGestureDetector = new GestureDetector(this, gestureListener);

        setContentView(R.layout.activity_camera_fullscreen);

        // Without extras both stay null, so the label is empty and no state event ever matches
        // this activity.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            camera_did = bundle.getString(KEY_CAMERA_DID);
            camera_name = bundle.getString(KEY_CAMERA_NAME);
        }


        contentView = findViewById(R.id.contentView);
        playView = findViewById(R.id.playView);
        loadingSpin = findViewById(R.id.loadingSpin);
        controlView = findViewById(R.id.controlView);
        TextView cameraLabel = findViewById(R.id.cameraLabel);
        ImageButton closeBtn = findViewById(R.id.closeBtn);
        audioBtn = findViewById(R.id.audioBtn);
        ImageButton fullScreenBtn = findViewById(R.id.fullScreenBtn);

        cameraRender = new CameraRender();
        playView.setEGLContextClientVersion(2);
        playView.setRenderer(cameraRender);
        // The activity also listens to the holder so that stream start and stop follow the surface
        // lifetime.
        playView.getHolder().addCallback(this);

        cameraLabel.setText(camera_name);

        closeBtn.setOnClickListener(v -> CameraFullscreenActivity.this.finish());

        // Every gesture handler here returns false, so this listener returns false and the view's
        // own click handling still runs the click listener below.
        contentView.setOnTouchListener((view, motionEvent) -> mGestureDetector.onTouchEvent(motionEvent));

        contentView.setOnClickListener(v -> {
            if (controlView.getVisibility() == View.VISIBLE) {
                controlView.setVisibility(View.GONE);
            } else {
                controlView.setVisibility(View.VISIBLE);
            }
        });

        // A selected button means muted: pressing it while selected unmutes and starts audio,
        // otherwise it mutes and stops audio.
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
        // Removing playView detaches its surface, which runs surfaceDestroyed and stops this
        // activity's streams before the floating window starts its own.
        fullScreenBtn.setOnClickListener(v -> {
            contentView.removeView(playView);
            CameraFullscreenActivity.this.finish();

            // The new window is kept in CameraPlugin.cameraPlayView, which its hideWindow clears
            // again.
            CameraPlugin.cameraPlayView = new CameraPlayView(CameraFullscreenActivity.this, camera_did, camera_name);
            CameraPlugin.cameraPlayView.showWindow();
        });
    }

    /**
     * playCamera stores the device id the renderer needs for its render handle, plus a one-shot
     * callback that clears the background and hides the spinner on the first drawn frame;
     * continuous mode then makes the GL thread call onDrawFrame repeatedly.
     */
    void playVideo() {
        loadingSpin.start();
        cameraRender.playCamera(camera_did, () -> {
            CameraFullscreenActivity.this.playView.setBackground(null);
            CameraFullscreenActivity.this.loadingSpin.stop();
        });
        JNIApi.play(camera_did, 10, 9);
        playView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    void stopVideo() {
        if (isStop)
            return;
        // Back to on-demand rendering so onDrawFrame stops being called in a loop before the
        // stream is stopped.
        playView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        JNIApi.stop(camera_did);
    }

    void playAudio() {
        JNIApi.audioPlay(camera_did);
    }

    void stopAudio() {
        if (isStop)
            return;
        JNIApi.audioStop(camera_did);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("Camera", "CameraFullscreenActivity surfaceCreated: ");
        playVideo();
        // Audio follows the button state and starts only while the button is not selected.
        if (!audioBtn.isSelected())
            playAudio();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("Camera", "CameraFullscreenActivity surfaceChanged: ");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("Camera", "CameraFullscreenActivity surfaceDestroyed: ");
        stopVideo();
        stopAudio();
        // Frees the native render handle and clears the renderer's device id; the next playVideo
        // sets it again.
        cameraRender.destroyed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are received only while the activity is started; state changes after onStop are
        // not delivered.
        EventBus.getDefault().register(this);
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);//沉浸式全屏，隐藏状态栏和导航栏
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Delivered on the main thread; events for other devices are ignored, state 2 starts the
     * streams, and any other state shows the spinner and stops them.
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
