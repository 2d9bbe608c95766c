/*
 * Static holder whose setStartTime records the session's start in milliseconds.
 */
package session;

/**
 * The time the current session started.
 */
public class SessionTimer {
    private static long startTime;

    public static void setStartTime(long millis) {
        startTime = millis;
    }
}
