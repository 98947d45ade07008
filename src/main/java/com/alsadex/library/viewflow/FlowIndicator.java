/*
 * Receives view switch events and scroll offsets from the ViewFlow it is attached to.
 */
package com.alsadex.library.viewflow;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	void setViewFlow(ViewFlow viewFlow);
	void onScrolled(int h, int v, int oldh, int oldv);
}
