/*
 * Process-wide registry that pairs event codes with DownloadListeners and calls every listener
 * registered for a code when that code is notified. AppUpdater uses it to report progress, failure
 * and completion. One listener may hold several codes.
 */
package ir.ralletro.net;

import java.util.ArrayList;
import java.util.Iterator;

import ir.ralletro.download.DownloadListener;
import ir.ralletro.listener.ListenerEntry;

public final class CallbackRegistry {

    private static CallbackRegistry instance = new CallbackRegistry();

    /**
     * Holds ListenerEntry objects; each code and listener pair appears at most once, because
     * addListener checks before adding.
     */
    private ArrayList listeners;

    public CallbackRegistry() {
        listeners = new ArrayList();
    }

    public static CallbackRegistry getInstance() {
        return instance;
    }

    /**
     * Linear scan that matches the code by value and the listener by identity, so two distinct but
     * equal listener objects count as different.
     */
    private boolean hasListener(int eventType, DownloadListener target) {
        Iterator iterator = this.listeners.iterator();
        ListenerEntry entry;
        do {
            if (!iterator.hasNext()) {
                return false;
            }
            entry = (ListenerEntry) iterator.next();
        } while (!(entry.eventType == eventType && entry.listener == target));
        return true;
    }

    public final void notifyListeners(int eventType) {
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ListenerEntry entry = (ListenerEntry) iterator.next();
            if (entry.eventType == eventType) {
                // Listeners receive the code with null data.
                entry.listener.onDataChanged(eventType, null);
            }
        }
    }

    public final void addListener(int eventType, DownloadListener target) {
        if (!hasListener(eventType, target)) {
            this.listeners.add(new ListenerEntry(eventType, target));
        }
    }

    /**
     * Does nothing when the pair isn't registered; otherwise removal goes through the list's
     * equals-based lookup of a fresh entry.
     */
    public final void removeListener(int eventType, DownloadListener target) {
        if (hasListener(eventType, target)) {
            this.listeners.remove(new ListenerEntry(eventType, target));
        }
    }
}
