package com.zalsarix;

/** Stand-in for the external ad service, which can't be had here: it never has an ad. */
public final class ExternalAdNetwork extends AbsentAdNetwork {
}
