/*
 * Runs one of thirteen posted actions on a single target, chosen by an integer kind given at
 * construction. run switches on the kind, casts the target to the type that branch needs and calls
 * into it, so each kind must be paired with a matching target or the cast fails. The branches
 * include publishing a snapshot of a changed map, rebuilding a target from an id, config and size,
 * stepping to the next item of a repeating list, aborting a stalled muxer once, and draining a
 * task queue. Any kind above 11 falls to the queue-draining branch.
 */
package t4;

import B.I_2;
import B.Z_2;
import B.a0_2;
import B.i0_2;
import B.p0_2;
import B.v0_2;

import D.O_2;
import D.g0_2;
import D.o0_2;

import E0.G_2;
import E0.H_2;

import android.os.Looper;
import android.util.Size;

import com.zenmebex.liveness.sdk.widgets.FaceFrameView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import v.e0_2;
import v.f0_2;

import w.t_2;

import x1.A_2;
import x1.N_2;
import x1.Y_2;
import x1.h0_2;
import x1.q0_2;
import x1.u0_2;
import x1.y_2;

/**
 * A runnable that performs one of several posted actions on its target, selected by {@link #Q}.
 */
public final class q_2 implements Runnable {
    /**
     * Selects the branch in run; R must be of the type that branch casts to.
     */
    public final int Q;
    public final Object R;

    public q_2(int kind, Object target) {
        Q = kind;
        R = target;
    }

    /** Reports that no output sample was written within the timeout and aborts with a muxer error. */
    private final void a() {
        Y_2 muxer = (Y_2) R;
        // The o flag makes the abort happen at most once per muxer; later posts return without
        // building a second error.
        if (muxer.o) {
            return;
        }
        muxer.o = true;
        y_2 listener = muxer.c;
        long timeoutMs = muxer.g;
        LinkedHashMap events = I0.g_2.a;
        synchronized (I0.g_2.class) {}
        Locale locale = Locale.US;
        String message = "Abort: no output sample written in the last " + timeoutMs
                + " milliseconds. DebugTrace: \"Tracing disabled\"";
        IllegalStateException cause = new IllegalStateException(message);
        N_2 error = new N_2("Muxer error", cause, 7002, null);
        u0_2 internal = ((q0_2) listener.a).o;
        E0.a_2.d("Internal thread is dead.", internal.h.isAlive());
        H_2 handler = internal.i;
        G_2 handlerMessage = H_2.b();
        // Builds a message on the internal handler with what 4, arg1 2 and the error as its
        // object, then hands it on through b().
        handlerMessage.a = handler.a.obtainMessage(4, 2, 0, error);
        handlerMessage.b();
    }

