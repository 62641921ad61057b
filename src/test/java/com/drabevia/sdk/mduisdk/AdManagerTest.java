/*
 * Checks AdManager against a StandInServer reset before each test: init keeps the app id, user id
 * and key, saves the server's config into shared preferences and posts to /mdui/init, and
 * onAppExit stops MonitorService.
 */
package com.drabevia.sdk.mduisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // freshStart nulls the AdManager singleton, so getInstance in each test builds a new
        // manager rather than reusing one from an earlier test.
        server = MdUiSupport.freshStart();
    }

    @Test
    public void initKeepsTheParamsAndTheServersConfig() {
        Activity host = MdUiSupport.registered();
        AdManager manager = AdManager.getInstance(host);
        assertEquals("app1", manager.getParam(Constants.APP_ID));
        // registered() builds the user id as "u" plus System.nanoTime(), so only its prefix is
        // fixed.
        assertTrue(manager.getParam(Constants.CUID).startsWith("u"));
        assertEquals("key1", manager.getParam(Constants.CHANNEL_ID));
        assertEquals(1, manager.getTagShow());
        assertEquals(1, manager.getAppAsoDisplayType());
        SharedPreferences prefs = host.getSharedPreferences(Constants.PREFS_NAME, 0);
        assertEquals("#2d8cf0", prefs.getString(ConfigKeys.THEME_COLOR, ""));
        assertEquals("赚钱任务", prefs.getString("metec_task_title", ""));
        assertEquals("微信赚钱", prefs.getString("metec_wechat_title", ""));
        // The init body lists appid before cuid, and the cuid varies per run, so only the prefix
        // is matched.
        assertTrue(server.received("/mdui/init").get(0).body.startsWith("appid=app1&cuid=u"));
    }

    @Test
    public void appExitStopsTheMonitorService() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is started first, as while the app runs, so the stopped-service record read
        // below belongs to it.
        app.startService(new Intent(app, MonitorService.class));
        AdManager.getInstance(app).onAppExit();
        assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
