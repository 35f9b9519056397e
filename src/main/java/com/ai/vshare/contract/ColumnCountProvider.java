/*
 * Reports an int column count chosen by the implementer.
 */
package com.ai.vshare.contract;

public interface ColumnCountProvider {
	int getColumnCount();
}