    @Override
    public final void run() {
        switch (Q) {
            case 0:
                {
                    A3.f_2 mapHolder = (A3.f_2) R;
                    AtomicReference queued = (AtomicReference) mapHolder.S;
                    Map map = null;
                    queued.set(null);
                    // The mark check and the mark reset happen under the holder's lock, so two
                    // runs cannot both see the same change as new.
                    synchronized (mapHolder) {
                        // Only copy the map when it has been marked as changed, then clear the mark.
                        if (((AtomicMarkableReference) mapHolder.R).isMarked()) {
                            e_2 current = (e_2) ((AtomicMarkableReference) mapHolder.R).getReference();
                            synchronized (current) {
                                // The copy is taken under the map owner's own lock and wrapped
                                // read-only, so the receiver gets a stable snapshot that later
                                // edits to current.a do not reach.
                                map = Collections.unmodifiableMap(new HashMap<>(current.a));
                            }
                            AtomicMarkableReference reference = (AtomicMarkableReference) mapHolder.R;
                            // Keeps the same reference but clears the mark, so an unchanged map is
                            // not copied again on the next run.
                            reference.set((e_2) reference.getReference(), false);
                        }
                    }
                    // map stays null when the mark was not set, and then nothing is reported.
                    if (map != null) {
                        r_2 owner = (r_2) mapHolder.T;
                        // Reports under the owner's current name c, together with the snapshot and
                        // the holder's Q flag.
                        owner.a.h(owner.c, map, mapHolder.Q);
                    }
                    return;
                }
            case 1:
                ((D.j_2) R).a();
                return;
            case 2:
                {
                    I_2 task = (I_2) R;
                    // task.a selects the target type: 0 is B.N_2, 1 is a0_2, and any other value
                    // is p0_2.
                    switch (task.a) {
                        case 0:
                            {
                                B.N_2 useCase = (B.N_2) task.d;
                                E.q_2.a();
                                D.I_2 pending = useCase.m;
                                // A pending D.I_2 is released and dropped before the rebuild, so
                                // the old one never outlives its replacement.
                                if (pending != null) {
                                    pending.a();
                                    useCase.m = null;
                                }
                                useCase.j.c();
                                String id = task.b;
                                // The rebuild happens only when h accepts the id; otherwise only
                                // the earlier clean-up takes effect.
                                if (useCase.h(id)) {
                                    Size size = task.c;
                                    useCase.t(useCase.u(id, (D.N_2) task.e, size).c());
                                    useCase.j();
                                }
                                break;
                            }
                        case 1:
                            {
                                a0_2 useCase = (a0_2) task.d;
                                String id = task.b;
                                O_2 config = (O_2) task.e;
                                Size size = task.c;
                                Z_2 processor = useCase.y;
                                List list;
                                if (processor != null) {
                                    Object lock = processor.d;
                                    synchronized (lock) {
                                        // Drains the processor's queue into a local list under its
                                        // lock, so the requests survive the u() call below and can
                                        // be offered again afterwards.
                                        list = new ArrayList<>(processor.a);
                                        processor.a.clear();
                                    }
                                } else {
                                    list = Collections.EMPTY_LIST;
                                }
                                useCase.u();
                                if (useCase.h(id)) {
                                    useCase.t = useCase.v(id, config, size);
                                    // Requests are offered again only when a processor still
                                    // exists after the rebuild; otherwise the drained list is
                                    // dropped.
                                    if (useCase.y != null) {
                                        for (Object request : list) {
                                            // Only null entries can be re-queued here; anything else fails the cast.
                                            if (request != null) {
                                                throw new ClassCastException();
                                            }
                                            Z_2 current = useCase.y;
                                            Object currentLock = current.d;
                                            synchronized (currentLock) {
                                                current.a.offer(null);
                                                Locale locale = Locale.US;
                                                i0_2.a("ImageCapture",
                                                        "Send image capture request [current, pending] = [0, "
                                                        + current.a.size() + "]");
                                                current.c();
                                            }
                                        }
                                    }
                                    useCase.t(useCase.t.c());
                                    useCase.j();
                                }
                                break;
                            }
                        default:
                            {
                                p0_2 useCase = (p0_2) task.d;
                                String id = task.b;
                                if (useCase.h(id)) {
                                    useCase.t(useCase.u(id, (g0_2) task.e, task.c).c());
                                    useCase.j();
                                }
                                break;
                            }
                    }
                    return;
                }
            case 3:
                {
                    v.o_2 callback = (v.o_2) R;
                    if (!callback.R) {
                        f0.b_2.g(null, callback.S.f.n0 == 6);
                        // S.c() decides whether u(true) or v(true) is called on S.f.
                        if (callback.S.c()) {
                            callback.S.f.u(true);
                        } else {
                            callback.S.f.v(true);
                        }
                    }
                    return;
                }
            case 4:
                {
                    // Calls g on each session with that session, in the set's insertion order.
                    Iterator iterator = ((LinkedHashSet) R).iterator();
                    while (iterator.hasNext()) {
                        v.Z_2 session = (v.Z_2) iterator.next();
                        e0_2 sessionImpl = (e0_2) session;
                        sessionImpl.g(session);
                    }
                    return;
                }
            case 5:
                {
                    e0_2 session = (e0_2) R;
                    session.k(session);
                    return;
                }
            case 6:
                f0_2.p((f0_2) R);
                return;
            case 7:
                ((v0_2) R).a();
                return;
            case 8:
                FaceFrameView.runPosted((FaceFrameView) R);
                return;
            case 9:
                w.e_2.a(((t_2) R).b);
                return;
            case 10:
                a();
                return;
            case 11:
                {
                    h0_2 runner = (h0_2) R;
                    try {
                        // When f.u is set the branch does nothing.
                        if (!runner.f.u) {
                            runner.f.h();
                            // Adds the current item's w to the running total c before its o is
                            // released and replaced.
                            runner.c += runner.f.w;
                            runner.f.o.release();
                            x1.i0_2 state = runner.f;
                            state.m = false;
                            // Advance to the next item, wrapping around and counting a completed pass.
                            if (++state.n == state.a.size()) {
                                x1.i0_2 wrapped = runner.f;
                                wrapped.n = 0;
                                wrapped.s++;
                            }
                            x1.i0_2 next = runner.f;
                            A_2 item = (A_2) next.a.get(next.n);
                            x1.i0_2 target = runner.f;
                            x1.b_2 factory = target.d;
                            Looper looper = Looper.myLooper();
                            // Looper.myLooper() returns null on a thread without a looper; the
                            // NullPointerException raised here is caught below like any other
                            // RuntimeException.
                            Objects.requireNonNull(looper);
                            x1.i0_2 listener = runner.f;
                            // The replacement for the next item is created on the calling thread's
                            // looper, with f as its listener, and is started right after.
                            target.o = factory.y(item, looper, listener, listener.e);
                            runner.f.o.start();
                        }
                    } catch (RuntimeException e) {
                        // Any RuntimeException in the step is handed to f.e as a code-1000 error
                        // instead of escaping run.
                        runner.f.e(N_2.a(1000, e));
                    }
                    return;
                }
            default:
                // Runs queued tasks in order until the queue is empty or blocked.
                while (true) {
                    // The queue is read again on each pass, so a task that sets l stops the loop
                    // after it finishes.
                    y5.e_2 queue = (y5.e_2) R;
                    ArrayList pending = queue.f;
                    if (pending.isEmpty() || queue.l != null) {
                        return;
                    }
                    ((z5.f_2) pending.get(0)).a.run();
                    pending.remove(0);
                }
        }
    }

    /**
     * Fixes the kind at 2, so run takes the I_2 branch.
     */
    public q_2(I_2 task, o0_2 ignored) {
        Q = 2;
        R = task;
    }
}
