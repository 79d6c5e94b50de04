// Replacement for the handmark PullToRefresh library (not served): the refresh header's text.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);
}
