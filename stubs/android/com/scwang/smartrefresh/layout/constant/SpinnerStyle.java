// Stands in for SmartRefreshLayout 1.1.x (package com.scwang.smartrefresh.layout), which no Maven
// registry serves. Written for this app; it does not come from that library.
package com.scwang.smartrefresh.layout.constant;

/**
 * How a header sits against the content. Translate: the content moves down below the header.
 */
public enum SpinnerStyle {
    Translate
}
