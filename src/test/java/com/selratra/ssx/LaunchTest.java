/*
 * Starts SplashActivity through the package's launch intent and checks what it passes to
 * MainActivity in the "extra" string. It then covers the main screen's privacy consent, the remote
 * config switches, the Discover tab and the Mine pages. openedMain checks that the launching
 * screen is finishing and returns the URL carried by the next started intent. main() stores
 * consent first so the dialog stays closed; privacyConsent starts without it.
 */
package com.selratra.ssx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.common.lib.activity.WebsiteActivity;
import com.common.lib.bean.BasicResponse;
import com.common.lib.bean.HomeConfigBean;
import com.common.lib.manager.DataManager;
import com.common.lib.utils.PrefUtil;
import com.selratra.ssx.activity.AboutUsActivity;
import com.selratra.ssx.activity.DiscoverDetailActivity;
import com.selratra.ssx.activity.MainActivity;
import com.selratra.ssx.activity.MyCollectActivity;
import com.selratra.ssx.activity.MyFanActivity;
import com.selratra.ssx.activity.MyFriendActivity;
import com.selratra.ssx.activity.MyNotificationActivity;
import com.selratra.ssx.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

/** The launch (splash, launch ad), the main screen's consent and remote switches, Discover and the Mine pages. */
public class LaunchTest extends AppTest {

    private static final String TEST_USER = "13900000000";

    private SplashActivity splash() {
        // The same intent the launcher would use, so the splash starts as it would on a real
        // launch.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(SplashActivity.class, launcher);
    }

    private SplashActivity splashWithAd() {
        SplashActivity splash = splash();
        // tvTime showing means the ad has loaded and its countdown runs.
        waitUntil(() -> splash.findViewById(R.id.tvTime).isShown());
        return splash;
    }

    private String openedMain(Activity from) {
        assertTrue(from.isFinishing());
        Intent intent = nextIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("extra");
    }

    private MainActivity main() {
        PrefUtil.putBoolean(RuntimeEnvironment.getApplication(), "is_show_privacy_dialog", true);
        return start(MainActivity.class, (Bundle) null);
    }

    private static View bottomTab(Activity main, int index) {
        return ((ViewGroup) main.findViewById(R.id.llBottom)).getChildAt(index);
    }

    private static String config(String name) {
        for (HomeConfigBean bean : DataManager.Companion.getInstance().getHomeConfigList()) {
            if (bean.getName().equals(name)) return bean.getValue();
        }
        return null;
    }

    @Test
    public void launchAdCountsDownSkipsAndOpensInApp() {
        SplashActivity splash = splashWithAd();
        assertTrue(config("launch_ad").contains("\"InApp\":\"true\""));
        assertEquals("Skip 3s", text(splash, R.id.tvTime));
        waitUntil(splash::isFinishing);
        // A countdown that runs out opens main with no URL.
        assertNull(openedMain(splash));

        SplashActivity skipped = splashWithAd();
        // Skipping has the same result, only sooner.
        click(skipped, R.id.tvTime);
        assertNull(openedMain(skipped));

        SplashActivity tapped = splashWithAd();
        click(tapped, R.id.iv);
        // Tapping the ad image passes the ad's page URL, on the stub server's port, to main.
        String url = openedMain(tapped);
        assertEquals("http://127.0.0.1:" + server.port() + "/pages/1.html", url);
        Bundle extras = new Bundle();
        extras.putString("extra", url);
        // Consent is stored so the dialog stays closed while main opens the URL in
        // WebsiteActivity.
        PrefUtil.putBoolean(tapped, "is_show_privacy_dialog", true);
        start(MainActivity.class, extras);
        assertEquals(url, next(WebsiteActivity.class).getIntent().getStringExtra("extra"));
    }

    @Test
    public void failedConfigCallMovesOnToMain() {
        BasicResponse<Object> serverError = new BasicResponse<>();
        serverError.setCode(500);
        serverError.setMsg("server error");
        // Two failure kinds: a response with code 500, and a ConnectException.
        for (Observable<?> answer : List.of(Observable.just(serverError), Observable.error(new ConnectException()))) {
            AtomicBoolean replaced = new AtomicBoolean();
            // compareAndSet succeeds only once, so only the first Observable assembled after this
            // is replaced by the canned answer; later ones pass through unchanged.
            RxJavaPlugins.setOnObservableAssembly(o -> replaced.compareAndSet(false, true) ? (Observable) answer : o);
            try {
                SplashActivity splash = splash();
                waitUntil(splash::isFinishing);
            } finally {
                // reset in finally keeps the hook from reaching later tests even when the wait
                // fails.
                RxJavaPlugins.reset();
            }
            // Confirms that an Observable was actually built and replaced, so the fallback to main
            // was really tested.
            assertTrue(replaced.get());
            assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
        }
    }

