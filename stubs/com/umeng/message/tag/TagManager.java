// Stand-in for the Umeng push service's client: the device's tags, kept locally.
package com.umeng.message.tag;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagManager {
    private final Set<String> tags = new LinkedHashSet<>();

    public interface TCallBack {
        void onMessage(boolean isSuccess, Result result);
    }

    /** The tags the device has after a call. */
    public static class Result {
        public final Set<String> tags;

        Result(Set<String> tags) {
            this.tags = tags;
        }
    }

    public void addTags(TCallBack callBack, String... add) {
        Collections.addAll(tags, add);
        callBack.onMessage(true, new Result(Collections.unmodifiableSet(new LinkedHashSet<>(tags))));
    }
}
