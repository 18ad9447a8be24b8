package com.common.lib.network

import com.common.lib.bean.BasicResponse
import com.common.lib.mvp.IView
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Hands a response to the listener: code 200 gives onSuccess(data), any other code dataError, a
 * failed request connectError. The view, when given, shows a progress dialog while it runs.
 */
class HttpObserver<T : BasicResponse<Data>, Data>(
    private val showProgress: Boolean,
    private val view: IView?,
    private val listener: HttpListener<Data>,
    private val compositeDisposable: CompositeDisposable?
) : Observer<T> {

    constructor(view: IView?, listener: HttpListener<Data>, compositeDisposable: CompositeDisposable?) :
            this(true, view, listener, compositeDisposable)

    override fun onSubscribe(d: Disposable) {
        compositeDisposable?.add(d)
        if (showProgress) view?.showProgressDialog()
    }

    override fun onNext(t: T) {
        if (t.code == 200) {
            listener.onSuccess(t.data)
        } else {
            listener.dataError(t.code, t.msg ?: "")
        }
    }

    override fun onError(e: Throwable) {
        if (showProgress) view?.dismissProgressDialog()
        listener.connectError(e)
    }

    override fun onComplete() {
        if (showProgress) view?.dismissProgressDialog()
    }
}
