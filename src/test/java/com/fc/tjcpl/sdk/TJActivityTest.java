/*
 * Drives the TJ download screen end to end against StandInServer. A click on the action button
 * brings up the confirmation dialog for a non-Wi-Fi network, and the download then runs as two
 * Range requests. The installer intent it ends with must hold a content URI that yields exactly
 * the served file. Finally the stats endpoint must have received two reports for the task, status
 * 1 and then status 4.
 */
package com.fc.tjcpl.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fc.tjcpl.sdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class TJActivityTest {

    @Test
    public void downloadsTheApkInTwoRangedSegmentsAndHandsItToTheInstaller() throws Exception {
        StandInServer server = TjSupport.freshStart();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TJActivity.class)
                .putExtra(TJActivity.EXTRA_TASK_ID, "t1")
                .putExtra(TJActivity.EXTRA_APP_NAME, "示例应用")
                .putExtra(TJActivity.EXTRA_PACKAGE_NAME, "com.standin.sample")
                .putExtra(TJActivity.EXTRA_APK_URL, StandInServer.baseUrl() + "/files/sample.apk");
        TJActivity activity = Robolectric.buildActivity(TJActivity.class, intent).setup().get();
        // Views are looked up by resource name through ResourceUtils, not through generated R ids.
        TextView action = activity.findViewById(ResourceUtils.getIdentifier(activity, "id", "tj_action"));
        assertEquals("下载", action.getText().toString());

        action.performClick();
        // the default network is a mobile one: the user confirms the download first
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(ResourceUtils.getIdentifier(activity, "id", "tj_dialog_title"));
        assertEquals("非WiFI网络提醒", title.getText().toString());
        dialog.findViewById(ResourceUtils.getIdentifier(activity, "id", "tj_dialog_confirm")).performClick();

        // The download runs off the test thread, so the test polls until an ACTION_VIEW intent has
        // been started.
        Await.until("the installer", () -> TjSupport.installIntent() != null);
        Intent install = TjSupport.installIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] installed;
        // The intent's data URI is read through the content resolver, as the installer would read
        // it, and compared byte for byte with the file on disk.
        try (InputStream in = activity.getContentResolver().openInputStream(install.getData())) {
            installed = readAll(in);
        }
        assertArrayEquals(Files.readAllBytes(TjSupport.servedFile("sample.apk").toPath()), installed);

        // Collects the Range header of each APK request; for a 1000-byte file the two asserts
        // expect bytes=0-499 and bytes=500-1000.
        List<String> ranges = new ArrayList<>();
        for (StandInServer.Request request : server.received("/files/sample.apk")) {
            ranges.add(request.header("Range"));
        }
        long size = TjSupport.servedFile("sample.apk").length();
        assertTrue(ranges.toString(), ranges.contains("bytes=0-" + (size / 2 - 1)));
        assertTrue(ranges.toString(), ranges.contains("bytes=" + size / 2 + "-" + size));
        // The reports can arrive after the install intent, so the test waits for two before
        // checking their order and bodies.
        Await.until("the stats reports", () -> server.received("/tj/stats").size() >= 2);
        assertEquals("status=1&taskId=t1", server.received("/tj/stats").get(0).body);
        assertEquals("status=4&taskId=t1", server.received("/tj/stats").get(1).body);
    }

    /**
     * Copies the stream into memory in 64 KiB reads until read returns -1; the caller's try block
     * closes the stream.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
