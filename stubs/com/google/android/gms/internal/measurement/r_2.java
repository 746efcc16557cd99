// Stand-in for a value type of the script runtime inside play-services-measurement (not served here), under
// the name the first commit gives it; only what gms.measurement.util.DynamiteValueUtils calls.
package com.google.android.gms.internal.measurement;

/** A string; as a number it is its parsed value, or NaN. */
public final class r_2 implements o_2 {
    private final String value;

    public r_2(String value) {
        this.value = value;
    }

    public Double b() {
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public String g() {
        return value;
    }
}
