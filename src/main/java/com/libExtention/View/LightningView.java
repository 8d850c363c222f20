/*
 * Draws a translucent white diagonal gradient over the view's whole area. It also runs an endless
 * 0-to-1 animator whose updates go to GradientAnimatorListener. The gradient and its matrix are
 * rebuilt on every size change, while the animator is made once and cancelled when the view leaves
 * the window. The translate and size fields are public, so that listener can reach them through
 * the view it is given.
 */
package com.libExtention.View;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import unnamed.GradientAnimatorListener;

/**
 * Sweeps a band of light across itself, over and over.
 */
public class LightningView extends View {

    /**
     * One sweep in milliseconds; with INFINITE repeats, the animator restarts every 2 seconds.
     */
    static final int SWEEP_TIME = 2000;

    public float mTranslateX;
    public float mTranslateY;
    public int mViewWidth;
    public int mViewHeight;
    public Matrix mGradientMatrix;
    public LinearGradient mGradient;

    private final Paint mPaint = new Paint();
    private ValueAnimator mAnimator;

    public LightningView(Context context) {
        super(context);
    }

    public LightningView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;
        // Runs from the top-left corner to half the width at the bottom edge. It is clear at both
        // ends and about 50% white in the middle. For a 400 by 200 view it ends at (200, 200).
        mGradient = new LinearGradient(0, 0, w / 2f, h,
                new int[]{Color.TRANSPARENT, Color.argb(128, 255, 255, 255), Color.TRANSPARENT},
                null, Shader.TileMode.CLAMP);
        mGradientMatrix = new Matrix();
        mPaint.setShader(mGradient);
        // The null check means a later resize keeps the running animator instead of adding a
        // second one.
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(0, 1);
            mAnimator.setDuration(SWEEP_TIME);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.addUpdateListener(new GradientAnimatorListener(this));
            mAnimator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before the first onSizeChanged sets the gradient.
        if (mGradient != null) {
            canvas.drawRect(0, 0, mViewWidth, mViewHeight, mPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
            // Nulled so that a size change after reattaching starts a fresh animator.
            mAnimator = null;
        }
    }
}
