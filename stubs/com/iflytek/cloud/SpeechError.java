/* Stand-in for the speech SDK's error: a code and its description. */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int mCode;

    SpeechError(int code, String description) {
        super(description);
        mCode = code;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + " (error code " + mCode + ")" : getMessage();
    }
}
