/*
 * Submits a whole answer card for one paper in a single request and hands the server's
 * PaperSubmitBean to the view. Data errors become error dialogs, and connection errors call
 * nothing on the view.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.PaperSubmitBean;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.google.gson.Gson;
import com.selratra.ssx.contract.AnswerCardContract;

import java.util.ArrayList;
import java.util.HashMap;

public class AnswerCardPresenter extends BasePresenter<AnswerCardContract.View> implements AnswerCardContract.Presenter  {
    public AnswerCardPresenter(AnswerCardContract.View rootView) {
        super(rootView);
    }

    @Override
    public void commitAnswerAll(int paperId, ArrayList<HashMap<String, Object>> list) {
        // Gson turns the list into one JSON array string with one object per map and the map keys
        // as field names. Two maps give an array of two objects, and an empty list gives [].
        HttpMethods.Companion.getInstance().commitAnswerAll(paperId, new Gson().toJson(list), new HttpObserver<>(false, getRootView(), new HttpListener<PaperSubmitBean>() {
            @Override
            public void onSuccess(PaperSubmitBean bean) {
                if (getRootView() == null) return;
                getRootView().commitAnswerAllSuccess(bean);
            }

            @Override
            public void dataError(int httpCode, String msg) {
                if (getRootView() == null) return;
                getRootView().showErrorDialog(httpCode, msg);
            }

            @Override
            public void connectError(Throwable e) {

            }
        }, getCompositeDisposable()));
    }
}
