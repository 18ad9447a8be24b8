/*
 * Joins the empty contract's view and presenter types to the shared base presenter, adding
 * nothing.
 */
package com.common.lib.mvp.presenter

import com.common.lib.mvp.BasePresenter
import com.common.lib.mvp.contract.EmptyContract

class EmptyPresenter(rootView: EmptyContract.View): BasePresenter<EmptyContract.View>(rootView), EmptyContract.Presenter {
}
