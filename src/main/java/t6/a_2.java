/*
 * Reads the Android SDK level once through reflection, when the nested class initializes, without
 * a compile-time reference to android.os.Build.
 */
package t6;

import java.lang.reflect.Field;

public class a_2 extends suppression.SuppressionStrategy {

    /** Holds the Android SDK level read by reflection, or null when unavailable or not positive. */
    public static final class a_3 {

        public static final Integer a;

        static {
            new a_2.a_3();
            Integer version = null;
            try {
                Class<?> clazz = Class.forName("android.os.Build$VERSION");
                Field field = clazz.getField("SDK_INT");
                Object o = field.get(null);
                version = (o instanceof Integer) ? (Integer) o : null;
            } catch (Throwable ignored) {
                version = null;
            }
            a = version != null && version > 0 ? version : null;
        }

        private a_3() {
        }
    }
}
