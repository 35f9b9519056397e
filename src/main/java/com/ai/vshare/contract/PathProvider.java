/*
 * Reports the current path as a String held by the implementer.
 */
package com.ai.vshare.contract;

public interface PathProvider {
	String getCurrentPath();
}
