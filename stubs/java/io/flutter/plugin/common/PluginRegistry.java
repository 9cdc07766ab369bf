// Stand-in for the Flutter engine's PluginRegistry: the Registrar that hands a plugin its
// messenger and activity.
package io.flutter.plugin.common;

import android.app.Activity;

public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();

        Activity activity();
    }
}
