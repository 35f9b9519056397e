/*
 * Declares no methods; Loggers hands out one shared anonymous instance of it.
 */
package com.uc.base.image.log;

public interface LogSink {
}
