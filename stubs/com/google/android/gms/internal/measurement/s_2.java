// Stand-in for a value type of the script runtime inside play-services-measurement (not served here), under
// the name the first commit gives it; only what gms.measurement.util.DynamiteValueUtils calls.
package com.google.android.gms.internal.measurement;

/** The undefined value. */
public final class s_2 implements o_2 {
    public Double b() {
        return Double.NaN;
    }

    public String g() {
        return "undefined";
    }
}
