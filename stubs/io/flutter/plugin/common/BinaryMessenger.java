// Stand-in for io.flutter.plugin.common.BinaryMessenger of the Flutter embedding (not served here):
// the host side that the channels register their handlers with. The real one carries encoded messages;
// this one hands the channel's handler object over as it is.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Registers (or, with null, removes) the handler of the named channel. */
    void setMessageHandler(String channel, Object handler);
}
