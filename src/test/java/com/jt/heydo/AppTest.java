package com.jt.heydo;

import android.content.Context;
import android.os.SystemClock;

import com.jt.heydo.core.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/**
 * Base of the tests: the app's server in its seed state, the IM replacement empty, and a driver
 * that runs the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected AppServer server;
    protected AppDriver driver;

    @Before
    public void startServer() {
        // The app's clock (Robolectric's, see robolectric.properties) starts at today's date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        server = AppServer.start();
        server.reset();
        com.tencent.TIMManager.reset();
        driver = new AppDriver();
    }

    @After
    public void closeApp() {
        driver.finishAll();
    }

    /** Starts the app as it starts after an earlier login of this user on this device. */
    protected void startLoggedIn(String uid) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("local_data", Context.MODE_PRIVATE).edit().putString("userphone", uid).commit();
        synchronized (server) {
            server.sessions.put(Util.getGuid(), uid);
        }
        driver.launch();
        driver.until("main screen", () -> driver.current() instanceof com.jt.heydo.main.FcMainActivity);
    }
}
