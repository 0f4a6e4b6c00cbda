package com.zalsarix;

/** Stand-in for the LeadBolt ad service, which can't be had here: it never has an ad. */
public final class LeadBoltAdNetwork extends AbsentAdNetwork {
}
