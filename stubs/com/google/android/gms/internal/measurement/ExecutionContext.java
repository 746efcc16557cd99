// Stand-in for a value type of the script runtime inside play-services-measurement (not served here), under
// the name the first commit gives it; only what gms.measurement.util.DynamiteValueUtils calls.
package com.google.android.gms.internal.measurement;

import java.util.HashMap;
import java.util.Map;

/** The variables of one script run: get(name) reads one (undefined when unset), set(name, value) writes it. */
public final class ExecutionContext {
    private final Map<String, o_2> variables = new HashMap<>();

    public o_2 get(String name) {
        o_2 value = variables.get(name);
        return value == null ? o_2.G : value;
    }

    public void set(String name, o_2 value) {
        variables.put(name, value);
    }
}
