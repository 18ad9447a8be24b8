/*
 * The answer to BaseActivity.requestPermission: onSuccess when every permission is granted,
 * otherwise onFailure.
 */
package com.common.lib.interfaces

interface PermissionCallBack {
    fun onSuccess()

    fun onFailure()
}
