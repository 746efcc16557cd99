// Stand-in for a value type of the script runtime inside play-services-measurement (not served here), under
// the name the first commit gives it; only what gms.measurement.util.DynamiteValueUtils calls.
package com.google.android.gms.internal.measurement;

import java.util.HashMap;
import java.util.Map;

/** A map of named values: Q holds them, f(key) reads one (undefined when absent). */
public final class l_2 implements o_2 {
    public final Map<String, o_2> Q = new HashMap<>();

    public o_2 f(String key) {
        o_2 value = Q.get(key);
        return value == null ? o_2.G : value;
    }

    public Double b() {
        return Double.NaN;
    }

    public String g() {
        return "[object Object]";
    }
}
