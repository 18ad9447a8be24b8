package com.selratra.ssx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.lib.bean.BasicResponse;
import com.common.lib.bean.UserBean;
import com.common.lib.manager.DataManager;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.server.BackendServer;

/**
 * Base of the app's tests: the backend stand-in on a free port of 127.0.0.1 with ssx.server pointing at it,
 * screens started as the app starts them, and the main looper run until a result shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static BackendServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("ssx.server", "http://127.0.0.1:" + server.port() + "/");
        }
        DataManager.Companion.getInstance().logout();
    }

    @After
    public void closeScreens() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
        idle();
    }

    /** Starts a screen with the given extras, as openActivity(Class, Bundle) does. */
    protected <T extends Activity> T start(Class<T> cls, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extras != null) intent.putExtras(extras);
        return start(cls, intent);
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** Starts the screen the app asked for last, asserting its class. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Class<T> cls) {
        Intent intent = nextIntent();
        assertTrue("no screen was opened", intent != null);
        assertTrue("opened " + intent.getComponent(), intent.getComponent().getClassName().equals(cls.getName()));
        return start(cls, intent);
    }

    protected Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, with time going on, until the condition holds (10 s at most). */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets running requests come back: waits until the server has been quiet for a moment. */
    protected static void settle() {
        long until = System.currentTimeMillis() + 400;
        waitUntil(() -> System.currentTimeMillis() > until);
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every text on the screen, in order. */
    protected static String screenText(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) sb.append(screenText(group.getChildAt(i)));
        }
        return sb.toString();
    }

    protected static String screenText(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    protected static HttpMethods http() {
        return HttpMethods.Companion.getInstance();
    }

    /** Runs one of the app's own calls and waits for its data. */
    @SuppressWarnings("unchecked")
    protected static <T> T call(Consumer<HttpObserver<BasicResponse<T>, T>> request) {
        AtomicReference<Object[]> result = new AtomicReference<>();
        request.accept(new HttpObserver<>(false, null, new Listener<T>() {
            @Override
            public void onSuccess(T bean) {
                result.set(new Object[]{bean});
            }
        }, null));
        waitUntil(() -> result.get() != null);
        return (T) result.get()[0];
    }

    /** Logs in through the app's own phone login calls and stores the user, as LoginPresenter does. */
    protected static UserBean login(String phone) {
        call(o -> http().sendValidCode(phone, o));
        UserBean user = AppTest.<UserBean>call(o -> http().loginByMobile(phone, server.lastCode(phone), o));
        DataManager.Companion.getInstance().saveMyInfo(user);
        return user;
    }

    /** A listener that fails the test on any error. */
    protected abstract static class Listener<T> implements HttpListener<T> {
        @Override
        public void connectError(Throwable e) {
            throw new AssertionError(e);
        }

        @Override
        public void dataError(int code, String msg) {
            throw new AssertionError(code + " " + msg);
        }
    }
}
