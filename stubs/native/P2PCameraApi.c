/*
 * Stand-in for the P2P camera SDK (native libP2PCameraApi, not served) and the cameras behind it.
 * It keeps a table of the cameras it has seen: connect and disconnect change a camera's state and
 * report it through the state listener (2 = online and ready to play, 0 = offline); the other
 * calls act on a connected camera and return whether they could. writeCgiCommand answers through
 * the command listener with the command the camera carried out. The render calls keep a handle
 * bound to a camera and draw nothing (no GL here): glRenderDraw gives the frame rate while that
 * camera plays, 0 otherwise.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

#define MAX_CAMERAS 32
#define MAX_DID 64
#define STATE_OFFLINE 0
#define STATE_ONLINE 2
#define FRAME_RATE 25

typedef struct {
    char did[MAX_DID];
    int connected;
    int playing;
    int audio;
} Camera;

typedef struct {
    char did[MAX_DID];
    int width;
    int height;
} Render;

static Camera cameras[MAX_CAMERAS];
static int cameraCount = 0;
static jobject stateListener = NULL;
static jobject commandListener = NULL;

static Camera *findCamera(JNIEnv *env, jstring jdid, int add) {
    if (jdid == NULL) {
        return NULL;
    }
    const char *did = (*env)->GetStringUTFChars(env, jdid, NULL);
    Camera *found = NULL;
    for (int i = 0; i < cameraCount && found == NULL; i++) {
        if (strcmp(cameras[i].did, did) == 0) {
            found = &cameras[i];
        }
    }
    if (found == NULL && add && cameraCount < MAX_CAMERAS && strlen(did) < MAX_DID) {
        found = &cameras[cameraCount++];
        memset(found, 0, sizeof(Camera));
        strcpy(found->did, did);
    }
    (*env)->ReleaseStringUTFChars(env, jdid, did);
    return found;
}

/* The camera named by did when it is connected, else NULL. */
static Camera *connectedCamera(JNIEnv *env, jstring did) {
    Camera *camera = findCamera(env, did, 0);
    return camera != NULL && camera->connected ? camera : NULL;
}

static void reportState(JNIEnv *env, Camera *camera, int state) {
    if (stateListener == NULL) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, stateListener);
    jmethodID method = (*env)->GetMethodID(env, cls, "stateListener", "(Ljava/lang/String;I)V");
    jstring did = (*env)->NewStringUTF(env, camera->did);
    (*env)->CallVoidMethod(env, stateListener, method, did, state);
    (*env)->DeleteLocalRef(env, did);
    (*env)->DeleteLocalRef(env, cls);
}

static void setConnected(JNIEnv *env, Camera *camera, int connected) {
    camera->connected = connected;
    if (!connected) {
        camera->playing = camera->audio = 0;
    }
    reportState(env, camera, connected ? STATE_ONLINE : STATE_OFFLINE);
}

