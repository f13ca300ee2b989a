/*
 * Stand-in for the speech SDK's utility: no speech service is reached here. Creating it is what
 * lets recognizers start, as with the real service.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    static SpeechUtility sUtility = null;

    public static SpeechUtility createUtility(Context context, String params) {
        sUtility = new SpeechUtility();
        return sUtility;
    }
}
