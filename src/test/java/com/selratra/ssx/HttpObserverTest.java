/*
 * Runs HttpObserver directly with a Recorder that acts as both listener and view, so the order of
 * progress-dialog and result callbacks can be read as one string. It covers three outcomes: a
 * successful answer, a server error code, and a transport exception. The second test checks which
 * DataManager data logout keeps, and that a user-only call fails once logged out.
 */
package com.selratra.ssx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.common.lib.bean.BasicResponse;
import com.common.lib.bean.CollegeBean;
import com.common.lib.bean.HomeConfigBean;
import com.common.lib.bean.MyCourseBean;
import com.common.lib.manager.DataManager;
import com.common.lib.mvp.IView;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;

import org.junit.Test;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.core.Observable;

/** How answers reach the listeners, and what DataManager keeps. */
public class HttpObserverTest extends AppTest {

    /** Records the callbacks a listener and its view get, in order. */
    private static class Recorder<T> implements HttpListener<T>, IView {
        /**
         * Callback names, in order, each followed by a space.
         */
        final StringBuilder calls = new StringBuilder();
        /**
         * The last payload: the data, the error message or the throwable.
         */
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onSuccess(T data) {
            calls.append("success ");
            result.set(data);
        }

        @Override
        public void dataError(int code, String msg) {
            calls.append("error ").append(code).append(' ');
            result.set(msg);
        }

        @Override
        public void connectError(Throwable e) {
            calls.append("connect ");
            result.set(e);
        }

        @Override
        public void showProgressDialog() {
            calls.append("show ");
        }

        @Override
        public void dismissProgressDialog() {
            calls.append("dismiss ");
        }

        @Override
        public void showErrorDialog(int errorCode, String msg) {
            calls.append("dialog ");
        }
    }

    @Test
    public void successServerErrorAndNetworkError() {
        Recorder<ArrayList<HomeConfigBean>> configs = new Recorder<>();
        // This constructor form shows progress, so "show" comes first and "dismiss" last.
        HttpMethods.Companion.getInstance().homeConfigs(new HttpObserver<>(configs, configs, null));
        waitUntil(() -> configs.calls.toString().endsWith("dismiss "));
        assertEquals("show success dismiss ", configs.calls.toString());
        assertEquals("launch_ad", ((List<HomeConfigBean>) configs.result.get()).get(0).getName());

        Recorder<Object> like = new Recorder<>();
        int likes = server.videos.get(1).thumbup;
        // thumbUp without a login is answered 401 through dataError, and the server count stays
        // unchanged.
        HttpMethods.Companion.getInstance().thumbUp(1, 1, new HttpObserver<>(like, like, null));
        waitUntil(() -> like.calls.toString().endsWith("dismiss "));
        assertEquals("show error 401 dismiss ", like.calls.toString());
        assertEquals(likes, server.videos.get(1).thumbup);

        Recorder<Object> offline = new Recorder<>();
        ConnectException refused = new ConnectException("Connection refused");
        // Observable.error delivers at once on subscribe, so no wait is needed; dismiss is called
        // before connectError.
        Observable.<BasicResponse<Object>>error(refused).subscribe(new HttpObserver<>(offline, offline, null));
        assertEquals("show dismiss connect ", offline.calls.toString());
        assertEquals(refused, offline.result.get());
    }

    @Test
    public void dataManagerKeepsListsAndIdsThroughLogout() {
        DataManager data = DataManager.Companion.getInstance();
        login("13700000201");
        assertEquals("13700000201", data.getMyInfo().getTelephone());
        Recorder<ArrayList<MyCourseBean>> mine = new Recorder<>();
        // The leading false turns off the progress dialog, so only "success " is recorded.
        HttpMethods.Companion.getInstance().getMyCourseList(new HttpObserver<>(false, mine, mine, null));
        waitUntil(() -> mine.result.get() != null);
        assertEquals("success ", mine.calls.toString());

        CollegeBean college = new CollegeBean();
        college.setCollegeName("Finance");
        data.saveCollegeList(new ArrayList<>(List.of(college)));
        HomeConfigBean config = new HomeConfigBean();
        config.setName("IS_SHOW_DISCOVER");
        config.setValue("true");
        data.saveHomeConfigList(new ArrayList<>(List.of(config)));
        data.saveCurrentStudyCourseId(10);
        data.saveCurrentQuestionBankCourseId(11);
        // The lists and both ids are saved just before logout to see which survive it.
        data.logout();

        // Logout clears the user info but keeps the college list, the configs and both course ids.
        assertNull(data.getMyInfo());
        assertEquals("Finance", data.getCollegeList().get(0).getCollegeName());
        assertEquals("true", data.getHomeConfigList().get(0).getValue());
        assertEquals(10, data.getCurrentStudyCourseId());
        assertEquals(11, data.getCurrentQuestionBankCourseId());
        Recorder<ArrayList<MyCourseBean>> loggedOut = new Recorder<>();
        HttpMethods.Companion.getInstance().getMyCourseList(new HttpObserver<>(false, loggedOut, loggedOut, null));
        waitUntil(() -> loggedOut.result.get() != null);
        // Once logged out, the my-course call is answered 401.
        assertEquals("error 401 ", loggedOut.calls.toString());
    }
}
