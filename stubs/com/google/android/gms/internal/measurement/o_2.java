// Stand-in for a value type of the script runtime inside play-services-measurement (not served here), under
// the name the first commit gives it; only what gms.measurement.util.DynamiteValueUtils calls.
package com.google.android.gms.internal.measurement;

/** A runtime value: G is undefined, F is null; b() reads it as a number, g() as text. */
public interface o_2 {
    o_2 G = new s_2();
    o_2 F = new m_2();

    Double b();

    String g();
}
