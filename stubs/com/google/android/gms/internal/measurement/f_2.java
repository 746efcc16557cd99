// Stand-in for a value type of the script runtime inside play-services-measurement (not served here), under
// the name the first commit gives it; only what gms.measurement.util.DynamiteValueUtils calls.
package com.google.android.gms.internal.measurement;

/** A boolean; a() is its value. */
public final class f_2 implements o_2 {
    private final Boolean value;

    public f_2(Boolean value) {
        this.value = value;
    }

    public Boolean a() {
        return value;
    }

    public Double b() {
        return value ? 1.0 : 0.0;
    }

    public String g() {
        return value.toString();
    }
}
