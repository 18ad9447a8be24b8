/*
 * Callback contract that passes the id of the clicked view to a listener.
 */
package com.common.lib.interfaces

interface OnClickCallback {
    fun onClick(viewId: Int)
}
