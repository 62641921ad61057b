/*
 * Checks that a finished task's record, set by SubmitTask from the server's answer to its report,
 * shows when the screen holding its list resumes. Each test registers a host, opens a list through
 * AdManager, builds that screen from the started intent, and waits for its items. It then runs a
 * SubmitTask and pauses and resumes the screen, which is the point where the record is read. The
 * wall list marks the item and shows the reward message, the sign list signs the task, and the hub
 * asks /mdui/reward for a wall task but not for a market task.
 */
package com.drabevia.sdk.mduisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;
import testsupport.Await;

/** A finished task's record (from the server's answer to its report) shows when its list comes back. */
@RunWith(RobolectricTestRunner.class)
public class PendingTaskTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MdUiSupport.freshStart();
    }

    /**
     * Builds the screen from the intent the host last started and runs setup, so it starts as it
     * would from a real openXxx call.
     */
    private static <T extends Activity> ActivityController<T> open(Activity host, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(host).getNextStartedActivity()).setup();
    }

    @Test
    public void theWallListShowsTheFinishedTasksMessageAndList() throws Exception {
        Activity host = MdUiSupport.registered();
        AdManager.getInstance(host).openWallList(host);
        ActivityController<WallListActivity> controller = open(host, WallListActivity.class);
        WallListActivity list = controller.get();
        // Waits for the five wall tasks first, so the record is applied to a loaded list.
        Await.until("the tasks", () -> list.adapter.getItemCount() == 5);
        // SubmitTask sends the report for task 101 with DOWNLOAD_SUCCESS and stores the server's
        // answer in PendingTaskHolder.
        new SubmitTask(host, "101", Constants.DOWNLOAD_SUCCESS, "wall", "com.standin.reader").run();
        // The record is read on resume, so pausing and resuming is what brings the dialog up.
        controller.pause().resume();
        assertEquals("任务完成，获得50金币", MdUiSupport.dialogMessage());
        // Item 0 is task 101, whose status the record sets to 2.
        assertEquals(2, MdUiSupport.items(list.adapter).get(0).getStatus());
        // After it is shown, the record is no longer marked finished, so a later resume does not
        // show it again.
        assertFalse(PendingTaskHolder.get().isTaskFinished());
    }

    @Test
    public void theSignListSignsTheFinishedSignTask() {
        Activity host = MdUiSupport.registered();
        AdManager.getInstance(host).openDailySign(host);
        ActivityController<DailySignActivity> controller = open(host, DailySignActivity.class);
        Await.until("the sign tasks", () -> controller.get().adapter.getItemCount() == 3);
        new SubmitTask(host, "202", Constants.DOWNLOAD_SUCCESS, "sign", "com.standin.news").run();
        controller.pause().resume();
        assertEquals("签到成功，获得20金币", MdUiSupport.dialogMessage());
        // The sign screen posts the finished task's id to /mdui/sign.
        assertEquals("202", server.received("/mdui/sign").get(0).param("id"));
    }

    @Test
    public void theHubsCommonPageAsksTheRewardOfAFinishedTaskButNotOfAMarketTask() {
        Activity host = MdUiSupport.registered();
        AdManager.getInstance(host).openCommonTaskList(host);
        ActivityController<TaskActivity> controller = open(host, TaskActivity.class);
        Await.until("the common page", () -> !controller.get().getSupportFragmentManager().getFragments().isEmpty());
        new SubmitTask(host, "102", Constants.DOWNLOAD_SUCCESS, "wall", "com.standin.weather").run();
        controller.pause().resume();
        assertEquals("恭喜获得40金币", MdUiSupport.dialogMessage());

        // This SubmitTask form carries the market task 301 with status 7; its record leaves
        // isTaskFinished false, so no second reward request is made.
        new SubmitTask(host, "301", "7", "com.standin.ledger").run();
        controller.pause().resume();
        assertFalse(PendingTaskHolder.get().isTaskFinished());
        // Only the wall task's reward was asked.
        assertEquals(1, server.received("/mdui/reward").size());
    }
}
