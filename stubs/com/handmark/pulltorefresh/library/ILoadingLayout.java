// Stand-in for the pull-to-refresh library's ILoadingLayout: the text of the pull header.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
