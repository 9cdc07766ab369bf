package Event;

/**
 * Posted on EventBus when the camera identified by camera_did changes its connection state.
 */
public class CameraStateEvent {
    public String camera_did;
    /**
     * The raw status from the native JNIApi callback, passed on unchanged.
     */
    public int state;

    public CameraStateEvent(String camera_did, int state) {
        this.camera_did = camera_did;
        this.state = state;
    }
}
