/*
 * Immutable event carrying whether a comment was added, the list position of its post, and that
 * post's comment count after the change.
 */
package com.app.kolloki.EventBus;

/**
 * EventBus Class
 */
public class CommentEvent {
    private boolean commented;
    /**
     * CommentsActivity fills position from its launching intent and commentCount from the comment
     * list length after appending the new comment.
     */
    private int position,commentCount;


    public CommentEvent(boolean commented, int position, int commentCount) {
        this.commented = commented;
        this.position = position;
        this.commentCount=commentCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getPosition() {
        return position;
    }

    public boolean isCommented() {
        return commented;
    }
}
