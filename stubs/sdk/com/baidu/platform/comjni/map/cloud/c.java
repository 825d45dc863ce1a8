package com.baidu.platform.comjni.map.cloud;

/**
 * Stand-in for the Baidu map SDK's hand-over that b.java posts: hands an answer to b's owner on the
 * handler's thread.
 */
class c implements Runnable {
    private final b callback;
    private final String result;

    c(b callback, String result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        callback.owner.f(result);
    }
}
