/* Stand-in for the speech SDK's init callback: 0 is success, anything else an error code. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
