/*
 * Loading spinner: while started, a self-reposting runnable adds 30 degrees every 83 ms and
 * invalidates the view. onDraw rotates the canvas by that angle about the view center before the
 * image draws; start shows the spinner and stop hides it.
 */
package io.flutter.plugins.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.Dralenex.smartmini.R;

public class SpinView extends ImageView {

    /**
     * 每帧时间
     */
    private int mFrameTime;

    private float mRotateDegrees;
    private boolean mNeedToUpdateView;
    private Runnable mUpdateViewRunnable;

    public SpinView(Context context) {
        super(context);
        init();
    }

    public SpinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The spinner drawable is used only when the layout supplied no image.
        if (getDrawable() == null) {
            setImageResource(R.drawable.kprogresshud_spinner);
        }
        //12FPS: 1000/12=83
        mFrameTime = 83;
        mUpdateViewRunnable = new Runnable() {
            @Override
            public void run() {
                mRotateDegrees += 30;
                // Kept within 0..330 in steps of 30, so 330 + 30 wraps to 0.
                mRotateDegrees = mRotateDegrees < 360 ? mRotateDegrees : mRotateDegrees - 360;

                invalidate();

                if (mNeedToUpdateView) {
                    postDelayed(this, mFrameTime);
                }
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(mRotateDegrees, getWidth() / 2, getHeight() / 2);//中心点会有一定偏移
        super.onDraw(canvas);
    }

    public boolean isStart() {
        return mNeedToUpdateView;
    }

    public void start() {
        // The guard stops a second runnable being posted, which would double the spin speed.
        if (!mNeedToUpdateView) {
            setVisibility(View.VISIBLE);
            mNeedToUpdateView = true;
            postDelayed(mUpdateViewRunnable, mFrameTime);
        }
    }

    public void stop() {
        setVisibility(View.GONE);
        mNeedToUpdateView = false;
        // Removing the pending runnable ends the loop at once rather than after one more frame.
        removeCallbacks(mUpdateViewRunnable);
    }
}
