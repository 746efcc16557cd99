/*
 * Bundles a name that can change with state built at construction: two holders bound back to this
 * instance that differ only in their flag, an i_2 built from the collector, and the given handler.
 */
package t4;

import java.util.concurrent.atomic.AtomicMarkableReference;

public final class r_2 {
    public final A3.f_2 d = new A3.f_2(this, false);
    public final A3.f_2 e = new A3.f_2(this, true);
    public final p_2 f = new p_2();
    public final AtomicMarkableReference g = new AtomicMarkableReference<>(null, false);
    /**
     * Not final; q_2 reads it at report time, so a renamed instance reports under its new name.
     */
    public String c;
    public final i_2 a;
    public final s4.h_2 b;

    public r_2(String name, x4.c_2 metricsCollector, s4.h_2 handler) {
        this.c = name;
        a = new i_2(metricsCollector);
        this.b = handler;
    }
}
