/*
 * Declares the progress and error-dialog callbacks a presenter can invoke on its view.
 */
package com.common.lib.mvp

interface IView {
    fun showProgressDialog()
    fun dismissProgressDialog()

    fun showErrorDialog(errorCode: Int, msg: String)
}
