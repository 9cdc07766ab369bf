/*
 * Callback handed to JNIApi.init that receives an integer status for a device id.
 */
package com.dralenex.camera;

public interface CameraStateListener {
    void stateListener(String did, int status);
}
