package com.drabevia.sdk.mduisdk;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/** The pages of the task hub: 0 common tasks, 1 sign tasks, 2 WeChat tasks, 3 market tasks when their tab shows. */
public class TaskPagerAdapter extends FragmentPagerAdapter {
    private final int count;

    public TaskPagerAdapter(TaskActivity activity, FragmentManager fm) {
        this(fm, activity.asoEnabled ? 4 : 3);
    }

    TaskPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new WallListFragment();
            case 1:
                return new DailySignFragment();
            case 2:
                return new WeChatTaskFragment();
            default:
                return new AppMarketFragment();
        }
    }

    @Override
    public int getCount() {
        return count;
    }
}
