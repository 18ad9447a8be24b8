/*
 * Runs searches and loads single items for a search view. search sends the text, type and page
 * number, and returns pageNo and text with the SearchResultBean. questionDetail and contentDetail
 * each fetch one item by its id and pass only the fetched bean on. All three handle replies the
 * same way: nothing happens once the view is gone, server errors show a dialog, and connection
 * errors produce no callback.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.CourseContentBean;
import com.common.lib.bean.QuestionBean;
import com.common.lib.bean.SearchResultBean;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.SearchContract;

public class SearchPresenter extends BasePresenter<SearchContract.View> implements SearchContract.Presenter {

    public SearchPresenter(SearchContract.View rootView) {
        super(rootView);
    }

    /**
     * pageNo and text are captured and returned with the result, so the view can match a reply to
     * its query even if another query has been sent since; for example, a reply for "abc" on page
     * 2 arrives as searchSuccess(2, "abc", bean). type is passed through unchanged.
     */
    @Override
    public void search(String text, int type, int pageNo) {
        HttpMethods.Companion.getInstance().search(text, type, pageNo,//搜索
                new HttpObserver<>(false, getRootView(), new HttpListener<SearchResultBean>() {
                    @Override
                    public void onSuccess(SearchResultBean bean) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().searchSuccess(pageNo, text, bean);
                    }

                    @Override
                    public void dataError(int code, String msg) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().showErrorDialog(code, msg);
                    }

                    @Override
                    public void connectError(Throwable e) {
                    }
                }, getCompositeDisposable()));
    }

    /**
     * Unlike search, the id is not returned with the reply; the view receives only the
     * QuestionBean.
     */
    @Override
    public void questionDetail(int catalogQuestionId) {
        HttpMethods.Companion.getInstance().questionDetail(catalogQuestionId,//获取题目详情
                new HttpObserver<>(false, getRootView(), new HttpListener<QuestionBean>() {
                    @Override
                    public void onSuccess(QuestionBean bean) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().questionDetailSuccess(bean);
                    }

                    @Override
                    public void dataError(int code, String msg) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().showErrorDialog(code, msg);
                    }

                    @Override
                    public void connectError(Throwable e) {
                    }
                }, getCompositeDisposable()));
    }

    /**
     * Follows the same pattern as questionDetail, but looks the item up by catalogContentId and
     * delivers a CourseContentBean.
     */
    @Override
    public void contentDetail(int catalogContentId) {
        HttpMethods.Companion.getInstance().contentDetail(catalogContentId,//获取内容详情
                new HttpObserver<>(false, getRootView(), new HttpListener<CourseContentBean>() {
                    @Override
                    public void onSuccess(CourseContentBean bean) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().contentDetailSuccess(bean);
                    }

                    @Override
                    public void dataError(int code, String msg) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().showErrorDialog(code, msg);
                    }

                    @Override
                    public void connectError(Throwable e) {
                    }
                }, getCompositeDisposable()));
    }
}
