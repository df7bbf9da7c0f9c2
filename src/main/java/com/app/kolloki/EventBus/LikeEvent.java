/*
 * Event value carrying an int position and a boolean like flag, set once in the constructor and
 * only read afterwards.
 */
package com.app.kolloki.EventBus;

/**
 * EventBus Class
 */
public class LikeEvent {
    private int position;
    private boolean like;

    public LikeEvent(int position, boolean like) {
        this.position = position;
        this.like = like;
    }

    public int getPosition() {
        return position;
    }

    public boolean isLike() {
        return like;
    }
}
