/*
 * Shows a list of fixed demo rows, each with its own countdown deadline. onCreate builds the rows
 * from getTimerItemList and hands them to TimeDownLvAdapter, which does the per-row timing.
 * onDestroy tells the adapter to cancel all its timers so nothing keeps running after the screen
 * is gone.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.adpter.TimeDownLvAdapter;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.bean.TimeDownItem;

import java.util.ArrayList;
import java.util.List;

public class TimeDownActivity extends AppCompatActivity {

    private ListView mListView;
    private TimeDownLvAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_down);
        mListView = (ListView) findViewById(R.id.lv_time_down);
        setAdapter();
    }

    /**
     * The list is built once per onCreate, so each deadline is measured from when the screen is
     * created.
     */
    private void setAdapter() {
        mAdapter = new TimeDownLvAdapter(this, getTimerItemList());
        mListView.setAdapter(mAdapter);
    }

    /**
     * 初始化倒计时演示数据
     *
     * @return 待展现的列表数据
     */
    public static List<TimeDownItem> getTimerItemList() {
        // Fifteen rows kept in insertion order, not sorted by deadline; each deadline is an
        // absolute time in milliseconds.
        List<TimeDownItem> list = new ArrayList<>();
        // currentTimeMillis is read again for each row, so A ends about 11 000 ms after this line
        // and F, the longest, about 98 000 ms.
        list.add(new TimeDownItem("A千万种心动", System.currentTimeMillis() + 11 * 1000));
        list.add(new TimeDownItem("B千万种心动", System.currentTimeMillis() + 22 * 1000));
        list.add(new TimeDownItem("C千万种心动", System.currentTimeMillis() + 26 * 1000));
        list.add(new TimeDownItem("D千万种心动", System.currentTimeMillis() + 33 * 1000));
        list.add(new TimeDownItem("E千万种心动", System.currentTimeMillis() + 24 * 1000));
        list.add(new TimeDownItem("F千万种心动", System.currentTimeMillis() + 98 * 1000));
        list.add(new TimeDownItem("G千万种心动", System.currentTimeMillis() + 14 * 1000));
        list.add(new TimeDownItem("H千万种心动", System.currentTimeMillis() + 36 * 1000));
        list.add(new TimeDownItem("I千万种心动", System.currentTimeMillis() + 58 * 1000));
        list.add(new TimeDownItem("J千万种心动", System.currentTimeMillis() + 47 * 1000));
        list.add(new TimeDownItem("K千万种心动", System.currentTimeMillis() + 66 * 1000));
        list.add(new TimeDownItem("L千万种心动", System.currentTimeMillis() + 55 * 1000));
        list.add(new TimeDownItem("M千万种心动", System.currentTimeMillis() + 62 * 1000));
        list.add(new TimeDownItem("N千万种心动", System.currentTimeMillis() + 45 * 1000));
        list.add(new TimeDownItem("O千万种心动", System.currentTimeMillis() + 14 * 1000));
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked for null so destroying the screen does not fail if the adapter was never set;
        // cancelling stops timers that would otherwise outlive the activity.
        if (mAdapter != null) {
            mAdapter.cancelAllTimers();
        }
    }
}
