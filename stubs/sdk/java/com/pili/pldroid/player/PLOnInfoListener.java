/*
 * Stand-in for the PLDroid player's PLOnInfoListener: player events (what = 3: rendering started).
 */
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    void onInfo(int what, int extra);
}
