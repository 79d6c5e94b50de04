// Stand-in for the PLDroid player (native video player; not served): a player event listener.
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    void onInfo(int what, int extra);
}
