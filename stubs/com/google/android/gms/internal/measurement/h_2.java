// Stand-in for a value type of the script runtime inside play-services-measurement (not served here), under
// the name the first commit gives it; only what gms.measurement.util.DynamiteValueUtils calls.
package com.google.android.gms.internal.measurement;

/** A number. */
public final class h_2 implements o_2 {
    private final Double value;

    public h_2(Double value) {
        this.value = value == null ? Double.NaN : value;
    }

    public Double b() {
        return value;
    }

    public String g() {
        return value.toString();
    }
}
