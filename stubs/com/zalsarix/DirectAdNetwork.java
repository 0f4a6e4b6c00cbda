package com.zalsarix;

/** Stand-in for the direct-sold ad service, which can't be had here: it never has an ad. */
public final class DirectAdNetwork extends AbsentAdNetwork {
}