JNIEXPORT jboolean JNICALL Java_com_dralenex_camera_JNIApi_init(JNIEnv *env, jclass cls, jobject state, jobject command) {
    if (stateListener != NULL) {
        (*env)->DeleteGlobalRef(env, stateListener);
    }
    if (commandListener != NULL) {
        (*env)->DeleteGlobalRef(env, commandListener);
    }
    stateListener = state == NULL ? NULL : (*env)->NewGlobalRef(env, state);
    commandListener = command == NULL ? NULL : (*env)->NewGlobalRef(env, command);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_dralenex_camera_JNIApi_connectAll(JNIEnv *env, jclass cls) {
    for (int i = 0; i < cameraCount; i++) {
        setConnected(env, &cameras[i], 1);
    }
}

JNIEXPORT void JNICALL Java_com_dralenex_camera_JNIApi_disconnectAll(JNIEnv *env, jclass cls) {
    for (int i = 0; i < cameraCount; i++) {
        if (cameras[i].connected) {
            setConnected(env, &cameras[i], 0);
        }
    }
}

JNIEXPORT jboolean JNICALL Java_com_dralenex_camera_JNIApi_connect(JNIEnv *env, jclass cls, jstring did) {
    Camera *camera = findCamera(env, did, 1);
    if (camera == NULL) {
        return JNI_FALSE;
    }
    setConnected(env, camera, 1);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_dralenex_camera_JNIApi_disconnect(JNIEnv *env, jclass cls, jstring did) {
    Camera *camera = connectedCamera(env, did);
    if (camera == NULL) {
        return JNI_FALSE;
    }
    setConnected(env, camera, 0);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_dralenex_camera_JNIApi_login(JNIEnv *env, jclass cls, jstring did, jstring user, jstring password) {
    return connectedCamera(env, did) != NULL && user != NULL && password != NULL;
}

/* Turns a connected camera's video (or audio) on or off; returns whether the camera was there. */
static jboolean setStream(JNIEnv *env, jstring did, int audio, int on) {
    Camera *camera = connectedCamera(env, did);
    if (camera == NULL) {
        return JNI_FALSE;
    }
    if (audio) {
        camera->audio = on;
    } else {
        camera->playing = on;
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_dralenex_camera_JNIApi_play(JNIEnv *env, jclass cls, jstring did, jint streamid, jint view) {
    return setStream(env, did, 0, 1);
}

JNIEXPORT jboolean JNICALL Java_com_dralenex_camera_JNIApi_stop(JNIEnv *env, jclass cls, jstring did) {
    return setStream(env, did, 0, 0);
}

JNIEXPORT jboolean JNICALL Java_com_dralenex_camera_JNIApi_audioPlay(JNIEnv *env, jclass cls, jstring did) {
    return setStream(env, did, 1, 1);
}

JNIEXPORT jboolean JNICALL Java_com_dralenex_camera_JNIApi_audioStop(JNIEnv *env, jclass cls, jstring did) {
    return setStream(env, did, 1, 0);
}

JNIEXPORT jboolean JNICALL Java_com_dralenex_camera_JNIApi_writeCgiCommand(JNIEnv *env, jclass cls, jstring did, jstring cgi) {
    Camera *camera = connectedCamera(env, did);
    if (camera == NULL || cgi == NULL) {
        return JNI_FALSE;
    }
    if (commandListener != NULL) {
        const char *command = (*env)->GetStringUTFChars(env, cgi, NULL);
        jsize count = (jsize) strlen(command);
        jbyteArray bytes = (*env)->NewByteArray(env, count);
        (*env)->SetByteArrayRegion(env, bytes, 0, count, (const jbyte *) command);
        (*env)->ReleaseStringUTFChars(env, cgi, command);
        jclass listenerClass = (*env)->GetObjectClass(env, commandListener);
        jmethodID method = (*env)->GetMethodID(env, listenerClass, "commandListener", "(Ljava/lang/String;[BI)V");
        jstring jdid = (*env)->NewStringUTF(env, camera->did);
        (*env)->CallVoidMethod(env, commandListener, method, jdid, bytes, count);
        (*env)->DeleteLocalRef(env, jdid);
        (*env)->DeleteLocalRef(env, bytes);
        (*env)->DeleteLocalRef(env, listenerClass);
    }
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL Java_com_dralenex_camera_JNIApi_glRenderCreate(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(Render));
}

JNIEXPORT void JNICALL Java_com_dralenex_camera_JNIApi_glRenderChange(JNIEnv *env, jclass cls, jlong ptr, jint x, jint y, jint width, jint height) {
    Render *render = (Render *) (intptr_t) ptr;
    if (render != NULL) {
        render->width = width;
        render->height = height;
    }
}

JNIEXPORT void JNICALL Java_com_dralenex_camera_JNIApi_glRenderDestroy(JNIEnv *env, jclass cls, jlong ptr) {
    free((Render *) (intptr_t) ptr);
}

JNIEXPORT jint JNICALL Java_com_dralenex_camera_JNIApi_glRenderDraw(JNIEnv *env, jclass cls, jlong ptr) {
    Render *render = (Render *) (intptr_t) ptr;
    if (render == NULL || render->did[0] == 0) {
        return 0;
    }
    for (int i = 0; i < cameraCount; i++) {
        if (strcmp(cameras[i].did, render->did) == 0) {
            return cameras[i].connected && cameras[i].playing ? FRAME_RATE : 0;
        }
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_dralenex_camera_JNIApi_glRenderDid(JNIEnv *env, jclass cls, jlong ptr, jstring did) {
    Render *render = (Render *) (intptr_t) ptr;
    if (render == NULL) {
        return;
    }
    render->did[0] = 0;
    if (did != NULL) {
        const char *value = (*env)->GetStringUTFChars(env, did, NULL);
        strncpy(render->did, value, MAX_DID - 1);
        (*env)->ReleaseStringUTFChars(env, did, value);
    }
}

JNIEXPORT void JNICALL Java_com_dralenex_camera_JNIApi_glClearBuffer(JNIEnv *env, jclass cls, jlong ptr) {
    Render *render = (Render *) (intptr_t) ptr;
    if (render != NULL) {
        render->width = render->height = 0;
    }
}
