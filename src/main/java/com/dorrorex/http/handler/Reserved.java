/*
 * Declares an empty final class with no members.
 */
package com.dorrorex.http.handler;

public final class Reserved {
}
