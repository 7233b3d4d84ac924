/*
 * Stand-in for the iFlytek speech SDK, which Maven Central does not serve: told when a synthesizer is ready.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
