package com.fc.tjcpl.sdk.download;

import android.os.Handler;
import android.os.Looper;

import com.fc.tjcpl.sdk.utils.AppContextHolder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Keeps one FileDownloader per task and lets one download run at a time; the others wait in order. */
public final class DownloadManager2 {
    private static final int MAX_RUNNING = 1;
    private static DownloadManager2 instance;

    /** Merges the finished segments, one task at a time. */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    final SegmentDb segmentDb;
    private final Map<String, FileDownloader> downloaders = new LinkedHashMap<>();
    private final Map<String, String> apkPaths = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadManager2() {
        segmentDb = new SegmentDb(AppContextHolder.getContext());
    }

    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
        }
        return instance;
    }

    /** The task's downloader, created on the first call; call it on the main thread (its Handler binds there). */
    public synchronized FileDownloader getDownloader(String taskId, String packageName, String url) {
        FileDownloader downloader = downloaders.get(taskId);
        if (downloader == null) {
            downloader = new FileDownloader(taskId, packageName, url, AppContextHolder.getContext());
            downloaders.put(taskId, downloader);
        }
        return downloader;
    }

    /** Starts the download now, or queues it while another one runs. */
    public synchronized void start(FileDownloader downloader) {
        if (runningCount() < MAX_RUNNING) {
            downloader.start();
        } else {
            downloader.setWaiting();
        }
    }

    /** Starts the oldest waiting download once a slot is free (on the main thread, as start may ask the user). */
    public void startNext() {
        mainHandler.post(() -> {
            synchronized (DownloadManager2.this) {
                if (runningCount() >= MAX_RUNNING) {
                    return;
                }
                for (FileDownloader downloader : downloaders.values()) {
                    if (downloader.state == 4) {
                        downloader.start();
                        return;
                    }
                }
            }
        });
    }

    public synchronized void pauseAll() {
        for (FileDownloader downloader : downloaders.values()) {
            if (downloader.state == 2 || downloader.state == 4) {
                downloader.pause(true);
            }
        }
    }

    /** The free bytes of the cache folder, or 0 when the rest of the task's file does not fit. */
    public synchronized long checkStorage(String taskId) {
        FileDownloader downloader = downloaders.get(taskId);
        if (downloader == null) {
            return 0L;
        }
        long available = downloader.getAvailableStorage();
        return available > downloader.fileSize - downloader.getCachedSize() ? available : 0L;
    }

    public synchronized void registerApkPath(String downloadKey, String apkFilePath) {
        apkPaths.put(downloadKey, apkFilePath);
    }

    private int runningCount() {
        int running = 0;
        for (FileDownloader downloader : downloaders.values()) {
            if (downloader.isDownloading()) {
                running++;
            }
        }
        return running;
    }
}
