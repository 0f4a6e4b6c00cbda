package com.zalsarix;

/** Stand-in for the house ad service, which can't be had here: it never has an ad. */
public final class HouseAdNetwork extends AbsentAdNetwork {
}
