/*
 * The presenter's lifecycle hooks: onBind runs after the view creates it, and onUnbind runs when
 * that view goes away.
 */
package com.common.lib.mvp

interface IPresenter {
    fun onBind()

    fun onUnbind()

    fun logout()
}
