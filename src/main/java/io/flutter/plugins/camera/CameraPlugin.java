/*
 * Bridges the Flutter "camera" method channel to the native camera API. registerWith creates the
 * channel and installs a handler on it. It also gives JNIApi two callbacks: one posts each state
 * change as a CameraStateEvent on EventBus, and the other sends camera reply bytes back over the
 * same channel as "commandListener". onMethodCall picks the action by method name and replies with
 * whatever JNIApi or CameraConfig returns. showWindow replaces the static cameraPlayView with a
 * newly built view.
 */
package io.flutter.plugins.camera;

import Event.CameraStateEvent;

import com.dralenex.camera.CameraConfig;
import com.dralenex.camera.JNIApi;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

/**
 * Flutter side of the cameras: method calls go to JNIApi and CameraConfig, state changes go out on
 * EventBus and camera replies go back over the channel.
 */
public class CameraPlugin implements MethodCallHandler {

    /**
     * The floating window now shown, set by showWindow and by the full-screen player's window
     * button, cleared when the window closes.
     */
    public static CameraPlayView cameraPlayView;

    /**
     * Kept for its activity, which showWindow needs to build the floating window.
     */
    private final Registrar registrar;

    private CameraPlugin(Registrar registrar) {
        this.registrar = registrar;
    }

    public static void registerWith(Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "camera");
        channel.setMethodCallHandler(new CameraPlugin(registrar));
        // The state callback posts on EventBus and does not use the channel. The reply callback
        // copies exactly count bytes, whatever the array's length, so Dart receives only the
        // reply.
        JNIApi.init((did, status) -> EventBus.getDefault().post(new CameraStateEvent(did, status)),
                (did, bytes, count) -> {
                    Map<String, Object> arguments = new HashMap<>();
                    arguments.put("did", did);
                    arguments.put("data", Arrays.copyOf(bytes, count));
                    channel.invokeMethod("commandListener", arguments);
                });
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        // Read before the switch for every call; it is null for calls sent without a "did"
        // argument, such as connectAll.
        String did = call.argument("did");
        switch (call.method) {
            case "connect":
                result.success(JNIApi.connect(did));
                break;
            case "disconnect":
                result.success(JNIApi.disconnect(did));
                break;
            case "connectAll":
                JNIApi.connectAll();
                result.success(null);
                break;
            case "disconnectAll":
                JNIApi.disconnectAll();
                result.success(null);
                break;
            case "login":
                result.success(JNIApi.login(did, call.argument("user"), call.argument("password")));
                break;
            case "writeCgiCommand":
                result.success(JNIApi.writeCgiCommand(did, call.argument("cgi")));
                break;
            case "showWindow":
                // A new view is built on each call, and the static reference then points at it.
                cameraPlayView = new CameraPlayView(registrar.activity(), did, call.argument("name"));
                cameraPlayView.showWindow();
                result.success(null);
                break;
            case "config":
                result.success(CameraConfig.config(call.argument("ssid"), call.argument("password")));
                break;
            case "configCancel":
                result.success(CameraConfig.configCancel());
                break;
            // Unknown method names get notImplemented, which the Dart side sees as a
            // MissingPluginException.
            default:
                result.notImplemented();
        }
    }
}
