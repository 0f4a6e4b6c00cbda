package com.zalsarix;

/** Stand-in for the custom ad service, which can't be had here: it never has an ad. */
public final class CustomAdNetwork extends AbsentAdNetwork {
}
