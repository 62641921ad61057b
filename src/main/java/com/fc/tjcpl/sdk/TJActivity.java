/*
 * Shows one task's download state and turns each click into the action for that state. onCreate
 * builds the screen, takes the task's shared FileDownloader from DownloadManager2 and sets a
 * Handler as its listener. Each message's what becomes the stored status and sets the texts of the
 * status line and the button. onAction reads that status to start, pause, install or open. The
 * static activity field exposes the newest screen until it is destroyed.
 */
package com.fc.tjcpl.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fc.tjcpl.sdk.download.DownloadManager2;
import com.fc.tjcpl.sdk.download.FileDownloader;
import com.fc.tjcpl.sdk.utils.AppContextHolder;
import com.fc.tjcpl.sdk.utils.ResourceUtils;

/** The TJ download screen of one task: its state on a status line and one button that acts on it. */
public class TJActivity extends Activity {
    public static final String EXTRA_TASK_ID = "taskId";
    public static final String EXTRA_APP_NAME = "appName";
    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String EXTRA_APK_URL = "apkUrl";

    /**
     * Only the newest screen; onDestroy clears it just when it still points here, so a screen
     * closed after a newer one opened leaves the newer one in place.
     */
    private static TJActivity activity;
    private FileDownloader downloader;
    private String packageName;
    private TextView statusView;
    private TextView actionView;
    /**
     * Until the first message arrives, a click counts as state 1 and starts or queues the
     * download.
     */
    private int status = 1;

    @SuppressLint("HandlerLeak")
    private final Handler listener = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            status = msg.what;
            // Progress is arg1 out of arg2. The long product avoids int overflow, and an arg2 of 0
            // gives 0. Example: arg1 512 and arg2 2048 give 51200 / 2048 = 25.
            int percent = msg.arg2 > 0 ? (int) (msg.arg1 * 100L / msg.arg2) : 0;
            switch (msg.what) {
                case 1:
                    show("未下载", "下载");
                    break;
                case 2:
                    show("下载中 " + percent + "%", "暂停");
                    break;
                case 3:
                    show("下载完成", "安装");
                    break;
                case 4:
                    show("安装中", "安装");
                    break;
                case 5:
                    show("已安装", "打开");
                    break;
                case 6:
                    show("已暂停 " + percent + "%", "继续");
                    break;
                case 7:
                    show("等待下载", "等待中");
                    break;
                default:
                    break;
            }
        }
    };

    public static Activity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Must run before getDownloader below, since DownloadManager2 builds its database and its
        // downloaders from this holder's context.
        AppContextHolder.init(this);
        setContentView(ResourceUtils.getIdentifier(this, "layout", "tj_activity"));
        Intent intent = getIntent();
        packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        ((TextView) find("tj_app_name")).setText(intent.getStringExtra(EXTRA_APP_NAME));
        statusView = (TextView) find("tj_status");
        actionView = (TextView) find("tj_action");
        actionView.setOnClickListener(v -> onAction());
        downloader = DownloadManager2.getInstance().getDownloader(intent.getStringExtra(EXTRA_TASK_ID), packageName,
                intent.getStringExtra(EXTRA_APK_URL));
        // Set only after the views exist, because each message writes to statusView and
        // actionView.
        downloader.setListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        downloader.getStatus();
    }

    @Override
    protected void onDestroy() {
        // The downloader lives on in DownloadManager2's map after the screen goes, so its listener
        // is cleared here.
        downloader.setListener(null);
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    private void onAction() {
        // States 4 and 7, and any other value, do nothing on click.
        switch (status) {
            case 1:
            case 6:
                DownloadManager2.getInstance().start(downloader);
                break;
            case 2:
                downloader.pause(true);
                // Frees the single running slot for the oldest waiting task.
                DownloadManager2.getInstance().startNext();
                break;
            case 3:
                downloader.install();
                break;
            case 5:
                // Null when the package has no launch activity; the click then does nothing.
                Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
                if (launch != null) {
                    startActivity(launch);
                }
                break;
            default:
                break;
        }
    }

    private void show(String text, String action) {
        statusView.setText(text);
        actionView.setText(action);
    }

    private View find(String name) {
        return findViewById(ResourceUtils.getIdentifier(this, "id", name));
    }
}
