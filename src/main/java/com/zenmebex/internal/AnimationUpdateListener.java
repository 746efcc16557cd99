package com.zenmebex.internal;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;

import androidx.core.view.ViewPropertyAnimatorUpdateListener;

public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;
    public final int kind;
    private View view;

    public AnimationUpdateListener(Activity activity) {
        this.kind = 0;
        this.target = activity;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0:
                LivenessController.onAnimationStep((Activity) this.target, valueAnimator);
                return;
            default:
                ((ViewPropertyAnimatorUpdateListener) this.target).onAnimationUpdate(this.view);
                return;
        }
    }

    public AnimationUpdateListener(ViewPropertyAnimatorUpdateListener listener, View view) {
        this.kind = 1;
        this.target = listener;
        this.view = view;
    }
}
