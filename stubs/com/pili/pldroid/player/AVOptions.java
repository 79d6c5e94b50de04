// Stand-in for the PLDroid player (native video player; not served): player options (not applied: nothing is decoded).
package com.pili.pldroid.player;

public class AVOptions {
    public void setInteger(String key, int value) {
    }
}
