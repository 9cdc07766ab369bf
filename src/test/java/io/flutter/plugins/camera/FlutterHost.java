package io.flutter.plugins.camera;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Test helper: Flutter's part, as its plugin registrant and a Flutter page do it: registers the
 * plugin with an activity, makes method calls and keeps what comes back over the channel.
 */
public class FlutterHost implements PluginRegistry.Registrar, BinaryMessenger {
    /**
     * Returned by call when the handler answers notImplemented; it is a String so tests can
     * compare it with assertEquals.
     */
    public static final String NOT_IMPLEMENTED = "notImplemented";

    private final Activity activity;
    private MethodChannel.MethodCallHandler handler;
    public final List<MethodCall> received = new ArrayList<>();

    public FlutterHost(Activity activity) {
        this.activity = activity;
        // This is what sets handler: until CameraPlugin calls setMethodCallHandler, call would
        // throw NullPointerException.
        CameraPlugin.registerWith(this);
    }

    /**
     * Calls a method with arguments given as name, value, name, value...; returns its result.
     */
    public Object call(String method, Object... arguments) {
        Map<String, Object> map = new HashMap<>();
        // Arguments must come in name/value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException, and a name that is not a String throws
        // ClassCastException.
        for (int i = 0; i < arguments.length; i += 2) {
            map.put((String) arguments[i], arguments[i + 1]);
        }
        // This is read as soon as onMethodCall returns, so a handler that answers later, on
        // another thread, gives null.
        Object[] answer = new Object[1];
        handler.onMethodCall(new MethodCall(method, map), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void notImplemented() {
                answer[0] = NOT_IMPLEMENTED;
            }
        });
        return answer[0];
    }

    @Override
    public BinaryMessenger messenger() {
        return this;
    }

    @Override
    public Activity activity() {
        return activity;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        // Only one handler is kept and the channel name is ignored; a later registration replaces
        // it.
        this.handler = handler;
    }

    @Override
    public void send(String channel, MethodCall call) {
        // Sends on every channel land here in order, with the channel name dropped.
        received.add(call);
    }
}
