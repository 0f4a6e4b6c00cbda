package com.zalsarix;

/** Stand-in for the partner ad service, which can't be had here: it never has an ad. */
public final class PartnerAdNetwork extends AbsentAdNetwork {
}
