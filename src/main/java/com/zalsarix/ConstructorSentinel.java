/*
 * Package-only construction: the byte constructor delegates to the private one.
 */
package com.zalsarix;

public final class ConstructorSentinel {
  private ConstructorSentinel() {}

  ConstructorSentinel(byte unused) {
    this();
  }
}
