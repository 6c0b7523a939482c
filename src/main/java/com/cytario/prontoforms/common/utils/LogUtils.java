/*
 * Logs a message through SLF4J at a chosen level under the source class's logger; the shorter
 * overload passes no cause.
 */
package com.cytario.prontoforms.common.utils;

import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public final class LogUtils {

  private LogUtils() {
  }

  public static void log(Class<?> source, Level level, String message) {
    log(source, level, message, null);
  }

  public static void log(Class<?> source, Level level, String message, Throwable throwable) {
    LoggerFactory.getLogger(source).atLevel(level).setCause(throwable).log(message);
  }
}
