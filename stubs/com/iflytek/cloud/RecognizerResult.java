/* Stand-in for the speech SDK's dictation result: one part of what was said, as the service's JSON. */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String mJson;

    RecognizerResult(String json) {
        mJson = json;
    }

    public String getResultString() {
        return mJson;
    }
}
