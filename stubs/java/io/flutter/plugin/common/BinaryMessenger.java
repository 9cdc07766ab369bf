// Stand-in for the Flutter engine's BinaryMessenger (the engine is not served): the host side
// implements it, takes each channel's handler and receives the calls that the plugin sends.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call);
}
