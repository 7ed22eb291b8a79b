// Stands in for SmartRefreshLayout 1.1.x (package com.scwang.smartrefresh.layout), which no Maven
// registry serves. Written for this app; it does not come from that library.
package com.scwang.smartrefresh.layout.constant;

/**
 * What the layout is doing; isHeader/isFooter tell whether the header or the footer shows.
 */
public enum RefreshState {
    None(false, false),
    PullDownToRefresh(true, false),
    ReleaseToRefresh(true, false),
    Refreshing(true, false),
    PullUpToLoad(false, true),
    ReleaseToLoad(false, true),
    Loading(false, true);

    public final boolean isHeader;
    public final boolean isFooter;

    RefreshState(boolean isHeader, boolean isFooter) {
        this.isHeader = isHeader;
        this.isFooter = isFooter;
    }
}
