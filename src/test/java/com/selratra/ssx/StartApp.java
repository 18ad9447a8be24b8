package com.selratra.ssx;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, with Robolectric in Android's part (run: mvn -B test -Dtest=StartApp): the backend stand-in
 * on 127.0.0.1, the launcher activity started through the launcher intent, the main looper run until the
 * splash screen has moved on; prints the activity that shows and the texts on its screen.
 */
public class StartApp extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = start((Class<Activity>) Class.forName(launcher.getComponent().getClassName()), launcher);
        waitUntil(splash::isFinishing);
        Intent intent = nextIntent();
        Activity shown = start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        settle();
        System.out.println("Showing: " + shown.getClass().getName());
        System.out.println(screenText(shown));
        assertTrue(shown.getClass() != splash.getClass());
    }
}
