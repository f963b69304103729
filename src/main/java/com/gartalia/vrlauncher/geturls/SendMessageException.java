/*
 * Unchecked exception thrown when a Handler message cannot be queued.
 */
package com.gartalia.vrlauncher.geturls;

public class SendMessageException extends RuntimeException {
    public SendMessageException(String message) {
        super(message);
    }
}
