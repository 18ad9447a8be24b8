/*
 * Holds the view reference and a shared CompositeDisposable for presenters; onUnbind disposes
 * every collected subscription and nulls rootView, so later calls see no view.
 */
package com.common.lib.mvp

import android.util.Log

import io.reactivex.rxjava3.disposables.CompositeDisposable

open class BasePresenter<V: IView>(rootView: V) :
    IPresenter {
    protected val compositeDisposable = CompositeDisposable()
    protected var rootView: V? = rootView

    override fun onBind() {
        Log.i("BasePresenter", "onStart");
    }

    override fun onUnbind() {
        Log.i("BasePresenter", "onDestroy")
        compositeDisposable.dispose()
        this.rootView = null
    }

    override fun logout() {
    }
}
