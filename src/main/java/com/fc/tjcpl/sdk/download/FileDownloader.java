/*
 * Downloads a remote APK into one or two byte-range segment files, tracks progress, joins the
 * segments into a single APK and opens the system installer. start() may first ask the user about
 * mobile data, then calls startDownload(), which runs MainTask on its own thread. MainTask reads
 * the remote size, reuses or rebuilds the segment list that DownloadManager2's segment store keeps
 * for the URL, and starts one SegmentTask thread per segment. Each SegmentTask posts to
 * stateHandler: 2 for bytes read, 3 for a finished segment and 9 for an error. The handler adds up
 * downloadedSize, runs MergeTask on 3 and schedules RetryTask on 9; MergeTask joins the files and
 * calls install(). Progress reaches the UI as integer codes sent through listenerHandler and
 * secondaryHandler.
 */
package com.fc.tjcpl.sdk.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.TextView;

import com.fc.tjcpl.sdk.TJActivity;
import com.fc.tjcpl.sdk.stats.StatsReporter;
import com.fc.tjcpl.sdk.utils.AppContextHolder;
import com.fc.tjcpl.sdk.utils.FileNameUtils;
import com.fc.tjcpl.sdk.utils.Logger;
import com.fc.tjcpl.sdk.utils.NetworkUtils;
import com.fc.tjcpl.sdk.utils.ResourceUtils;
import com.fc.tjcpl.sdk.utils.StorageUtils;
import com.fc.tjcpl.sdk.utils.TJLibFileProvider;
import com.fc.tjcpl.sdk.utils.TaskUtils;
import com.fc.tjcpl.sdk.utils.ToastUtils;
import com.fc.tjcpl.sdk.view.ConfirmDialog;
import com.fc.tjcpl.sdk.view.DialogListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public final class FileDownloader {
    /**
     * Receives messages from the worker threads and from install(). It is built with new Handler()
     * and no Looper argument, so it is bound to the Looper of the thread that runs the
     * constructor, and every handleMessage branch runs on that thread.
     */
    @SuppressLint({"HandlerLeak"})
    private Handler stateHandler;
    private Context context;
    private boolean isInitialized;
    /**
     * Static, so every downloader in the process shares it. getCachePath fills it on first use,
     * and getAvailableStorage reads it directly.
     */
    private static String cachePath = "";
    /**
     * Subdirectory of cachePath that holds the segment files. The trailing slash matters: MainTask
     * builds segment paths as taskDirPath + finalFileName with no separator in between.
     */
    private static String cacheDirName = "cache/";
    /**
     * Sanitized last path component of the URL. renameTempFiles uses it to move files saved under
     * this name to finalFileName.
     */
    private String tempFileName;
    private String finalFileName;
    private String tempFilePath;
    String taskId;
    String url;
    private String redirectUrl;
    public final char stopCode;
    int maxThreads;
    private String downloadKey;
    private String taskDirPath;
    String apkFilePath;
    /**
     * Total remote size in bytes; 0 means unknown. The constructor sets it from the largest stored
     * segment end, and MainTask replaces it with the size the server reports.
     */
    long fileSize;
    /**
     * Sum of bytes written by all segments. Worker progress is added to it on the handler thread,
     * and MainTask recomputes it from the segment list.
     */
    private long downloadedSize;
    /**
     * Codes set in this class: 1 idle, 2 downloading (see isDownloading), 3 paused, which makes
     * worker loops stop, 4 waiting, 5 merged.
     */
    public int state;
    private Thread mainThread;
    /**
     * One slot per segment, indexed by segment id minus 1. MainTask creates at most two segments,
     * so ids 1 and 2 map to slots 0 and 1.
     */
    private Thread[] segmentThreads;
    /**
     * Counts error messages (what 9). After more than five it is reset, and the download is either
     * paused or all downloads are paused.
     */
    private int errorCount;
    private Handler secondaryHandler;
    private Handler listenerHandler;
    /**
     * Segments for this URL. MainTask, RetryTask, MergeTask and the SegmentTask threads all read
     * it, and SegmentTask writes progress back into it.
     */
    private List<DownloadSegment> segments;
    /**
     * When true, reportStatus sends nothing, and startDownload and install dispatch code 12
     * instead of installing.
     */
    private boolean isStopped;
    private boolean hasError;
    /**
     * Keeps install() from running twice at once. Messages 11 and 13 clear it.
     */
    private boolean isInstalling;
    /**
     * Set when the user accepts mobile data or when the network is not mobile. While it is false,
     * a SegmentTask that finds a mobile network pauses all downloads.
     */
    private boolean mobileAllowed;
    /**
     * Built once per downloader and set on every HTTPS segment connection, together with the
     * default hostname verifier captured below.
     */
    private SSLSocketFactory sslSocketFactory;
    private final HostnameVerifier hostnameVerifier;

    public FileDownloader(String taskId, String downloadKey, String url, Context context) {
        this.stopCode = 8;
        this.fileSize = 0L;
        this.downloadedSize = 0L;
        this.state = 0;
        this.errorCount = 0;
        this.isStopped = false;
        this.mobileAllowed = false;
        this.isInitialized = false;
        this.hasError = false;
        this.isInstalling = false;
        this.hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        this.stateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                case 2:
                    // arg2 is the byte count of one SegmentTask read. For example, a full
                    // 4098-byte read adds 4098 to the total.
                    FileDownloader.this.downloadedSize += msg.arg2;
                    // While paused, bytes are still counted, but no progress is dispatched.
                    if (3 != FileDownloader.this.state) {
                        // A total larger than the known size means the progress no longer matches
                        // the file. Segments are wiped, the count is reset and MainTask starts
                        // again from zero.
                        if (FileDownloader.this.fileSize > 0L && FileDownloader.this.downloadedSize > FileDownloader.this.fileSize) {
                            Logger.debug("DownloaderFile", "下载进度错误：_downSize==" + FileDownloader.this.downloadedSize + "   _fileSize==" + FileDownloader.this.fileSize);
                            FileDownloader.this.cleanup();
                            ToastUtils.getInstance().show("下载错误，正在重新下载...");
                            FileDownloader.this.downloadedSize = 0L;
                            FileDownloader.this.dispatchState(2, FileDownloader.this.downloadedSize, FileDownloader.this.fileSize);
                            FileDownloader.this.mainThread = new Thread(FileDownloader.this.new MainTask());
                            FileDownloader.this.mainThread.start();
                        } else {
                            FileDownloader.this.dispatchState(2, FileDownloader.this.downloadedSize, FileDownloader.this.fileSize);
                        }
                    }
                    break;
                case 3:
                    // Each finished segment posts 3, so with two segments this can run twice.
                    // MergeTask joins the files only when every segment checks as complete, so the
                    // first run does nothing.
                    DownloadManager2.getInstance().executor.execute(FileDownloader.this.new MergeTask());
                    break;
                case 4:
                    // Posted by install() itself, so the installing state reaches listeners from
                    // the handler thread.
                    FileDownloader.this.isInstalling = true;
                    FileDownloader.this.dispatchState(4, FileDownloader.this.downloadedSize, FileDownloader.this.fileSize);
                    break;
                case 5:
                case 6:
                case 7:
                case 12:
                default:
                    break;
                case 9:
                    // Errors are counted even while paused, but no retry is scheduled for a paused
                    // task.
                    ++FileDownloader.this.errorCount;
                    if (3 == FileDownloader.this.state) {
                        return;
                    }

                    // For example, the sixth error resets the counter. If the network is up, only
                    // this task is paused (with notification) and the manager moves on to the next
                    // task; with no network, every task is paused.
                    if (FileDownloader.this.errorCount > 5) {
                        FileDownloader.this.errorCount = 0;
                        if (NetworkUtils.isNetworkAvailable(FileDownloader.this.context)) {
                            FileDownloader.this.pause(true);
                            DownloadManager2.getInstance().startNext();
                            return;
                        }

                        DownloadManager2.getInstance().pauseAll();
                        return;
                    }

                    Logger.info("DownloaderFile", "网络错误：延时   5 s 重新启动下载线程+thread" + msg.arg1);
                    // arg1 is the failing segment id, or 0 when MainTask failed. RetryTask uses it
                    // to pick what to restart.
                    FileDownloader.this.stateHandler.postDelayed(FileDownloader.this.new RetryTask(msg.arg1), 5000L);
                    break;
                case 10:
                    // Posted by MainTask when storage is short. A partial download becomes paused
                    // (state 3, code 6); one with no bytes goes back to idle (state 1, code 1).
                    if (FileDownloader.this.downloadedSize > 0L) {
                        FileDownloader.this.state = 3;
                        FileDownloader.this.dispatchState(6, FileDownloader.this.downloadedSize, FileDownloader.this.fileSize);
                    } else {
                        FileDownloader.this.state = 1;
                        FileDownloader.this.dispatchState(1, FileDownloader.this.downloadedSize, FileDownloader.this.fileSize);
                    }

                    DownloadManager2.getInstance().startNext();
                    ToastUtils.getInstance().show("存储空间不足");
                    break;
                case 11:
                    // Posted after the installer intent is started, so a later install() call can
                    // run again.
                    FileDownloader.this.isInstalling = false;
                    break;
                case 13:
                    // The APK or a segment file failed validation. Progress is reset, segment data
                    // is removed and the download restarts from scratch.
                    FileDownloader.this.downloadedSize = 0L;
                    FileDownloader.this.isInstalling = false;
                    ToastUtils.getInstance().show("安装包已损坏，正在重新下载...");
                    FileDownloader.this.cleanup();
                    FileDownloader.this.dispatchState(2, FileDownloader.this.downloadedSize, FileDownloader.this.fileSize);
                    FileDownloader.this.mainThread = new Thread(FileDownloader.this.new MainTask());
                    FileDownloader.this.mainThread.start();
                }

            }
        };
        // Starts in the idle state before any of the file paths are worked out.
        this.setState(1);
        this.maxThreads = 5;
        this.context = context;
        this.downloadKey = downloadKey;
        this.url = url;
        String apkPath;
        if(TextUtils.isEmpty(url)) {
            apkPath = "";
        } else {
            // Takes everything after the last slash, query string included. For example,
            // ".../b.apk?x=1" gives "b.apk?x=1"; sanitizing removes "?" to give "b.apkx=1", and
            // the suffix rule makes it "b.apkx=1.apk".
            this.tempFileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            this.tempFileName = sanitizeFileName(this.tempFileName);
            // Name of the joined APK, also used as the prefix of every segment file name. cleanup
            // and the check below depend on it.
            this.finalFileName = FileNameUtils.getFileName(this.url) + ".apk";
            this.tempFilePath = getCachePath(this.context) + "/" + this.tempFileName;
            apkPath = getCachePath(this.context) + "/" + this.finalFileName;
        }
        this.apkFilePath = apkPath;
        String dirPath;
        if(TextUtils.isEmpty(url)) {
            dirPath = "";
        } else {
            // Segment directory, cachePath + "/cache/". It is created here so segment files can be
            // written later without any further setup.
            dirPath = getCachePath(this.context) + "/" + cacheDirName;
            File cachedDir = new File(dirPath);
            if (!cachedDir.exists()) {
                cachedDir.mkdirs();
            }
        }
        this.taskDirPath = dirPath;

        this.taskId = taskId;
        // Loads the persisted segments for this URL; the rename step then moves any that were
        // stored under tempFileName.
        this.segments = DownloadManager2.getInstance().segmentDb.getSegments(this.url);
        this.renameTempFiles();
        int threadCount = this.segments.size();

        // If any stored segment path lacks finalFileName, the whole set is thrown away. cleanup
        // also empties the list, so the loop below sees no segments.
        for(int i = 0; i < threadCount; ++i) {
            if (!this.segments.get(i).path.contains(this.finalFileName)) {
                this.cleanup();
                break;
            }
        }

        this.segmentThreads = new Thread[2];
        Iterator<DownloadSegment> iterator = this.segments.iterator();

        // Rebuilds size and progress from the store. For example, ends 499 and 1000 with 200 and
        // 300 bytes downloaded give fileSize 1000 and downloadedSize 500.
        while(iterator.hasNext()) {
            DownloadSegment segment = iterator.next();
            this.fileSize = segment.end > this.fileSize ? segment.end : this.fileSize;
            this.downloadedSize += segment.downloaded;
        }

        DownloadManager2.getInstance().registerApkPath(downloadKey, this.apkFilePath);
        this.sslSocketFactory = createSslContext().getSocketFactory();
    }

    /**
     * The path is worked out once per process and cached in the static field, so the context is
     * used only on the first call. It prefers "TJDownload/app" under the external app files
     * directory, and uses the internal cache directory when external storage is unavailable or
     * mkdirs fails.
     */
    private static String getCachePath(Context context) {
        if(TextUtils.isEmpty(cachePath)) {
            if(StorageUtils.isExternalStorageAvailable()) {
                String appDir = context.getExternalFilesDir("TJDownload").getAbsolutePath() + File.separator + "app";
                File file = new File(appDir);
                if(!file.exists()) {
                    if(file.mkdirs()) {
                        cachePath = appDir;
                    } else {
                        cachePath = context.getCacheDir().getAbsolutePath();
                    }
                } else {
                    cachePath = appDir;
                }
            } else {
                cachePath = context.getCacheDir().getAbsolutePath();
            }
        }

        Logger.debug("tag", "gCachePath==" + cachePath);
        return cachePath;
    }

    /**
     * Removes the characters \ / : " < > ? | * and makes sure the name ends in ".apk".
     */
    private static String sanitizeFileName(String fileName) {
        String[] invalidChars = new String[]{"\\", "/", ":", "\"", "<", ">", "?", "|", "*"};
        if(!TextUtils.isEmpty(fileName)) {
            for(int i = 0; i < invalidChars.length; ++i) {
                if(fileName.contains(invalidChars[i])) {
                    fileName = fileName.replace(invalidChars[i], "");
                }
            }
        }

        return !fileName.endsWith(".apk")?fileName + ".apk":fileName;
    }

    /**
     * Sends only to listenerHandler, with obj true; dispatchState sends obj false. Sizes are
     * narrowed to int for the Message args, so only values up to Integer.MAX_VALUE arrive intact.
     */
    private void notifyListener(int state, long downSize, long fileSize) {
        if(this.listenerHandler != null) {
            Message msg = Message.obtain();
            msg.what = state;
            msg.arg1 = (int)downSize;
            msg.arg2 = (int)fileSize;
            msg.obj = true;
            this.listenerHandler.sendMessage(msg);
        }

    }

    private synchronized void setState(int state) {
        this.state = state;
    }

    /**
     * Sends the same code and sizes to listenerHandler (obj false) and to secondaryHandler (no
     * obj), then logs a label for the known codes: 1 download, 3 complete, 4 installing, 5 run, 6
     * paused, 7 waiting.
     */
    private void dispatchState(final int state, final long downSize, final long fileSize) {
        if(this.listenerHandler != null) {
            Message secondaryMsg = Message.obtain();
            secondaryMsg.what = state;
            secondaryMsg.arg1 = (int)downSize;
            secondaryMsg.arg2 = (int)fileSize;
            secondaryMsg.obj = false;
            this.listenerHandler.sendMessage(secondaryMsg);
        }

        if(this.secondaryHandler != null) {
            Message msg = Message.obtain();
            msg.what = state;
            msg.arg1 = (int)downSize;
            msg.arg2 = (int)fileSize;
            this.secondaryHandler.sendMessage(msg);
        }
        String msgDesc  = "";
        switch(state) {
        case 1:
            Logger.debug("DownloaderFile_mHandler",msgDesc="下载");
            break;
        case 3:
            Logger.debug("DownloaderFile_mHandler",msgDesc="完成:" + downSize);
            break;
        case 4:
            Logger.debug("DownloaderFile_mHandler",msgDesc="安装中");
            break;
        case 5:
            Logger.debug("DownloaderFile_mHandler",msgDesc="运行");
            break;
        case 6:
            Logger.debug("DownloaderFile_mHandler",msgDesc="暂停");
            break;
        case 7:
            Logger.debug("DownloaderFile_mHandler",msgDesc="等待");
            break;
        default:

        }


    }

    private static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Follows a 301 or 302 Location header by calling itself. On 200 it returns Content-Length,
     * which is -1 when the header is absent (MainTask clamps that to 0). Any other code returns 0,
     * and exceptions are logged and rethrown to the caller.
     */
    private long getRemoteFileSize(String url) throws IOException {
        HttpURLConnection connection = null;
        long fileSize = 0L;

        try {
            URL requestUrl = new URL(url);
            connection = (HttpURLConnection) requestUrl.openConnection();
            int responseCode = connection.getResponseCode();
            Logger.debug("tag", "getApkSize ResponseCode()==" + responseCode);
            if(responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                String redirectUrl = connection.getHeaderField("Location");
                if(!TextUtils.isEmpty(redirectUrl)) {
                    Logger.debug("tag", "redirectUrl==" + redirectUrl);
                    fileSize = this.getRemoteFileSize(redirectUrl);
                }
            } else if(responseCode == HttpURLConnection.HTTP_OK) {
                fileSize = connection.getContentLength();
                Logger.debug("tag", "getApkSize fileSize==" + fileSize);
                // When the 200 came from a URL reached by redirect, that URL is kept. The range
                // probe and every SegmentTask then connect to it directly instead of repeating the
                // redirect.
                if(!url.equals(this.url)) {
                    this.redirectUrl = url;
                }
            }
        } catch (Exception e) {
            // a failed size request is the caller's error, not a size of 0
            e.printStackTrace();
            throw e;
        } finally {
            if(connection != null) {
                connection.disconnect();
            }

        }

        return fileSize;
    }


    /**
     * Posts to stateHandler with arg1 set to the segment id and arg2 to a byte count, both
     * narrowed to int.
     */
    private void notifyStateHandler(int state, long index, long downSize) {
        if(this.stateHandler != null) {
            Message msg = Message.obtain();
            msg.what = state;
            msg.arg1 = (int)index;
            msg.arg2 = (int)downSize;
            this.stateHandler.sendMessage(msg);
        }

    }

    /**
     * Initialized with default key managers, trust managers and randomness. Any exception is
     * logged and null is returned.
     */
    private static SSLContext createSslContext() {
        SSLContext sslContext = null;

        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslContext;
    }

    /**
     * Renames segment files stored under tempFileName to finalFileName and updates each stored
     * path, so older entries match what cleanup and the constructor check look for.
     */
    private void renameTempFiles() {
        int size = this.segments.size();

        for(int i = 0; i < size; ++i) {
            DownloadSegment segment = this.segments.get(i);
            String oldCachedPath = segment.path;
            if(oldCachedPath.contains(this.tempFileName)) {
                String cachedPath = oldCachedPath.replace(this.tempFileName, this.finalFileName);
                File oldFile = new File(oldCachedPath);
                if(oldFile.exists()) {
                    oldFile.renameTo(new File(cachedPath));
                }

                segment.path = cachedPath;
                DownloadManager2.getInstance().segmentDb.updatePath(segment.id, cachedPath, segment.url);
            }
        }

        // An APK that was already joined under the old name is moved to apkFilePath, so
        // startDownload finds it and installs instead of downloading again.
        if(this.tempFilePath != null && fileExists(this.tempFilePath)) {
            File oldTempFile = new File(this.tempFilePath);
            oldTempFile.renameTo(new File(this.apkFilePath));
        }

    }

    /**
     * Asks for the second half of the file. A 206 reply, or a 200 reply with "Accept-Ranges:
     * bytes", means ranges are supported; any exception means they are not. For example, fileSize
     * 1000 sends "bytes=500-1000".
     */
    private boolean supportsRangeDownload() {
        boolean isSupportRange = false;
        HttpURLConnection connection = null;
        try{
            URL requestUrl = !TextUtils.isEmpty(this.redirectUrl)?new URL(this.redirectUrl):new URL(this.url);
            connection = (HttpURLConnection)requestUrl.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Range", "bytes=" + this.fileSize / 2L + "-" + this.fileSize);
            int responseCode = connection.getResponseCode();
            Logger.debug("tag", "supportRangeDownload getResponseCode==" + responseCode);
            if(responseCode != HttpURLConnection.HTTP_PARTIAL) {
                if(responseCode == HttpURLConnection.HTTP_OK) {
                    String acceptRanges = connection.getHeaderField("Accept-Ranges");
                    if("bytes".equals(acceptRanges)) {
                        isSupportRange = true;
                    }
                }
            } else {
                isSupportRange = true;
            }
        } catch (Exception e) {
            // any failure means no range support
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
        return isSupportRange;
    }

    /**
     * Deletes the stored rows for this URL, empties the in-memory list and deletes segment files
     * in taskDirPath whose path contains finalFileName. The joined APK sits in cachePath, not
     * taskDirPath, so this call leaves it in place.
     */
    public final void cleanup() {
        DownloadManager2.getInstance().segmentDb.deleteSegments(this.url);
        if(this.segments != null) {
            this.segments.clear();
        }

        if(this.taskDirPath != null) {
            File file = new File(this.taskDirPath);
            if(file.exists()) {
                File[] files = file.listFiles();
                if(files != null) {
                    int length = files.length;

                    for(int i = 0; i < length; ++i) {
                        File f = files[i];
                        if(f.getPath().indexOf(this.finalFileName) > 0) {
                            f.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Status codes sent from this class: 1 when segments start, 2 on a notified pause, 4 when the
     * installer opens.
     */
    public final void reportStatus(int status) {
        if(!this.isStopped) {
            StatsReporter.getInstance().report(status,this.taskId);
        }
    }


    public final void setListener(Handler handler) {
        if(this.listenerHandler != null) {
            this.listenerHandler = null;
            this.listenerHandler = handler;
        } else {
            this.listenerHandler = handler;
        }
    }


    /**
     * State 3 makes each SegmentTask stop after its current chunk. With notify, it reports status
     * 2 and sends code 6 to listenerHandler only; without it, code 6 goes to both handlers.
     * Clearing stateHandler drops queued progress and pending RetryTasks. notifyAll needs the
     * monitor, which synchronized provides.
     */
    public final synchronized void pause(boolean notify) {
        this.state = 3;
        if(notify) {
            this.reportStatus(2);
            this.notifyListener(6,downloadedSize,fileSize);
        } else {
            this.dispatchState(6, this.downloadedSize, this.fileSize);
        }
        if(this.stateHandler != null) {
            this.stateHandler.removeCallbacksAndMessages(null);
        }
        try {
            this.notifyAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Works out a status code, dispatches it and returns it. Checks run in this order: downloading
     * (2), waiting (7), installed (5), installing (4), no APK and no bytes (1), no APK but some
     * bytes (6), otherwise the APK exists, so state becomes 5 and code 3 is returned.
     */
    public final char getStatus() {
        boolean isInstalled = TaskUtils.isAppInstalled(this.downloadKey);
        boolean hasApkFile = fileExists(this.apkFilePath);
        if(this.isDownloading()) {
            int curStatus = this.downloadedSize >= 0L ? 2 : 0;
            if(this.downloadedSize >= 0L) {
                this.dispatchState(2, this.downloadedSize, this.fileSize);
            }
            return (char)curStatus;
        } else {
            if(this.state == 4) {
                this.dispatchState(7,this.downloadedSize,this.fileSize);
                return 7;
            } else if(isInstalled) {
                int runStatus = 5;
                this.dispatchState(5,this.downloadedSize,this.fileSize);
                return (char)runStatus;
            } else {
                byte status;
                if(this.isInstalling) {
                    status = 4;
                    this.dispatchState(4, this.downloadedSize, this.fileSize);
                } else if(!hasApkFile && this.downloadedSize == 0L) {
                    this.dispatchState(1, this.downloadedSize, this.fileSize);
                    return 1;
                } else if(!hasApkFile && this.downloadedSize != 0L) {
                    this.dispatchState(6, this.downloadedSize, this.fileSize);
                    return 6;
                } else {
                    this.state = 5;
                    status = 3;
                    this.dispatchState(3, this.downloadedSize, this.fileSize);
                }

                return (char)status;
            }
        }
    }

    public final boolean isDownloading() {
        return this.state == 2;
    }

    /**
     * Sums the on-disk size of each segment file; a missing file counts as zero.
     */
    public final long getCachedSize() {
        long cachedSize = 0L;

        for(DownloadSegment segment : this.segments) {
            File file = new File(segment.path);
            if(file.exists()) {
                cachedSize += file.length();
            }
        }

        return cachedSize;
    }

    /**
     * Waiting is state 4 internally but is reported to listeners as code 7.
     */
    public final synchronized void setWaiting() {
        this.state = 4;
        this.dispatchState(7, this.downloadedSize, this.fileSize);
    }

    /**
     * On a mobile network the user is asked first. Cancel reports 6 or 1 to listenerHandler
     * depending on whether bytes exist, Confirm allows mobile data and starts, and Close
     * dispatches 1. Off mobile, mobile data is marked allowed at once, so a later switch to mobile
     * does not stop segments.
     */
    public final void start() {
        if(!this.isStopped && NetworkUtils.isMobileNetwork()) {
            final ConfirmDialog dialog = new ConfirmDialog(TJActivity.getActivity());
            dialog.init(1, new DialogListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                    if(FileDownloader.this.downloadedSize != 0L) {
                        FileDownloader.this.notifyListener(6, FileDownloader.this.downloadedSize, FileDownloader.this.fileSize);
                    } else {
                        FileDownloader.this.notifyListener(1, FileDownloader.this.downloadedSize, FileDownloader.this.fileSize);
                    }

                }

                @Override
                public void onConfirm() {
                    FileDownloader.this.mobileAllowed = true;
                    FileDownloader.this.startDownload();
                    dialog.dismiss();
                }

                @Override
                public void onClose() {
                    dialog.dismiss();
                    FileDownloader.this.dispatchState(1, FileDownloader.this.downloadedSize, FileDownloader.this.fileSize);
                }
            });
             // Sets the dialog title only when its content view was inflated.
             if(dialog.contentView != null) {
                 ((TextView) dialog.contentView.findViewById(ResourceUtils.getIdentifier(dialog.context, "id",
                         "tj_dialog_title")
                 )).setText("非WiFI网络提醒");
             }

            dialog.setMessage("当前为移动网络状态，下载将消耗移动网络流量，是否继续下载？");
            dialog.setNegativeText("取消");
            dialog.setPositiveText("下载");
            dialog.show();
        } else {
            this.mobileAllowed = true;
            this.startDownload();
        }

    }

    /**
     * An existing APK goes straight to install rather than another download. Otherwise, unless a
     * download is already running, it resets the error state, clears stale handler messages such
     * as retries queued before a pause, and starts MainTask if none is alive.
     */
    public final void startDownload() {
        if(fileExists(this.apkFilePath)) {
            if(this.isStopped) {
                this.dispatchState(12, this.downloadedSize, this.fileSize);
            } else {
                this.install();
            }

        } else if(this.isDownloading()) {
            // already running
        } else {
            this.hasError = false;
            this.errorCount = 0;
            this.setState(2);
            this.dispatchState(2, this.downloadedSize, this.fileSize);
            Logger.debug("DownloaderFile", "doDownload");
            if(this.stateHandler != null) {
                this.stateHandler.removeCallbacksAndMessages(null);
            }

            if(this.mainThread != null && this.mainThread.isAlive()) {
                Logger.debug("DownloaderFile", "下载主线程运行中");
            } else {
                this.mainThread = new Thread(this.new MainTask());
                this.mainThread.start();
            }
        }
    }

    /**
     * Posts message 4 before validating the APK. getPackageArchiveInfo returning null means the
     * file cannot be parsed, so it is deleted and message 13 restarts the download. A valid file
     * gets an ACTION_VIEW install intent, and message 11 then clears the installing flag.
     */
    public final void install() {
        if(!this.isInstalling) {
            this.isInstalling = true;
            this.notifyStateHandler(4, 0L, 0L);
            if(this.isStopped) {
                this.dispatchState(12, this.downloadedSize, this.fileSize);
            } else {
                String apkPath = this.apkFilePath;
                Logger.debug("DownloaderFile", "isRootGet:false");
                Logger.debug("DownloaderFile", "安装:" + apkPath);
                boolean undamaged = !TextUtils.isEmpty(apkPath) && AppContextHolder.getContext().getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES) != null;
                if(!undamaged) {
                    File apkFile = new File(apkPath);
                    if(apkFile.exists()) {
                        apkFile.delete();
                    }

                    this.notifyStateHandler(13, 0L, 0L);
                } else {
                    this.reportStatus(4);
                    if(!TextUtils.isEmpty(apkPath)) {
                        File file = new File(apkPath);
                        if(file.exists()) {
                            Logger.debug("tag", "apkfile leng=" + file.length() + ",path==" + file.getAbsolutePath());
                            int targetVersion = 0;

                            try {
                                PackageInfo packageInfo = AppContextHolder.getContext().getPackageManager().getPackageInfo(AppContextHolder.getContext().getPackageName(), 0);
                                targetVersion = packageInfo.applicationInfo.targetSdkVersion;
                            } catch (PackageManager.NameNotFoundException exception) {
                                // targetVersion stays 0
                            }

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri;
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && targetVersion >= Build.VERSION_CODES.N) {
                                // setFlags replaces all flags, so it has to come before the
                                // addFlags for NEW_TASK below. NEW_TASK is needed because the
                                // activity is started from an application context.
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                uri = TJLibFileProvider.getUriForFile(AppContextHolder.getContext(), AppContextHolder.getContext().getPackageName() + ".tjfileprovider", file);
                            } else {
                                uri = Uri.fromFile(file);
                            }

                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppContextHolder.getContext().startActivity(intent);
                        }
                    }

                    if(this.stateHandler != null) {
                        Message message = Message.obtain();
                        message.what = 11;
                        this.stateHandler.sendMessage(message);
                    }
                }
            }
        }
    }

    /**
     * StatFs needs an existing path, so the directories are created first. Both factors are
     * widened to long before multiplying; for example, 4096-byte blocks × 1,000,000 free blocks
     * gives 4,096,000,000, which would overflow an int.
     */
    public final synchronized long getAvailableStorage() {
        try {
            File cacheDir = new File(cachePath);
            if(!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            File taskDir = new File(this.taskDirPath);
            if(!taskDir.exists()) {
                taskDir.mkdirs();
            }
        } catch (Exception e) {
            // directories are optional for the size query
        }

        StatFs statFs = new StatFs(cachePath);
        return (long)statFs.getBlockSize() * (long)statFs.getAvailableBlocks();
    }

    /**
     * Scheduled by the handler five seconds after an error message, and does nothing once the task
     * is paused. Id 0 restarts MainTask unless it is alive. A segment id is skipped while MainTask
     * is alive, since MainTask starts segment threads itself; otherwise the matching segment
     * restarts from the progress saved in the list.
     */
    public final class RetryTask implements Runnable {
        int retryThreadId;

        public RetryTask(int threadID) {
            this.retryThreadId = threadID;
        }

        @Override
        public final void run() {
            if(3 == FileDownloader.this.state) {
                return;
            }
            if(this.retryThreadId == 0) {
                Logger.debug("DownloaderFile", "_state==" + FileDownloader.this.state);
                if(FileDownloader.this.mainThread != null && FileDownloader.this.mainThread.isAlive()) {
                    Logger.debug("DownloaderFile", "下载错误处理：下载主线程不再重新启动");
                } else {
                    Logger.debug("DownloaderFile", "下载错误处理：重新启动下载主线程");
                    FileDownloader.this.mainThread = new Thread(FileDownloader.this.new MainTask());
                    FileDownloader.this.mainThread.start();
                }
            } else if(FileDownloader.this.mainThread != null && FileDownloader.this.mainThread.isAlive()) {
                Logger.debug("DownloaderFile", "下载错误处理：下载主线程运行中,下载子线程不再重新启动");
            } else {
                Iterator<DownloadSegment> iterator = FileDownloader.this.segments.iterator();

                // Runs until the iterator is exhausted; only the segment whose id matches
                // retryThreadId starts a thread.
                while(true) {
                    DownloadSegment info;
                    do {
                        if(!iterator.hasNext()) {
                            return;
                        }

                        info = iterator.next();
                    } while(this.retryThreadId != info.id);

                    if(FileDownloader.this.segmentThreads[this.retryThreadId - 1] != null && FileDownloader.this.segmentThreads[this.retryThreadId - 1].isAlive()) {
                        Logger.debug("DownloaderFile", "下载错误处理：子线程  threadID=" + this.retryThreadId + "运行中 ，不再重新启动");
                    } else {
                        Logger.debug("DownloaderFile", "下载错误处理：重新启动下载子线程 ：" + this.retryThreadId);
                        FileDownloader.this.segmentThreads[this.retryThreadId - 1] = new Thread(FileDownloader.this.new SegmentTask(info.id, info.start, info.end, info.downloaded, info.url, info.path));
                        FileDownloader.this.segmentThreads[this.retryThreadId - 1].start();
                    }
                }
            }

        }
    }

    /**
     * Downloads one byte range into its own file, starting at offset 0, resuming from
     * downloadedBytes, and posts progress, completion or error to stateHandler.
     */
    public final class SegmentTask implements Runnable {
        private long segmentId;
        protected long segmentEnd;
        private long segmentStart;
        private long downloadedBytes;
        private String segmentUrl;
        private String segmentPath;

        public SegmentTask(long segmentId , long segmentStart , long segmentEnd , long downloadedBytes , String url , String downLoadPath) {
            this.segmentId = segmentId;
            this.segmentStart = segmentStart;
            this.segmentEnd = segmentEnd;
            this.downloadedBytes = downloadedBytes;
            this.segmentUrl = url;
            this.segmentPath = downLoadPath;
        }

        @Override
        public final void run() {
            Logger.info("DownloaderFile", "DownloaderFileRun:" + this.segmentId);
            InputStream input = null;
            RandomAccessWriter dwriter = null;
            HttpURLConnection connection = null;
            try {
                // A segmentEnd of 0 or less marks a single segment of unknown size, which is
                // always fetched. A segment with enough bytes skips the network and reports done;
                // for example, start 500, end 1000 and 500 bytes downloaded is complete.
                if(this.segmentEnd <= 0L || this.downloadedBytes < this.segmentEnd - this.segmentStart) {
                    URL url = !TextUtils.isEmpty(FileDownloader.this.redirectUrl)?new URL(FileDownloader.this.redirectUrl):new URL(this.segmentUrl);
                    connection = (HttpURLConnection)url.openConnection();
                    connection.setConnectTimeout(20000);
                    connection.setRequestMethod("GET");
                    if(connection instanceof HttpsURLConnection) {
                        Logger.debug("tag", "this connection is https ");
                        ((HttpsURLConnection)connection).setSSLSocketFactory(FileDownloader.this.sslSocketFactory);
                        ((HttpsURLConnection)connection).setHostnameVerifier(FileDownloader.this.hostnameVerifier);
                    }

                    if(FileDownloader.this.fileSize > 0L) {
                        // The range is sent only when the size is known, and it resumes after the
                        // saved bytes. For example, start 500, 120 bytes done and end 1000 sends
                        // "bytes=620-1000".
                        connection.setRequestProperty("RANGE", "bytes=" + (this.segmentStart + this.downloadedBytes) + "-" + this.segmentEnd);
                    }

                    dwriter = new RandomAccessWriter(this.segmentPath, "rwd");
                    // The segment file holds only this range, so the write position is the count
                    // already downloaded, not the absolute file offset.
                    dwriter.seek(this.downloadedBytes);
                    input = connection.getInputStream();
                    // Checked after connecting and before reading any data, so a download on
                    // mobile data that was not allowed never writes a byte.
                    if(!FileDownloader.this.mobileAllowed) {
                        if(NetworkUtils.isMobileNetwork()) {
                            // mobile data was not allowed: stop downloading
                            DownloadManager2.getInstance().pauseAll();
                            Logger.info("DownloaderFile", "stopDownloadFile:");
                            return;
                        }
                    }

                    int read;
                    byte[] buffer = new byte[4098];
                    long nowTime = System.currentTimeMillis() / 1000L;
                    Logger.info("DownloaderFile", "DownloaderFileRun:" + this.segmentId + "  start");

                    while((read = input.read(buffer)) != -1) {
                        // The pause flag is checked after each read, so a pause stops the loop
                        // with the progress kept; it is then saved below.
                        if(FileDownloader.this.state == 3) {
                            break;
                        }

                        dwriter.write(buffer, 0, read);
                        this.downloadedBytes += read;
                        FileDownloader.this.notifyStateHandler(2, this.segmentId, read);
                        // Progress is written to the store at most once per wall-clock second to
                        // limit writes. The update after the loop saves whatever remains.
                        if(System.currentTimeMillis() / 1000L != nowTime) {
                            nowTime = System.currentTimeMillis() / 1000L;
                            DownloadManager2.getInstance().segmentDb.updateProgress(this.segmentId, this.downloadedBytes, this.segmentUrl);
                        }
                    }
                    dwriter.sync();
                    DownloadManager2.getInstance().segmentDb.updateProgress(this.segmentId, this.downloadedBytes, this.segmentUrl);
                    // The in-memory segment is updated too, so RetryTask resumes from here and
                    // MergeTask sees the final count.
                    int count = FileDownloader.this.segments.size();

                    for(int i = 0; i < count; ++i) {
                        DownloadSegment info = FileDownloader.this.segments.get(i);
                        if(info.id == this.segmentId) {
                            info.downloaded = this.downloadedBytes;
                            break;
                        }
                    }

                    // Completion is posted only when not paused and the range is full. With an
                    // unknown size, reaching end of stream counts as done.
                    if(FileDownloader.this.state != 3) {
                        if(this.segmentEnd > 0L) {
                            if(this.downloadedBytes >= this.segmentEnd - this.segmentStart) {
                                FileDownloader.this.notifyStateHandler(3, this.segmentId, 0L);
                            }
                        } else {
                            FileDownloader.this.notifyStateHandler(3, this.segmentId, 0L);
                        }
                    }
                } else {
                    FileDownloader.this.notifyStateHandler(3, this.segmentId, 0L);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // HttpURLConnection reports a 404 as FileNotFoundException. These two cases set
                // hasError, and every exception posts 9 so the handler counts it and retries.
                if(e instanceof FileNotFoundException || e instanceof MalformedURLException) {
                    if(!FileDownloader.this.hasError) {
                        FileDownloader.this.hasError = true;
                    }
                }
                FileDownloader.this.notifyStateHandler(9, this.segmentId, 0L);
            } finally {
                // A failure while closing sets hasError but posts no error message, so no retry
                // follows it.
                try {
                    if(input != null) {
                        input.close();
                    }

                    if(dwriter != null) {
                        dwriter.close();
                    }

                    if(connection != null) {
                        connection.disconnect();
                    }
                } catch (Exception exception) {
                    if(!FileDownloader.this.hasError) {
                        FileDownloader.this.hasError = true;
                    }
                    exception.printStackTrace();
                }

            }

        }

    }

    public final class MainTask implements Runnable {
        @Override
        public final void run() {
            Logger.debug("DownloaderFile", "DownloaderFileTask:" + FileDownloader.this.url);

            long size;
            try {
                // A failed size query posts error 9 with id 0, which makes RetryTask restart
                // MainTask.
                size = getRemoteFileSize(url);
            } catch (Exception e) {
                e.printStackTrace();
                notifyStateHandler(9, 0L, 0L);
                return;
            }

            // A missing Content-Length (-1) is treated as an unknown size of 0.
            if(size < 0L) {
                size = 0L;
            }

            Logger.debug("DownloaderFile", "fileSize:" + size);
            Iterator<DownloadSegment> itr = segments.iterator();

            // Recorded progress with no file behind it cannot be resumed, so the whole segment set
            // is discarded.
            while(itr.hasNext()) {
                DownloadSegment segment = itr.next();
                File segmentFile = new File(segment.path);
                if(!segmentFile.exists() && segment.downloaded > 0L) {
                    cleanup();
                    break;
                }
            }

            // Start over when nothing is known yet, segments are missing, or the remote size has changed
            if(fileSize == 0L || segments.size() < 2 || fileSize != size) {
                fileSize = size;
                cleanup();
                // Two segments only when the size is known and the server honours ranges;
                // otherwise one.
                int threadCount = fileSize > 0L && supportsRangeDownload() ? 2 : 1;
                // For example, fileSize 1000 with two segments gives partSize 500: segment 1
                // covers 0..499 and segment 2 covers 500..1000. Size 0 gives one segment 0..0,
                // which SegmentTask treats as unknown length.
                long partSize = fileSize / threadCount;

                for(int i = 0; i < threadCount; ++i) {
                    String segmentPath = taskDirPath + finalFileName + "_" + (i + 1);
                    DownloadSegment partSegment;
                    if(i == threadCount - 1) {
                        partSegment = new DownloadSegment(i + 1, i * partSize, fileSize, 0L, url, segmentPath);
                        segments.add(partSegment);
                    } else {
                        partSegment = new DownloadSegment(i + 1, i * partSize, (i + 1) * partSize - 1L, 0L, url, segmentPath);
                        segments.add(partSegment);
                    }
                }

                // Persisted so a later constructor call can resume from these rows.
                DownloadManager2.getInstance().segmentDb.saveSegments(segments);
            }
            // Not enough storage space
            if(fileSize > 0L && DownloadManager2.getInstance().checkStorage(taskId) == 0L) {
                notifyStateHandler(10, 0L, 0L);
                return;
            }
            reportStatus(1);
            // The total is rebuilt from saved segment progress, replacing whatever the handler had
            // summed.
            downloadedSize = 0L;
            for (DownloadSegment info : segments) {
                Logger.info("DownloaderFile", "info:" + info.toString());
                downloadedSize += info.downloaded;
                // Ids 1 and 2 map to slots 0 and 1. A segment that is already complete still gets
                // a thread, which posts completion at once.
                int segmentIndex = (int) info.id - 1;
                segmentThreads[segmentIndex] = new Thread(
                        new SegmentTask(info.id, info.start, info.end, info.downloaded, info.url, info.path));
                segmentThreads[segmentIndex].start();
            }
            Logger.info("DownloaderFile", "_downSize:" + downloadedSize + " _fileSize:" + fileSize);
        }

    }

    /**
     * Joins the segment files once every segment is complete, then clears segment data and opens
     * the installer.
     */
    public final class MergeTask implements Runnable {
        @Override
        public final void run() {
            Iterator<DownloadSegment> segmentIterator = segments.iterator();

            int index = 0;

            boolean allComplete;
            while(true) {
                if(!segmentIterator.hasNext()) {
                    // An empty list never counts as complete.
                    allComplete = index > 0;
                    break;
                }

                DownloadSegment segment = segmentIterator.next();
                ++index;

                boolean flag;
                // Earlier segments have inclusive ends and need end - start + 1 bytes; the last
                // ends at fileSize and needs end - start. For 1000 bytes: 0..499 needs 500 and
                // 500..1000 needs 500. With an unknown size the last segment is not checked.
                if(index != segments.size()) {
                    flag = segment.downloaded == segment.end - segment.start + 1L;
                } else {
                    if(fileSize <= 0L) {
                        continue;
                    }

                    flag = segment.downloaded == segment.end - segment.start;
                }

                if(!flag) {
                    allComplete = false;
                    break;
                }
            }

            if(allComplete) {
                hasError = false;
                FileInputStream input = null;
                OutputStream output = null;

                try {
                    File apkFile = new File(apkFilePath);
                    // A stale APK is removed so the output below starts empty.
                    if(apkFile.exists()) {
                        apkFile.delete();
                    }

                    // Each file's length must equal its recorded progress; any mismatch posts 13,
                    // which wipes the data and downloads again.
                    for(DownloadSegment segment : segments) {
                        File f = new File(segment.path);
                        if(!f.exists() || f.length() != segment.downloaded) {
                            notifyStateHandler(13, 0L, 0L);
                            return;
                        }
                    }

                    FileOutputStream fileOutput = new FileOutputStream(apkFilePath);
                    output = fileOutput;
                    byte[] buffer = new byte[1048576];
                    int read;

                    long startTime = System.currentTimeMillis() / 1000L;
                    Logger.debug("DownloaderFile", "start time==" + startTime);

                    // Files are appended in list order, which must be ascending by offset, as
                    // MainTask builds it.
                    for(DownloadSegment info : segments) {
                        input = new FileInputStream(info.path);

                        while((read = input.read(buffer)) != -1) {
                            fileOutput.write(buffer, 0, read);
                        }

                        fileOutput.flush();
                        input.close();
                    }

                    Logger.debug("DownloaderFile", "end time==" + startTime);
                    fileOutput.close();
                    // Segment rows and files go only after the APK is written. State 5 is set
                    // before the manager starts the next task and before install() runs.
                    cleanup();
                    setState(5);
                    DownloadManager2.getInstance().startNext();
                    install();
                } catch (Exception e) {
                    if(!hasError) {
                        hasError = true;
                    }

                    e.printStackTrace();
                } finally {
                    try {
                        if(output != null) {
                            output.close();
                        }

                        if(input != null) {
                            input.close();
                        }
                    } catch (Exception e) {
                        if(!hasError) {
                            hasError = true;
                        }

                        e.printStackTrace();
                    }

                }

            }
        }
    }

}
