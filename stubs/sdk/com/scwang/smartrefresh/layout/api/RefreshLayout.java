// A stand-in for the SmartRefreshLayout SDK (1.0.x API) written for this project.
package com.scwang.smartrefresh.layout.api;

/** The refresh layout as the listeners see it. */
public interface RefreshLayout {
}
