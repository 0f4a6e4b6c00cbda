/*
 * Package-only construction: the byte constructor delegates to the private one.
 */
package com.zalsarix;

public final class ConstructorSentinelTwo {
  private ConstructorSentinelTwo() {}

  ConstructorSentinelTwo(byte unused) {
    this();
  }
}
