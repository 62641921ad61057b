/*
 * Drives MDModule through the test Bridge as JS would after registering a user. Three
 * getCommonAdList calls must come back as a resolved list, a rejection and an empty list. Opening
 * the detail of the second listed entry must then emit an MD_DOWNLOAD_START event.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drabevia.sdk.mdsdk.MdSupport;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.sdk.mdsdk.MDModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.Await;
import testsupport.Bridge;
import testsupport.Bridge.Answer;

/** The task wall as JS drives it through MDModule: lists as promises, a download as events. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MdSupport.DeviceDownloads.class)
public class MDModuleTest {

    @Test
    public void listsComeAsPromisesAndADownloadAsEvents() throws Exception {
        MdSupport.freshStart();
        Bridge bridge = new Bridge();
        MDModule md = bridge.module("MDModule");
        md.registerApp("app1", "key1", "user1");
        // Registration completes off the test thread, so Await idles the main looper until
        // MdSupport reports a non-empty token; only then are lists requested.
        Await.until("the token", () -> !MdSupport.token().isEmpty());

        Answer ads = new Answer();
        md.getCommonAdList(1, 1, 10, ads);
        Answer refused = new Answer();
        md.getCommonAdList(1, 0, 10, refused);
        Answer empty = new Answer();
        md.getCommonAdList(1, 9, 10, empty);
        // All three calls are sent before waiting, so their answers may arrive in any order; each
        // Answer keeps its own outcome.
        Await.until("the answers", () -> ads.answered() && refused.answered() && empty.answered());
        JavaOnlyMap answer = (JavaOnlyMap) ads.value;
        assertEquals(0, answer.getInt("code"));
        JavaOnlyMap first = (JavaOnlyMap) ((JavaOnlyArray) answer.get("list")).get(0);
        assertEquals("201", first.getString("id"));
        // Answer joins code and message with a space, so this is code "ERROR" with message
        // "getCommonAdList.onLoadAdFailure".
        assertEquals("ERROR getCommonAdList.onLoadAdFailure", refused.rejected);
        assertEquals("{\"code\":0,\"list\":[]}", empty.value.toString());

        JavaOnlyMap missing = (JavaOnlyMap) ((JavaOnlyArray) answer.get("list")).get(1);
        md.gotoCommonDetail(1, missing);
        // The download is reported as an event to JS rather than through a promise, so the test
        // polls the recorded events for the entry's id.
        Await.until("the download start", () -> bridge.context.events.contains("MD_DOWNLOAD_START [202]"));
        assertNull(ads.rejected);
    }
}
