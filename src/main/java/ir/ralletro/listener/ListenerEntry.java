package ir.ralletro.listener;

import ir.ralletro.download.DownloadListener;

/**
 * One registration in CallbackRegistry: a listener for one event code. Entries with the same code
 * and listener are equal.
 */
public final class ListenerEntry {

    public final int eventType;
    public final DownloadListener listener;

    public ListenerEntry(int eventType, DownloadListener listener) {
        this.eventType = eventType;
        this.listener = listener;
    }

    @Override
    public boolean equals(Object other) {
        // Listeners are compared by identity, matching hashCode, so equal entries always hash
        // alike.
        return other instanceof ListenerEntry && ((ListenerEntry) other).eventType == eventType
                && ((ListenerEntry) other).listener == listener;
    }

    @Override
    public int hashCode() {
        // For example, event 1 gives 31 plus the listener's identity hash.
        return 31 * eventType + System.identityHashCode(listener);
    }
}
