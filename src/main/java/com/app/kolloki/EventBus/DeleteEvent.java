/*
 * Immutable event holding only a list position, set once in the constructor and read back through
 * getPosition.
 */
package com.app.kolloki.EventBus;

/**
 * EventBus Class
 */
public class DeleteEvent {
    private int position;

    public DeleteEvent(int position) {
        this.position=position;
    }

    public int getPosition() {
        return position;
    }
}
