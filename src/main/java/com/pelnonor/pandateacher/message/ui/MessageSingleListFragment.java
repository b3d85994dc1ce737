/*
 * Shows one message-center list, chosen by the "msgType" argument, and hands all loading to
 * MessageSingleListPresenter. The presenter reports back through the view methods below, which
 * switch among the list, the empty panel, the network-error panel and the load-more footers.
 * Pull-to-refresh, automatic load-more, the retry panel and sticky MessageReadEvent posts all call
 * into the presenter. An item click logs a tracking event, reports the message as read and opens
 * its link. The fragment listens on EventBus while its view exists and re-binds its cards on each
 * resume.
 */
package com.pelnonor.pandateacher.message.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.othershe.baseadapter.ViewHolder;
import com.othershe.baseadapter.interfaces.OnItemClickListener;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.ui.base.BaseFragment;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.message.contract.MessageSingleListContract;
import com.pelnonor.pandateacher.message.model.MessageReadEvent;
import com.pelnonor.pandateacher.message.model.MsgList;
import com.pelnonor.pandateacher.message.presenter.MessageSingleListPresenter;
import com.pelnonor.pandateacher.push.PushUtils;
import com.pelnonor.pandateacher.tracking.EventTracker;

import gorden.refresh.JRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 消息中心单条样式的列表
 */

public class MessageSingleListFragment extends BaseFragment implements MessageSingleListContract.MessageSingleListView {

    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.ll_empty) LinearLayout llEmpty;
    @BindView(R.id.ll_network_error) LinearLayout llNetworkError;
    @BindView(R.id.swipeRefreshLayout) JRefreshLayout swipeRefreshLayout;

    /**
     * Created in the constructor, so it already exists before any lifecycle callback uses it.
     */
    private MessageSingleListPresenter presenter;
    private MessageCardAdapter adapter;

    /**
     * msgType is read back from the arguments in onCreateView, onViewCreated and the click
     * handler. A fragment built with the plain constructor has null arguments, so those calls
     * would throw.
     */
    public static MessageSingleListFragment newInstance(String msgType) {

        MessageSingleListFragment fragment = new MessageSingleListFragment();

        Bundle args = new Bundle();
        args.putString("msgType", msgType);
        fragment.setArguments(args);

        return fragment;
    }

    public MessageSingleListFragment() {
        this.presenter = new MessageSingleListPresenter();
    }

    @Override
    protected BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_single_list;
    }

    @Override
    public void onResume() {
        Logger.d("SingleListFragment", "onResume: ");
        super.onResume();
        // Re-binds the cards without reloading, so each card checks MessageViewModel's read marks
        // again. This relies on initViews having created the adapter before the first resume.
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        presenter.setMsgType(getArguments().getString("msgType"));
        // EventBus throws if the same subscriber registers twice, so registration is guarded for
        // when the view is created again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Logger.d("SingleListFragment", "onViewCreated: ");
        super.onViewCreated(view, savedInstanceState);
        String msgType = getArguments().getString("msgType");
        presenter.setMsgType(msgType);
        // This runs only after the presenter has received msgType above.
        swipeRefreshLayout.c();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in onCreateView. Events are only handled while the view
        // exists, so a refresh never reports to destroyed views.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Sticky delivery means a MessageReadEvent posted before this fragment registered still
     * arrives on registration. Removing the event after refreshing stops it from being replayed at
     * the next registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageCenterListRefresh(MessageReadEvent event) {
        presenter.refresh();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    protected void initViews(View rootView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Starts with an empty list and load-more enabled. The loading, end and failure footers
        // set here are the ones showNoMore and finishLoadMore switch to.
        adapter = new MessageCardAdapter(getContext(), new ArrayList<MsgList.MsgItem>(), true);
        adapter.openAutoLoadMore();
        // The boolean passed to the listener is ignored; every load-more request goes to
        // presenter.loadMore.
        adapter.setOnLoadMoreListener(first -> loadMore(first));
        adapter.setLoadingView(R.layout.layout_loading_footer);
        adapter.setLoadEndView(R.layout.layout_load_end_footer);
        adapter.setLoadFailedView(R.layout.layout_load_fail_footer);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener<MsgList.MsgItem>() {
            @Override
            public void onItemClick(ViewHolder viewHolder, MsgList.MsgItem item, int position) {
                // For tracking, msgType "1" is logged as tab "invitation". Any other value,
                // including the "" default when the argument is absent, is logged as "notice".
                String msg_type = MessageSingleListFragment.this.getArguments().getString("msgType", "");
                Map<String, Object> properties = new HashMap<>();
                properties.put("teacher_id", PreferenceUtils.get(getActivity(), "teacher_id", ""));
                properties.put("tab_name", msg_type.equals("1") ? "invitation" : "notice");
                EventTracker.track(getString(R.string.event_pa_th_message_list_card_click), properties);

                // The read status is reported by id before the item's link is opened.
                PushUtils.reportReadStatus(item.getId());
                PushUtils.handlePushLink(getActivity(), item.getUrl());
            }
        });
        swipeRefreshLayout.setJRefreshListener(new JRefreshLayout.a_2() {

            @Override
            public void a(JRefreshLayout jRefreshLayout) {
                presenter.refresh();
            }
        });

    }

    private void loadMore(boolean first) {
        presenter.loadMore();
    }

    @OnClick(R.id.ll_network_error)
    public void onNetworkErrorClick(View view) {
        // The error panel itself is the retry button. Tapping it lets the presenter decide what to
        // reload.
        presenter.retry();
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showEmpty() {
        // Each state method hides the other panels, so only one of the list, empty panel and error
        // panel is visible at a time.
        swipeRefreshLayout.a(true);
        recyclerView.setVisibility(View.GONE);
        llEmpty.setVisibility(View.VISIBLE);
        llNetworkError.setVisibility(View.GONE);
    }

    @Override
    public void showMessages(List<MsgList.MsgItem> messages) {
        swipeRefreshLayout.a(true);
        // Replaces the whole data set rather than appending, so after this call the list shows
        // exactly the given messages.
        adapter.reset();
        adapter.setNewData(messages);
        adapter.notifyDataSetChanged();

        recyclerView.setVisibility(View.VISIBLE);
        llEmpty.setVisibility(View.GONE);
        llNetworkError.setVisibility(View.GONE);
    }

    @Override
    public void showNoMore() {
        adapter.loadEnd();
    }

    @Override
    public void finishLoadMore() {
        // Ends load-more with the load-failed footer set in initViews.
        adapter.g();
        adapter.loadFailed();
    }

    @Override
    public void finishRefresh() {
        // Passes false to the refresh layout where the success paths pass true, then shows only
        // the network-error panel. This is the view for a failed refresh.
        swipeRefreshLayout.a(false);
        recyclerView.setVisibility(View.GONE);
        llEmpty.setVisibility(View.GONE);
        llNetworkError.setVisibility(View.VISIBLE);
    }
}
