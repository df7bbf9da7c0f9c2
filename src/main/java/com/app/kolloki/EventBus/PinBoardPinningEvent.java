/*
 * Immutable event carrying a list position with separate pin and like flags, all fixed at
 * construction.
 */
package com.app.kolloki.EventBus;

/**
 * EventBus Class
 */
public class PinBoardPinningEvent {
    private int position;
    private boolean like,pin;

    /**
     * The parameter order is position, pin, then like, so callers must pass the pin flag before
     * the like flag.
     */
    public PinBoardPinningEvent(int position, boolean pin,boolean like) {
        this.position=position;
        this.like=like;
        this.pin=pin;
    }

    public int getPosition() {
        return position;
    }

    public boolean isLike() {
        return like;
    }

    public boolean isPin() {
        return pin;
    }
}
