package com.drabevia.sdk.mdsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Looper;

import com.drabevia.sdk.mdsdk.common.AdData;
import com.drabevia.sdk.mdsdk.common.RuntimeState;
import com.drabevia.sdk.mdsdk.utils.Prefs;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.MdRoutes;
import standin.StandInServer;
import testsupport.Await;

/** What the mdsdk tests share: a fresh SDK (as after a process start), the device's apps, usage events and list answers. */
public final class MdSupport {

    public static StandInServer freshStart() throws Exception {
        // The singleton lives in a private static field, so it is reached by reflection and
        // cleared. The next getInstance then builds a new manager, as after a process start.
        Field field = AdManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        if (field.get(null) != null) {
            try {
                ((AdManager) field.get(null)).onAppExit();
            } catch (IllegalArgumentException e) {
                // the receiver went with the last test's application
            }
        }
        field.set(null, null);
        // Static runtime state survives between tests in one JVM, so it is reset here by hand.
        RuntimeState.setCurrent(new DownloadInfo());
        RuntimeState.topPackage = "";
        RuntimeState.topActivity = "";
        install("com.android.providers.downloads"); // as on a device
        StandInServer server = StandInServer.start();
        // Drops the requests recorded so far, so calls() and signs() see only the current test's
        // traffic.
        server.clear();
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** MDModule.registerApp: init, then waits for the server's token. */
    public static AdManager register(Activity host, String appId) {
        AdManager manager = AdManager.getInstance(host);
        manager.init(host, appId, "user-" + appId, "key-" + appId);
        // The token is written to Prefs when the init answer arrives on another thread, so this
        // polls until it is non-empty.
        Await.until("the token", () -> !token().isEmpty());
        return manager;
    }

    public static String token() {
        // Gives the empty string while no token has been stored.
        return Prefs.getString(app(), AdKeys.configPrefKey, "token", "");
    }

    /** Installs an app with a launcher activity. */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.installPackage(info);
        // The launcher MAIN activity lets the SDK resolve a launch intent for the package; its
        // name also matches the class used in front().
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The usage event of an app's activity coming to the front at the given time. */
    public static void front(String packageName, long time) {
        // A MOVE_TO_FOREGROUND event for packageName.MainActivity, the same activity that install
        // registers.
        shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName).setClass(packageName + ".MainActivity")
                        .setTimeStamp(time).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    public static void idleFor(long millis) {
        // Advances the paused main looper's clock and runs every task due by then; 0 runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The requests to one api of the mdsdk routes, e.g. "ads/monitor". */
    public static List<StandInServer.Request> calls(StandInServer server, String api) {
        List<StandInServer.Request> found = new ArrayList<>();
        for (StandInServer.Request request : server.received("/md/")) {
            // All mdsdk calls go to /md/, and the api is named in the s parameter as "/api/" plus
            // the api.
            if (("/api/" + api).equals(request.param("s"))) {
                found.add(request);
            }
        }
        return found;
    }

    /** Fields of the reports to one api (values of the names, joined by spaces), sorted. */
    public static List<String> signs(StandInServer server, String api, String names) {
        List<String> found = new ArrayList<>();
        for (StandInServer.Request report : calls(server, api)) {
            StringBuilder values = new StringBuilder();
            for (String name : names.split(" ")) {
                // Values come from MdRoutes.sign, so a missing field is appended as "null".
                values.append(values.length() == 0 ? "" : " ").append(MdRoutes.sign(report).get(name));
            }
            found.add(values.toString());
        }
        // Sorted, because reports are sent from separate threads in no fixed order.
        Collections.sort(found);
        return found;
    }

    /** A list call's answer: the task ids, "empty" or "failure". */
    public static final class ListAnswer implements GetAdListListener {
        /**
         * Volatile, because the SDK may call back on another thread while await polls.
         */
        public volatile String answer;
        public volatile List<AdData> list;

        @Override
        public void onLoadAdSuccess(List<AdData> list) {
            StringBuilder ids = new StringBuilder();
            for (AdData adData : list) {
                ids.append(ids.length() == 0 ? "" : ",").append(adData.getId());
            }
            // The list is set before answer, so once await sees an answer the list is visible too.
            // An empty success list makes answer the empty string.
            this.list = list;
            answer = ids.toString();
        }

        @Override
        public void onLoadAdFailure() {
            answer = "failure";
        }

        @Override
        public void onAdEmpty() {
            answer = "empty";
        }

        public ListAnswer await() {
            // Waits until any of the three callbacks has run.
            Await.until("the list", () -> answer != null);
            return this;
        }
    }

    /** The market list (AdManager keeps it). */
    public static List<AdData> marketTasks(AdManager manager, Activity host) {
        ListAnswer answer = new ListAnswer();
        // Fetches the market list through the manager, which keeps it for later lookups by id.
        manager.getMarketTaskList(host, answer);
        return answer.await().list;
    }

    /** The download manager as on a device: ids from 1 (Robolectric's start at 0) and sizes read by getInt too. */
    @Implements(DownloadManager.class)
    public static class DeviceDownloads extends ShadowDownloadManager {
        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            long id = super.enqueue(request);
            // Robolectric's ids start at 0, so a first id of 0 is thrown away by enqueueing again,
            // and the ids handed out start at 1.
            return id == 0 ? super.enqueue(request) : id;
        }

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    // Every column except the status is read through getLong and narrowed, so
                    // sizes read with getInt carry the values set on the shadow request.
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
                }
            };
        }
    }

    /** A listener (downloads, rewards) that records each call as "method arg arg". */
    @SuppressWarnings("unchecked")
    public static <T> T recorder(Class<T> type, List<String> calls) {
        // A dynamic proxy on the listener interface records each call as its method name and
        // arguments, joined by spaces.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            StringBuilder call = new StringBuilder(method.getName());
            // Methods without arguments get null for args, so an empty array is used instead.
            for (Object arg : args == null ? new Object[0] : args) {
                call.append(' ').append(arg);
            }
            calls.add(call.toString());
            // Returns null, which fits the void listener methods it stands in for.
            return null;
        });
    }
}
