/*
 * Immutable event pairing a follow flag with a list position; both are fixed at construction and
 * exposed only through getters.
 */
package com.app.kolloki.EventBus;

/**
 * EventBus Class
 */
public class FollowEvent {
    private boolean follow;
    private int followPosition;

    public FollowEvent(boolean follow, int followPosition) {
        this.follow = follow;
        this.followPosition = followPosition;
    }

    public int getFollowPosition() {
        return followPosition;
    }

    public boolean isFollow() {
        return follow;
    }
}
