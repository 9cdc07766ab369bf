/*
 * Callback handed to JNIApi.init that receives command bytes, a count and a device id.
 */
package com.dralenex.camera;

public interface CameraCommandListener {
    void commandListener(String did, byte[] bytes, int count);
}
