package com.zenmebex.internal;

public final class ComponentRunnable implements Runnable {
    public final int action;
    public final LivenessController controller;
    public final EventSession session;

    public ComponentRunnable(EventSession session, LivenessController controller, int action) {
        this.action = action;
        this.session = session;
        this.controller = controller;
    }

    public ComponentRunnable(LivenessController controller, EventSession session, int action) {
        this.action = action;
        this.controller = controller;
        this.session = session;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                LivenessController.handleSession(this.controller, this.session);
                return;
            case 1:
                LivenessController.updateSession(this.controller, this.session);
                return;
            case 2:
                LivenessController.applySession(this.controller, this.session);
                return;
            case 3:
                LivenessController.refreshSession(this.controller, this.session);
                return;
            default:
                LivenessController.closeSession(this.controller, this.session);
                return;
        }
    }
}
