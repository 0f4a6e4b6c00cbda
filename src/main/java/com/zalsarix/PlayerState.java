/*
 * Four player states: preparing, stopped, playing and paused.
 */
package com.zalsarix;

public enum PlayerState {
    Preparing, Stopped, Playing, Paused
}
