/*
 * Tests WallListActivity's paging, its error view and retry, and the hub's pages loading their own
 * lists. Paging state lives in the activity's page, pageSize and loading fields: a running load
 * makes another one be dropped, and the tests expect page to stay put after an empty or failed
 * page. Pull-to-refresh and reaching the end of the list are driven by reflection, on
 * SwipeRefreshLayout's listener and RecyclerView's scroll state.
 */
package com.drabevia.sdk.mduisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import standin.StandInServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class TaskListsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MdUiSupport.freshStart();
    }

    @Test
    public void theWallListLoadsPageByPageOneLoadAtATime() throws Exception {
        Activity host = MdUiSupport.registered();
        AdManager.getInstance(host).openWallList(host);
        WallListActivity list = MdUiSupport.next(host, WallListActivity.class);
        Await.until("the first page", () -> list.adapter.getItemCount() == 5);
        assertEquals(View.GONE, list.loadView.getVisibility());
        assertTrue(lastList().endsWith("&type=1&page=1&size=30"));

        // With pageSize 2 the refresh reloads page 1 with two items; the extra loadPage call right
        // after it is dropped because a load is running, so the server sees two list requests in
        // all.
        list.pageSize = 2;
        pull(list.refreshLayout);
        list.loadPage(false);
        Await.until("the refresh", () -> !list.loading);
        assertEquals("a second load while one runs is dropped", 2, server.received("/mdui/list").size());
        assertEquals(2, list.adapter.getItemCount());
        Field field = WallListActivity.class.getDeclaredField("recyclerView");
        field.setAccessible(true);
        RecyclerView recyclerView = (RecyclerView) field.get(list);
        // Each drag to the end asks for the next page: pages 2 and 3 add two items and one item (5
        // in all), and page 4 comes back empty.
        for (int page = 2; page <= 4; page++) {
            endOfList(recyclerView);
            Await.until("page", () -> !list.loading);
            assertTrue(lastList().endsWith("&page=" + page + "&size=2"));
        }
        assertEquals(5, list.adapter.getItemCount());
        // After the empty page 4, page stays at 3, so the next load asks for page 4 again.
        assertEquals("the empty page is asked again next time", 3, list.page);
    }

    @Test
    public void aFailedLoadShowsTheErrorWhoseRetryLoadsAgain() {
        // A plain activity is used instead of registered() because the user id is empty here,
        // which makes the server refuse the list and the error view show.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // no user yet: the server refuses the lists
        AdManager.getInstance(host).init(host, "app1", "", "key1");
        AdManager.getInstance(host).openWallList(host);
        WallListActivity list = MdUiSupport.next(host, WallListActivity.class);
        // The retry view is the third child of the load view's first child.
        View retry = ((ViewGroup) list.loadView.getChildAt(0)).getChildAt(2);
        Await.until("the error", () -> retry.getVisibility() == View.VISIBLE);
        // A failed next-page load leaves page at 1, so that page is asked for again.
        list.loadPage(true);
        Await.until("the next page", () -> !list.loading);
        assertEquals("a failed next page is asked again next time", 1, list.page);

        // After init with a real user id, retry reloads the first page with five items and hides
        // the load view.
        AdManager.getInstance(host).init(host, "app1", "u" + System.nanoTime(), "key1");
        retry.performClick();
        Await.until("the list", () -> list.adapter.getItemCount() == 5);
        assertEquals(View.GONE, list.loadView.getVisibility());
    }

    @Test
    public void theHubsPagesLoadTheirListsWithTheMarketTasksOnTopOfTheCommonOnes() throws Exception {
        Activity host = MdUiSupport.registered();
        AdManager.getInstance(host).openCommonTaskList(host);
        TaskActivity hub = MdUiSupport.next(host, TaskActivity.class);
        WallListFragment common = page(hub, WallListFragment.class);
        // The common page holds the five wall tasks plus the two market tasks, with a market (aso)
        // task first.
        Await.until("the common tasks and the market tasks", () -> common.adapter.getItemCount() == 7);
        assertEquals("aso", MdUiSupport.items(common.adapter).get(0).getType());
        DailySignFragment sign = page(hub, DailySignFragment.class);
        Await.until("the sign tasks", () -> sign.adapter.getItemCount() == 3);

        // Moving the pager to position 3 brings the market page and its neighbour, the WeChat
        // page, into the fragment manager; the WeChat page asks for its list once.
        hub.viewPager.setCurrentItem(3);
        AppMarketFragment market = page(hub, AppMarketFragment.class);
        Await.until("the market tasks", () -> market.adapter.getItemCount() == 2);
        page(hub, WeChatTaskFragment.class);
        Await.until("the WeChat tasks", () -> server.received("/mdui/wechat/list").size() == 1);
    }

    private String lastList() {
        List<StandInServer.Request> lists = server.received("/mdui/list");
        return lists.get(lists.size() - 1).body;
    }

    /**
     * Waits until the hub's fragment manager holds a fragment of the type, then returns the first
     * one.
     */
    private static <T extends Fragment> T page(TaskActivity hub, Class<T> type) {
        Await.until(type.getSimpleName(), () -> hub.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(hub.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /**
     * Calls the listener that SwipeRefreshLayout keeps in mListener directly, as a pull gesture
     * would.
     */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** A drag that comes to rest at the end of the list. */
    private static void endOfList(RecyclerView recyclerView) throws Exception {
        // Scrolling to the last item and letting layout run for 100 ms, then moving the scroll
        // state from DRAGGING to IDLE, hands any scroll listener an idle state at the end of the
        // list.
        recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        state.invoke(recyclerView, RecyclerView.SCROLL_STATE_DRAGGING);
        state.invoke(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
    }
}
