/*
 * Static bindings to native code in the P2PCameraApi library. They cover device connection and
 * login, video and audio streaming, and CGI command strings. They also cover a GL renderer whose
 * long handle from glRenderCreate goes to the other gl calls until glRenderDestroy.
 */
package com.dralenex.camera;

public class JNIApi {

    public native static boolean init(CameraStateListener cameraListener, CameraCommandListener commandListener);

    public native static void connectAll();

    public native static void disconnectAll();

    public native static boolean connect(String did);

    public native static boolean disconnect(String did);

    public native static boolean login(String did, String user, String password);

    public native static boolean play(String did, int streamid, int view);

    public native static boolean stop(String did);

    public native static boolean audioPlay(String did);

    public native static boolean audioStop(String did);

    public native static boolean writeCgiCommand(String did, String cgi);

    public native static long glRenderCreate();

    public native static void glRenderChange(long ptr, int x, int y, int width, int height);

    public native static void glRenderDestroy(long ptr);

    public native static int glRenderDraw(long ptr);

    public native static void glRenderDid(long ptr, String did);

    public native static void glClearBuffer(long ptr);

    static {
        // Runs on first use of the class; a missing library makes loadLibrary throw
        // UnsatisfiedLinkError.
        System.loadLibrary("P2PCameraApi");
    }
}
