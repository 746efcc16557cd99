package com.zenmebex.internal;

import T1.q_2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;

import g0.L_2;

import i.I_2;

public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;
    public final int kind;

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
                ((View) ((I_2) ((q_2) (L_2) this.target).R).d.getParent()).invalidate();
                return;
        }
    }

    public AnimationUpdateListener(L_2 listener, View view) {
        this.kind = 1;
        this.target = listener;
    }
}
