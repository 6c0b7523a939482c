/*
 * Static helpers: random UUID strings as ids, a process-wide counter, and a null-or-empty check on
 * strings.
 */
package com.cytario.prontoforms.common.utils;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class LangUtils {

  private static final AtomicInteger sUniqueNumber = new AtomicInteger();

  private LangUtils() {
  }

  public static String generateUniqueId() {
    return UUID.randomUUID().toString();
  }

  /**
   * A number not handed out before in this process.
   */
  public static int getUniqueNumber() {
    // incrementAndGet makes the first number 1 and keeps numbers distinct across threads.
    return sUniqueNumber.incrementAndGet();
  }

  public static boolean isEmpty(String value) {
    return value == null || value.isEmpty();
  }
}
