package net.brisavik.android.kankou.scroll;

import android.view.View;
import android.view.animation.Interpolator;

/**
 * Chained property animation of a view, handed on to the view's own animator.
 */
public final class ViewPropertyAnimator {

    private final android.view.ViewPropertyAnimator mAnimator;

    private ViewPropertyAnimator(View view) {
        mAnimator = view.animate();
    }

    public static ViewPropertyAnimator animate(View view) {
        return new ViewPropertyAnimator(view);
    }

    public ViewPropertyAnimator setInterpolator(Interpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
        return this;
    }

    public ViewPropertyAnimator setDuration(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }

    public ViewPropertyAnimator translationY(float value) {
        mAnimator.translationY(value);
        return this;
    }
}
