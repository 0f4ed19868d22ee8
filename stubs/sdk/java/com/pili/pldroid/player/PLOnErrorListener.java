/*
 * Stand-in for the PLDroid player's PLOnErrorListener: a player error code; returns whether the
 * error was handled.
 */
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
