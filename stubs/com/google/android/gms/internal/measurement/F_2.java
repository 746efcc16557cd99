// Stand-in for a value type of the script runtime inside play-services-measurement (not served here), under
// the name the first commit gives it; only what gms.measurement.util.DynamiteValueUtils calls.
package com.google.android.gms.internal.measurement;

import java.util.HashMap;
import java.util.Map;

/** A runtime command; b1 maps each registered command's id to it (none are registered here). */
public final class F_2 {
    public static final Map<Integer, F_2> b1 = new HashMap<>();
}
