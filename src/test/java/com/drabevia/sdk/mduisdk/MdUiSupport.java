package com.drabevia.sdk.mduisdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drabevia.sdk.mduisdk.model.AdData2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import testsupport.Await;

/** What the mduisdk tests share: a fresh SDK (as after a process start), a new user and the stand-in server. */
public final class MdUiSupport {

    public static StandInServer freshStart() throws Exception {
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PendingTaskHolder.set(null);
        // FileProvider keeps the roots of the first test's folders; each test has new ones
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // as on a device, the public Downloads folder lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        StandInServer server = StandInServer.start();
        server.clear();
        return server;
    }

    /** The host activity after MDUIModule.registerApp for a new user, with the server's config in. */
    static Activity registered() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.getInstance(host).init(host, "app1", "u" + System.nanoTime(), "key1");
        Await.until("the config", () -> AdManager.getInstance(host).getAsoShow() == 1);
        return host;
    }

    /** The screen that an activity started, created and resumed as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static List<AdData2> marketTasks(Activity host) {
        List<AdData2> tasks = new ArrayList<>();
        AdManager.getInstance(host).requestAppMarketList(host, new ListCallback() {
            @Override
            public void onSuccess(List<AdData2> list) {
                tasks.addAll(list);
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        Await.until("the market tasks", () -> !tasks.isEmpty());
        return tasks;
    }

    /** Taps row i of a list as the user would. */
    static void clickRow(DailySignAdapter adapter, int i) {
        DailySignAdapter.Holder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, i);
        holder.itemView.performClick();
    }

    @SuppressWarnings("unchecked")
    static List<AdData2> items(DailySignAdapter adapter) throws Exception {
        Field data = DailySignAdapter.class.getDeclaredField("data");
        data.setAccessible(true);
        return (List<AdData2>) data.get(adapter);
    }

    /** Installs an app with a launcher screen. */
    static void install(String packageName) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The message of the latest dialog once it shows. */
    static String dialogMessage() {
        Await.until("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.mdui_message)).getText().toString();
    }
}
