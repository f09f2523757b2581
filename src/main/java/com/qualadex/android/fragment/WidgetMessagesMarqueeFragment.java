/*
 * Shows a paged strip of at most four messages, with dot indicators and a link to the full message
 * list. The adapter is created once in onCreate, attached to the pager in onCreateView, and
 * refilled by reloadMessages on every onResume. The load callback sets which views are visible
 * from the message count, then passes the capped list to the adapter.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.Debug;
import com.qualadex.android.MessageHelper;
import com.qualadex.android.R;
import com.qualadex.android.adapter.WidgetMessagesMarqueeAdapter;

import java.util.ArrayList;

public class WidgetMessagesMarqueeFragment extends BaseFragment {

    /**
     * Maximum number of messages shown as pages, and the count the "view all" link passes to
     * MessageHelper.openMessages.
     */
    private static final int MESSAGES_LIMIT = 4;

    private TabLayout mTabLayout;

    private View mViewAll;

    private ViewPager2 mViewPager;

    private WidgetMessagesMarqueeAdapter mWidgetMessagesMarqueeAdapter;

    public static WidgetMessagesMarqueeFragment newInstance() {
        return new WidgetMessagesMarqueeFragment();
    }

    /**
     * The callback's second and third arguments are ignored; only the loaded list is used.
     */
    private void reloadMessages() {
        Debug.v();

        MessageHelper.loadMessages(mContext, true, (messageArrayList, isCacheMiss, lastRefreshIntervalMillis) -> {
            Debug.v("Messages loaded: %d", messageArrayList.size());
            // With 6 messages, the widget, "view all" and the dots all show, and the first 4
            // become pages. With 1 message, the link and dots are hidden and the list is passed as
            // it is. With 0 messages, the whole widget is hidden.
            mView.setVisibility((messageArrayList.size() > 0) ? View.VISIBLE : View.GONE);
            mViewAll.setVisibility((messageArrayList.size() > MESSAGES_LIMIT) ? View.VISIBLE : View.GONE);
            mTabLayout.setVisibility((messageArrayList.size() > 1) ? View.VISIBLE : View.GONE);

            ArrayList visibleMessages;

            if (messageArrayList.size() > MESSAGES_LIMIT) {
                // Copies the sublist so the adapter receives its own list rather than a view into
                // the loaded one.
                visibleMessages = new ArrayList<>(messageArrayList.subList(0, MESSAGES_LIMIT));
            } else {
                visibleMessages = messageArrayList;
            }

            mWidgetMessagesMarqueeAdapter.refreshMessages(visibleMessages);
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, which attaches this adapter to the pager, so it must exist
        // by then.
        mWidgetMessagesMarqueeAdapter = new WidgetMessagesMarqueeAdapter(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_messages_marquee, container, false);

        mViewAll = mView.findViewById(R.id.view_all);
        mViewAll.setOnClickListener(view -> MessageHelper.openMessages(mContext, MESSAGES_LIMIT));

        mViewPager = mView.findViewById(R.id.view_pager);
        mViewPager.setAdapter(mWidgetMessagesMarqueeAdapter);
        // Keeps one page on each side of the current page built.
        mViewPager.setOffscreenPageLimit(1);

        mTabLayout = mView.findViewById(R.id.page_indicator);
        // Tabs act only as page dots, so the configure callback sets no text or icon.
        new TabLayoutMediator(mTabLayout, mViewPager, (tab, position) -> {
            // NOOP
        }).attach();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so messages changed elsewhere appear when the user returns.
        reloadMessages();
    }

    @Override
    public void updateView(int updateType) {

    }
}
