// Stand-in for io.flutter.plugin.common.MethodCall of the Flutter embedding (not served here):
// a method name and its arguments, as the host sends them over a MethodChannel.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under key of a map argument; null when the arguments are no map or lack the key. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        return null;
    }
}
