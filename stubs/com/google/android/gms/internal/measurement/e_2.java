// Stand-in for a value type of the script runtime inside play-services-measurement (not served here), under
// the name the first commit gives it; only what gms.measurement.util.DynamiteValueUtils calls.
package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.List;

/** An array: s() is its length, t(i) its element i. */
public final class e_2 implements o_2 {
    private final List<o_2> values;

    public e_2(List<o_2> values) {
        this.values = new ArrayList<>(values);
    }

    public int s() {
        return values.size();
    }

    public o_2 t(int index) {
        return values.get(index);
    }

    public Double b() {
        return values.size() == 1 ? values.get(0).b() : Double.NaN;
    }

    public String g() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            text.append(i == 0 ? "" : ",").append(values.get(i).g());
        }
        return text.toString();
    }
}
