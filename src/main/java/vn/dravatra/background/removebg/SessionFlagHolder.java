/*
 * Holds one process-wide boolean flag, false until set, behind a singleton created on the first
 * getInstance() call. Every caller reads and writes that same instance.
 */
package vn.dravatra.background.removebg;

public class SessionFlagHolder {

    private boolean enabled = false;

    // singleton class
    private static SessionFlagHolder instance;
    private SessionFlagHolder() {
    }
    public static SessionFlagHolder getInstance() {
        if (instance == null) {
            instance = new SessionFlagHolder();
        }
        return instance;
    }

    // setters/getters
    public void setEnabled(boolean myFlag) {
        this.enabled = myFlag;
    }
    public boolean isEnabled() {
        return enabled;
    }
}
