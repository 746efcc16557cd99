// Stand-in for a value type of the script runtime inside play-services-measurement (not served here), under
// the name the first commit gives it; only what gms.measurement.util.DynamiteValueUtils calls.
package com.google.android.gms.internal.measurement;

/** The null value. */
public final class m_2 implements o_2 {
    public Double b() {
        return 0.0;
    }

    public String g() {
        return "null";
    }
}
