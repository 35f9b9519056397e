/*
 * Adds nothing; starts false and uses the inherited lock-guarded methods.
 */
package com.dorrorex.file.lock;

public final class DefaultFlag extends ThreadSafeFlag {

}
