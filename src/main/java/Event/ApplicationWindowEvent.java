package Event;

/**
 * Posted on EventBus when the app goes to the background (false) or comes back (true).
 */
public class ApplicationWindowEvent {
    /**
     * Public and mutable; subscribers read the field directly.
     */
    public boolean isForeground;

    /**
     * MainApplication posts true when its first activity starts, and false when its last one
     * stops.
     */
    public ApplicationWindowEvent(boolean isForeground) {
        this.isForeground = isForeground;
    }
}
