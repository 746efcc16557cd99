/*
 * Holds a list, empty at first, and an int the constructor fixes at 128.
 */
package t4;

import java.util.ArrayList;

public final class p_2 {
    public final ArrayList a = new ArrayList<>();
    public final int b;

    public p_2() {
        b = 128;
    }
}
