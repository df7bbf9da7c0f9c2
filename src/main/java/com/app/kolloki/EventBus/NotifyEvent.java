/*
 * Immutable event wrapping a single notify flag, set once in the constructor and read through
 * isNotify.
 */
package com.app.kolloki.EventBus;

/**
 * EventBus Class
 */
public class NotifyEvent {
    private boolean notify;

    public NotifyEvent(boolean notify) {
        this.notify = notify;
    }

    public boolean isNotify() {
        return notify;
    }
}
