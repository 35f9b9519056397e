/*
 * Gives access to the UCShareTitleBar held by the implementer.
 */
package com.ai.vshare.contract;

import com.ai.vshare.widget.UCShareTitleBar;

public interface TitleBarProvider {
	UCShareTitleBar getTitleBar();
}
