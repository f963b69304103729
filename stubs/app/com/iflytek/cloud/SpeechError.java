/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not available here): see SpeechRecognizer. */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    /**
     * The SDK's class also returns this code from getErrorCode(); this stub has no such method, so
     * the code is readable only through getPlainDescription(true).
     */
    private final int code;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + " (" + code + ")" : getMessage();
    }
}
