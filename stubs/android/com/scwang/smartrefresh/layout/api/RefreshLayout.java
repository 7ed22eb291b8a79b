// Stands in for SmartRefreshLayout 1.1.x (package com.scwang.smartrefresh.layout), which no Maven
// registry serves. Written for this app; it does not come from that library.
package com.scwang.smartrefresh.layout.api;

/**
 * The refresh layout as its refresh and load-more listeners receive it. The app's listeners pass it
 * on without calling anything on it.
 */
public interface RefreshLayout {
}
