/*
 * Exercises FileDownloader through DownloadManager2 against StandInServer paths that behave
 * differently: a slow one for pausing and resuming, one that ignores Range, one whose file starts
 * out as no APK, and two downloads started together. Each test creates a downloader with the
 * shared Handler as its listener and usually waits for the installer intent, then checks that the
 * merged APK on disk matches the served bytes. The listener records each message code on the main
 * looper, so states holds the status history of the current test.
 */
package com.fc.tjcpl.sdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fc.tjcpl.sdk.TjSupport;
import com.fc.tjcpl.sdk.utils.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private StandInServer server;
    private final List<Integer> states = new ArrayList<>();
    private final Handler listener = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            states.add(msg.what);
        }
    };

    @Before
    public void setUp() throws Exception {
        // freshStart clears the manager singleton and the download cache path, so each test builds
        // its downloaders anew; the active network is then reported as Wi-Fi.
        server = TjSupport.freshStart();
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        TjSupport.useWifi();
    }

    @Test
    public void aPauseKeepsTheSegmentsAndARestartResumesFromThem() throws Exception {
        String url = StandInServer.baseUrl() + "/slow/sample.apk";
        FileDownloader first = start("t1", url);
        // Waits for real progress before the pause; the sum of the saved segments is later checked
        // against the same figure.
        Await.until("some progress", () -> first.getCachedSize() > 100000);
        first.pause(true);
        Await.until("the listener", () -> true);
        assertEquals(6, (int) states.get(states.size() - 1));
        SegmentDb db = DownloadManager2.getInstance().segmentDb;
        // The wait lasts until there are two segment rows and the length of each part file matches
        // its row's downloaded count.
        Await.until("the segments saved", () -> {
            List<DownloadSegment> saved = db.getSegments(url);
            return saved.size() == 2 && new File(saved.get(0).path).length() == saved.get(0).downloaded
                    && new File(saved.get(1).path).length() == saved.get(1).downloaded;
        });
        List<DownloadSegment> kept = db.getSegments(url);
        assertTrue(kept.get(0).downloaded + kept.get(1).downloaded > 100000);

        // Nulling the manager singleton makes getDownloader rebuild the downloader from the
        // segment database, and the rebuilt one must show the paused status 6.
        TjSupport.restart();
        server.clear();
        states.clear();
        FileDownloader second = DownloadManager2.getInstance().getDownloader("t1", "com.standin.sample", url);
        second.setListener(listener);
        assertEquals(6, second.getStatus());
        server.hangUps = 2; // the size query fails (once retried by HttpURLConnection): the download is retried, its segments kept
        DownloadManager2.getInstance().start(second);
        Await.until("the installer", () -> {
            // Advances the main looper clock by 500 ms on each poll, so messages posted to it with
            // a delay get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return TjSupport.installIntent() != null;
        });

        List<String> ranges = new ArrayList<>();
        for (StandInServer.Request request : server.received("/slow/")) {
            ranges.add(request.header("Range"));
        }
        long size = TjSupport.servedFile("sample.apk").length();
        // Each segment resumes after its kept bytes: with 60000 bytes kept in the first segment
        // (start 0) and 50000 in a second starting at s, the requests are bytes=60000-end and
        // bytes=(s+50000)-size.
        assertTrue(ranges.toString(), ranges.contains("bytes=" + kept.get(0).downloaded + "-" + kept.get(0).end));
        assertTrue(ranges.toString(), ranges.contains("bytes=" + (kept.get(1).start + kept.get(1).downloaded) + "-" + size));
        assertMergedFileIsTheServedOne(second);
    }

    @Test
    public void aServerThatIgnoresRangeGivesOneSegment() throws Exception {
        FileDownloader downloader = start("t2", StandInServer.baseUrl() + "/norange/sample.apk");
        Await.until("the installer", () -> TjSupport.installIntent() != null);
        List<StandInServer.Request> requests = server.received("/norange/");
        // the size query, the range probe and one segment
        assertEquals(3, requests.size());
        // The single segment asks for the whole file, from 0 to the file length.
        assertEquals("bytes=0-" + TjSupport.servedFile("sample.apk").length(), requests.get(2).header("Range"));
        assertMergedFileIsTheServedOne(downloader);
    }

    @Test
    public void aMergedFileThatIsNoApkIsFetchedAgain() throws Exception {
        File served = TjSupport.servedFile("changing.apk");
        // The served file first holds plain text, so the merged file fails the APK check and a
        // toast announces the new download.
        Files.write(served.toPath(), "not an apk".getBytes("UTF-8"));
        FileDownloader downloader = start("t3", StandInServer.baseUrl() + "/files/changing.apk");
        Await.until("the damaged package", () -> "安装包已损坏，正在重新下载...".equals(ShadowToast.getTextOfLatestToast()));
        File good = TjSupport.servedFile("changing.tmp");
        // The good APK is copied beside the served file and then moved over it atomically, so a
        // retry never reads a half-written file.
        Files.copy(TjSupport.servedFile("sample.apk").toPath(), good.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.move(good.toPath(), served.toPath(), StandardCopyOption.ATOMIC_MOVE);
        Await.until("the installer", () -> TjSupport.installIntent() != null);
        assertMergedFileIsTheServedOne(downloader);
    }

    @Test
    public void aSecondTaskWaitsForTheFirstAndStartsAfterIt() throws Exception {
        FileDownloader first = start("t4", StandInServer.baseUrl() + "/slow/sample.apk");
        FileDownloader second = start("t5", StandInServer.baseUrl() + "/files/sample.apk");
        // Started while the first is running, the second reports status 7 instead of downloading
        // at once.
        assertEquals(7, second.getStatus());
        Await.until("the second download", second::isDownloading);
        assertEquals(5, first.state);
    }

    @Test
    public void aTaskWithoutAUrlHasNoFile() {
        assertEquals("", DownloadManager2.getInstance().getDownloader("t6", "com.standin.sample", "").apkFilePath);
    }

    /**
     * The listener is set before start, so the status messages of the run reach it from the first
     * one.
     */
    private FileDownloader start(String taskId, String url) {
        FileDownloader downloader = DownloadManager2.getInstance().getDownloader(taskId, "com.standin.sample", url);
        downloader.setListener(listener);
        DownloadManager2.getInstance().start(downloader);
        return downloader;
    }

    /**
     * Requires that the installer intent was started and that the downloader's apkFilePath holds
     * exactly the bytes of the served sample.apk.
     */
    private void assertMergedFileIsTheServedOne(FileDownloader downloader) throws Exception {
        Intent install = TjSupport.installIntent();
        assertNotNull(install);
        assertArrayEquals(Files.readAllBytes(TjSupport.servedFile("sample.apk").toPath()),
                Files.readAllBytes(new File(downloader.apkFilePath).toPath()));
    }
}
