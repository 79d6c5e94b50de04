// Stand-in for the PLDroid player (native video player; not served): a player event listener.
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
