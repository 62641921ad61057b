package com.fc.tjcpl.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.FileProvider;

import com.fc.tjcpl.sdk.download.DownloadManager2;
import com.fc.tjcpl.sdk.download.FileDownloader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;

import standin.StandInServer;

/** What the TJ tests share: a fresh SDK state per test (as after a process start) and the stand-in server. */
public final class TjSupport {

    public static StandInServer freshStart() throws Exception {
        setStatic(DownloadManager2.class, "instance", null);
        setStatic(FileDownloader.class, "cachePath", "");
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        // FileProvider keeps the roots of the first test's folders; each test has new ones
        ((java.util.Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
        StandInServer server = StandInServer.start();
        server.clear();
        return server;
    }

    /** Simulates a process restart: the manager and its downloaders are built again from the database. */
    public static void restart() throws Exception {
        setStatic(DownloadManager2.class, "instance", null);
    }

    public static void useWifi() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The installer intent the SDK started, or null. */
    public static Intent installIntent() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) ? intent : null;
    }

    public static File servedFile(String name) {
        return new File(StandInServer.FILES, name);
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
