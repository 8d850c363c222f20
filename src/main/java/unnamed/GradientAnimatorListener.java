/*
 * Animates a LightningView shine: on each animator frame it maps the fraction to a gradient
 * offset, moves the gradient matrix, reattaches it to the shader, and asks the view to redraw.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.libExtention.View.LightningView;

public class GradientAnimatorListener implements ValueAnimator.AnimatorUpdateListener{
    final LightningView view;
    public GradientAnimatorListener(LightningView view){
        this.view=view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
       // The animator must produce float values, or this cast fails.
       float fraction = (float) animation.getAnimatedValue();
        // Sweep the gradient from -2 to +2 view widths horizontally and across the height vertically
        view.mTranslateX = 4 * view.mViewWidth * fraction - 2 * view.mViewWidth;
        view.mTranslateY = view.mViewHeight * fraction;
        if (view.mGradientMatrix != null) {
            view.mGradientMatrix.setTranslate(view.mTranslateX, view.mTranslateY);
        }
        if (view.mGradient != null) {
            view.mGradient.setLocalMatrix(view.mGradientMatrix);
        }
        view.invalidate();
    }
}
