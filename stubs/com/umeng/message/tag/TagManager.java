// Stand-in for the Umeng push service's client: adding the device's tags always succeeds.
package com.umeng.message.tag;

public class TagManager {
    public interface TCallBack {
        void onMessage(boolean isSuccess, Result result);
    }

    public static class Result {
    }

    public void addTags(TCallBack callBack, String... add) {
        callBack.onMessage(true, new Result());
    }
}
