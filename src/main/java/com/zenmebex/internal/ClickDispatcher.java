package com.zenmebex.internal;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                LivenessController.onViewClicked((LivenessController) this.target, view);
                return;
            default:
                ViewerActivity.onClearClicked((ActivityViewerBinding) this.target, view);
                return;
        }
    }
}
