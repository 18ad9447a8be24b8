package com.common.lib.mvp.contract

import com.common.lib.mvp.IPresenter
import com.common.lib.mvp.IView

/**
 * For screens that need no requests of their own.
 */
interface EmptyContract {
    interface View : IView

    interface Presenter : IPresenter
}
