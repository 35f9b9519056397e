/*
 * Supplies four strings: title, subtitle, hint and tip text.
 */
package com.ai.vshare.contract;

public interface LabelProvider {
	String getTitle();

	String getSubtitle();

	String getHint();

	String getTip();
}
