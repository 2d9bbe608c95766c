/*
 * Lazily created singleton, made on the first getInstance call. init keeps the application
 * context, not the one passed in, so no activity is held.
 */
package session;

import android.content.Context;

/**
 * Holds the application context of the running session.
 */
public class SessionContext {
    private static SessionContext instance;
    private Context appContext;

    public static SessionContext getInstance() {
        if (instance == null) {
            instance = new SessionContext();
        }
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
