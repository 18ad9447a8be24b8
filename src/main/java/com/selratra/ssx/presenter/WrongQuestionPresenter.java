/*
 * Fetches the list of wrong questions, with no request parameters, and passes the returned
 * ArrayList of QuestionBean straight to the view. Server-side data errors go to the view's error
 * dialog with their code and message.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.QuestionBean;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.WrongQuestionContract;

import java.util.ArrayList;

public class WrongQuestionPresenter extends BasePresenter<WrongQuestionContract.View>
    implements WrongQuestionContract.Presenter {

  public WrongQuestionPresenter(WrongQuestionContract.View rootView) {
    super(rootView);
  }

  @Override
  public void getWrongQuestions() {
    HttpMethods.Companion.getInstance().wrongQuestions(new HttpObserver<>(false, getRootView(), new HttpListener<ArrayList<QuestionBean>>() {
      @Override
      public void onSuccess(ArrayList<QuestionBean> questionBeans) {
        // If the view detached before the response, the fetched list is dropped instead of
        // delivered.
        if (getRootView() == null)
          return;

        getRootView().getWrongQuestionsSuccess(questionBeans);
      }

      @Override
      public void connectError(Throwable throwable) {

      }

      @Override
      public void dataError(int code, String msg) {
        if (getRootView() == null)
          return;

        getRootView().showErrorDialog(code, msg);
      }
    }, getCompositeDisposable()));
  }

}
