/*
 * Stand-in for the PLDroid player's PlayerState: the states the stand-in player goes through.
 */
package com.pili.pldroid.player;

public enum PlayerState {
    IDLE,
    PLAYING,
    PAUSED
}
