package unnamed;

/**
 * The host's listener, held by SDKConf.mEventListener.
 */
public interface EventListener {
}
