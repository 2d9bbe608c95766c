/*
 * Three connection states, each carrying whether it counts as connected; only CONNECTED does, so
 * UNINITIALIZED reads as not connected. getEntries exposes the constants as a Kotlin EnumEntries
 * list built once from values().
 */
package vn.dravatra.background.removebg.receiver;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ConnectionState {
    CONNECTED(true),
    DISCONNECTED(false),
    UNINITIALIZED(false);

    @NotNull
    public static EnumEntries<ConnectionState> getEntries() {
        return entries;
    }

    private static final EnumEntries<ConnectionState> entries = EnumEntriesKt.enumEntries(ConnectionState.values());
    private final boolean connected;

    private ConnectionState(boolean connected) {
        this.connected = connected;
    }

    public final boolean isConnected() {
        return connected;
    }
}