    @Test
    public void privacyConsent() {
        MainActivity refused = start(MainActivity.class, (Bundle) null);
        // btn1 refuses: the screen finishes and consent stays unset.
        dialogView(refused).findViewById(R.id.btn1).performClick();
        idle();
        assertTrue(refused.isFinishing());
        assertFalse(PrefUtil.getBoolean(refused, "is_show_privacy_dialog", false));

        MainActivity agreed = start(MainActivity.class, (Bundle) null);
        TextView text = dialogView(agreed).findViewById(R.id.tv2);
        // The consent text holds two links, each opening its own page.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        assertEquals("http://docs.example/pages/user1.html", nextIntent().getStringExtra("extra"));
        links[1].onClick(text);
        assertEquals("http://docs.example/pages/user2.html", nextIntent().getStringExtra("extra"));
        // btn2 agrees: the dialog goes, consent is stored, and a later main screen shows no
        // dialog.
        dialogView(agreed).findViewById(R.id.btn2).performClick();
        idle();
        assertFalse(agreed.isFinishing());
        assertTrue(PrefUtil.getBoolean(agreed, "is_show_privacy_dialog", false));
        assertNull(agreed.getSupportFragmentManager().findFragmentByTag("MyDialogFragment"));
        assertNull(start(MainActivity.class, (Bundle) null).getSupportFragmentManager().findFragmentByTag("MyDialogFragment"));
    }

    private static View dialogView(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("MyDialogFragment").requireView();
    }

    @Test
    public void changedConfigShowsOnResume() {
        HomeConfigBean discover = new HomeConfigBean();
        discover.setName("IS_SHOW_DISCOVER");
        discover.setValue("true");
        // The saved config says Discover is shown; after resume the fetched config replaces it and
        // hides tab 3.
        DataManager.Companion.getInstance().saveHomeConfigList(new ArrayList<>(List.of(discover)));
        MainActivity main = main();
        waitUntil(() -> bottomTab(main, 3).getVisibility() == View.GONE);
        assertEquals("false", config("IS_SHOW_DISCOVER"));
    }

    @Test
    public void discoverTabForTestUser() {
        // The Discover tab is shown for this user.
        login(TEST_USER);
        MainActivity main = main();
        settle();
        assertTrue(bottomTab(main, 3).isShown());
        assertTrue(bottomTab(main, 3).performClick());
        idle();
        View discover = shownFragment(main).requireView();
        RecyclerView tabs = discover.findViewById(R.id.horRecyclerView);
        assertEquals(4, tabs.getAdapter().getItemCount());
        assertTrue(screenText(tabs).startsWith("News\nTips\nEvents\nStories"));
        // Choosing the third category swaps in its image, which opens the detail screen.
        assertTrue(tabs.findViewHolderForAdapterPosition(2).itemView.performClick());
        ImageView image = discover.findViewById(R.id.iv);
        assertEquals(R.drawable.app_discover_2, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(image.performClick());
        assertEquals("Detail", text(next(DiscoverDetailActivity.class), R.id.tvTitle));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void minePagesAndAboutUs() {
        login(TEST_USER);
        MainActivity main = main();
        settle();
        assertTrue(bottomTab(main, 4).performClick());
        idle();
        View mine = shownFragment(main).requireView();
        assertTrue(mine.findViewById(R.id.cardView).isShown());
        // Each entry holds a view id, the screen it opens and that screen's title.
        Object[][] pages = {{R.id.ivNotification, MyNotificationActivity.class, "My notifications"},
                {R.id.tvMyFriend, MyFriendActivity.class, "My friends"}, {R.id.llFan, MyFanActivity.class, "My fans"},
                {R.id.llCollect, MyCollectActivity.class, "My favourites"}};
        for (Object[] page : pages) {
            assertTrue(mine.findViewById((int) page[0]).performClick());
            assertEquals(page[2], text(next((Class<Activity>) page[1]), R.id.tvTitle));
        }
        assertTrue(mine.findViewById(R.id.tvAboutUs).performClick());
        click(next(AboutUsActivity.class), R.id.tvUserProto);
        WebsiteActivity web = next(WebsiteActivity.class);
        // The About Us agreement link opens this URL with the title shown in WebsiteActivity.
        assertEquals("http://portal.example/app/user.html", web.getIntent().getStringExtra("extra"));
        assertEquals("User agreement", text(web, R.id.lib_title));
    }

    private static Fragment shownFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The main screen's tab fragments sit in R.id.fl; the shown one is the one not hidden.
            if (f.getId() == R.id.fl && !f.isHidden()) return f;
        }
        throw new AssertionError("no tab shown");
    }
}
