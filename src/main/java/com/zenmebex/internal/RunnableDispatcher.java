package com.zenmebex.internal;

public final class RunnableDispatcher implements Runnable {
    public final LivenessController controller;
    public final int action;

    public RunnableDispatcher(LivenessController controller, int action) {
        this.action = action;
        this.controller = controller;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                LivenessController.runScheduled(this.controller);
                return;
            default:
                LivenessController.runDelayed(this.controller);
                return;
        }
    }
}
