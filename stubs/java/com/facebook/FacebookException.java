// Stand-in for the sign-in SDK's FacebookException: a failed sign-in.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
