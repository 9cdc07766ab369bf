/*
 * Forwards info messages to Android's Log under the given tag.
 */
package voice;

import android.util.Log;

public class LogHelper {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
