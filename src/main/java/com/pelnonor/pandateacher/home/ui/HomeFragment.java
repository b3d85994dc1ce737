/*
 * Shows the home screen: a video header above a list of sketch, banner and question rows, plus a
 * banner popup and a message badge. On view creation it gets HomeViewModel and BannerViewModel,
 * builds the list and player, then observes the first banner position; each banner result stores
 * the banners and asks for home data, whose result rebuilds the rows. Pull-to-refresh and error
 * retry repeat the banner request without adding observers, so results pass through the observers
 * registered first. The player and controller made in initHeader are shared by the lifecycle
 * callbacks, the EventBus handler and the home-data handler.
 */
package com.pelnonor.pandateacher.home.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.DensityUtil;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.banner.holder.BannerViewHolder;
import com.pelnonor.pandalibrary.banner.model.BannerData;
import com.pelnonor.pandalibrary.banner.model.BannerItem;
import com.pelnonor.pandalibrary.banner.viewmodel.BannerViewModel;
import com.pelnonor.pandalibrary.banner.widget.BannerDialog;
import com.pelnonor.pandalibrary.base.BaseFragment;
import com.pelnonor.pandalibrary.base.LibBaseApplication;
import com.pelnonor.pandalibrary.base.model.ErrorsModel;
import com.pelnonor.pandalibrary.base.model.ResponseModel;
import com.pelnonor.pandalibrary.base.widget.PandaDataListSwipeRefreshLayout;
import com.pelnonor.pandalibrary2.ui.widget.PrimaryRelativeLayout;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.holder.IdWrapper;
import com.pelnonor.pandateacher.home.adapter.HomeSectionAdapter;
import com.pelnonor.pandateacher.home.model.BannerList;
import com.pelnonor.pandateacher.home.model.HomeData;
import com.pelnonor.pandateacher.home.model.HomeItem;
import com.pelnonor.pandateacher.home.model.MsgCount;
import com.pelnonor.pandateacher.home.model.QuestionList;
import com.pelnonor.pandateacher.home.model.Sketch;
import com.pelnonor.pandateacher.home.viewmodel.HomeViewModel;
import com.pelnonor.pandateacher.message.ui.MessageListActivity;
import com.pelnonor.pandateacher.tracking.EventTracker;
import com.pelnonor.pandateacher.widget.EntranceView;
import com.pelnonor.player.OnPlayerEventListener;
import com.pelnonor.player.OnScreenModeChangeListener;
import com.pelnonor.player.VideoPlayer;
import com.pelnonor.player.ui.view.BasisVideoController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * DESC: Home页的界面
 */
public class HomeFragment extends BaseFragment {

    public static String TAG = "HomeFragment";

    @BindView(R.id.rlv_section_list)
    RecyclerView rlvSectionList;

    @BindView(R.id.swipeRereshLayout)
    PandaDataListSwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.id_primary_relative_layout)
    PrimaryRelativeLayout primaryRelativeLayout;

    @BindView(R.id.entranceView)
    EntranceView entranceView;

    HomeViewModel viewModel;

    private VideoPlayer videoPlayer;
    private ImageView coverImage;
    private HomeSectionAdapter sectionAdapter;
    /**
     * Created in initVideoPlayer, and onEvent and the home-data handler dereference it, so both
     * depend on initViews having run.
     */
    private BasisVideoController videoController;
    private BannerViewModel bannerViewModel;

    private View headerView;
    /**
     * True once this view has an observer on the home-data LiveData, after which banner results
     * only re-request home data. It is reset in onDestroyView so a recreated view registers again
     * with its own lifecycle owner.
     */
    private boolean homeDataObserved;
    /**
     * Latest banners from the first position, stored before home data is requested so the
     * home-data handler builds the banner row from them; null or empty means no banner row.
     */
    private List<BannerItem> homeBanners;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter is used here, and data arrives through the view models fetched in
        // onViewCreated.
        return null;
    }

    /**
     * The views are set up in initViews, once the view models exist.
     */
    @Override
    protected void initView() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view models must exist before initViews and the loads below use them. EventBus
        // registration comes last, so onEvent cannot run before videoController is created.
        viewModel = viewModelProvider.get(HomeViewModel.class);
        bannerViewModel = viewModelProvider.get(BannerViewModel.class);
        initViews();
        // Passing true registers the banner observer, whose first result triggers the first
        // home-data request.
        loadBanners(true);
        observeBannerPopup(true);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated follows onViewCreated, so the player found in initHeader already
        // exists here.
        if (videoPlayer != null) videoPlayer.init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The count LiveData is held by the shared MessageViewModel instance, so counts changed
        // elsewhere update this badge too.
        viewModel.getMsgCount().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                updateBadge((MsgCount) o);
            }
            public void updateBadge(MsgCount msgCount) {
                // The dot shows if any item's num is a number above zero, and the loop stops at
                // the first such item. For example, with nums "0", "" and "2", "0" fails, "" is
                // skipped and "2" shows the dot. A null count or a null list hides it.
                boolean dotVisible = false;
                if (msgCount != null && msgCount != null) {
                    List<MsgCount.MsgItem> list = msgCount.getList();
                    if (list != null) {
                        for (MsgCount.MsgItem item : list) {
                            String num = item.getNum();
                            if (!TextUtils.isEmpty(num) && Integer.parseInt(num) > 0) {
                                dotVisible = true;
                                break;
                            }
                        }
                    }
                }
                entranceView.setDotVisible(dotVisible);
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused while the fragment is paused, and onDestroyView later stops and
        // releases the player.
        if (videoPlayer != null) videoPlayer.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with register in onViewCreated, so each view is registered once and no event
        // reaches a destroyed view.
        EventBus.getDefault().unregister(this);
        homeDataObserved = false;
        if (videoPlayer != null) {
            videoPlayer.stopPlayback(true);
            videoPlayer.release();
        }
    }

    @Subscribe
    public void onEvent(IdWrapper idWrapper) {
        // A nonzero value pauses a playing video and turns off orientation switching in the
        // controller, and zero turns it back on.
        if (idWrapper.getValue() != 0) {
            if (videoPlayer != null && videoPlayer.isPlaying()) videoPlayer.pause();
            videoController.setEnableOrientation(false);
        } else {
            videoController.setEnableOrientation(true);
        }
    }

    /**
     * With load true, a LiveData observer is added and each result goes to updateHomeList. Without
     * it, the request is only repeated, so retry and refresh add no second observer.
     */
    private void loadBanners(boolean load) {
        if (load) {
            bannerViewModel.getBannersPos1()
                    .observe(getViewLifecycleOwner(), new Observer() {
                        @Override
                        public void onChanged(Object o) {
                            // load is true inside this observer, since it is created only on that
                            // path, so later banner results reach updateHomeList with true, where
                            // homeDataObserved decides between observing and re-requesting.
                            handleBanners((ResponseModel<BannerData>) o);
                        }
                        public void handleBanners(ResponseModel<BannerData> responseModel) {

                            // Missing data still calls updateHomeList with null, so home data
                            // loads even without banners.
                            if (responseModel.getData() != null) {
                                updateHomeList(load, responseModel.getData().getBanners());
                            } else {
                                updateHomeList(load, null);
                            }
                        }
                    });
        } else {
            bannerViewModel.getBannersPos1();
        }
    }


    /**
     * Shows the banners of the third position in a BannerDialog, and a failed response or a null
     * or empty list shows nothing.
     */
    private void observeBannerPopup(boolean load) {
        bannerViewModel.getBannersPos3()
                .observe(getViewLifecycleOwner(), new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        showBannerPopup((ResponseModel<BannerData>) o);
                    }
                    public void showBannerPopup(ResponseModel<BannerData> responseModel) {

                        if (responseModel.isSuccess()) {
                            BannerData data = responseModel.getData();
                            if (data == null || data.getBanners() == null || data.getBanners().size() <= 0) return;
                            if (responseModel.getData().getBanners() != null) {

                                BannerDialog dialog = new BannerDialog(getContext());

                                // The factory gives the dialog a new BannerViewHolder each time it
                                // asks for one.
                                dialog.setBannerData(responseModel.getData().getBanners(), () -> {
                                    return createBannerViewHolder();
                                });

                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setOnBannerShowListener(new BannerDialog.OnBannerShowListener() {
                                    @Override
                                    public void onShow(BannerItem banner) {
                                        // Each banner the dialog shows is tracked by its name.
                                        EventTracker.track(getString(R.string.event_key_pa_th_popup_banner_view), getString(R.string.event_properties_key_banner_name), banner.getName());
                                    }
                                });

                                dialog.setOnBannerClickListener(new BannerDialog.OnBannerClickListener() {
                                    @Override
                                    public void onBannerClick(BannerItem banner, int pos) {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put(getString(R.string.event_properties_key_banner_name), banner.getName());
                                        // pos is zero-based but the rank sent is one-based, so the
                                        // first banner is rank 1.
                                        map.put(getString(R.string.event_properties_key_banner_rank), pos + 1);
                                        EventTracker.track(getString(R.string.event_key_pa_th_popup_banner_click), map);
                                    }
                                });

                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog1) {
                                        // Each dismissal advances index and shows the same dialog
                                        // again while index is below the banner count. With 3
                                        // banners and index starting at 0, it appears for 0, 1 and
                                        // 2 and stays closed once index reaches 3.
                                        dialog.index++;
                                        if (dialog.getBanners() != null && dialog.index < dialog.getBanners().size()) {
                                            dialog.show();
                                        }
                                    }
                                });

                                dialog.show();
                            }
                        }
                    }

                    private BannerViewHolder createBannerViewHolder() {
                        return new BannerViewHolder();
                    }
                });
    }

    @OnClick
    public void goToMsgCenter() {
        Map<String, Object> map = new HashMap<>();
        // teacher_id falls back to an empty string when none is stored, and it is sent with the
        // click event before the message list opens.
        String teacherId = (String) PreferenceUtils.get(getActivity(), "teacher_id", "");
        map.put("teacher_id", teacherId);
        EventTracker.track(getString(R.string.event_pa_th_all_message_entry_click), map);
        MessageListActivity.start(getContext());
    }

    protected void initViews() {
        rlvSectionList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rlvSectionList.setLayoutManager(manager);
        // Refresh turns on the spinner and repeats the banner request, and the home-data handler
        // turns the spinner off.
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);
        // Retry shows the loading state and requests the data again.
        primaryRelativeLayout.setErrorRetryListener(() -> {
            showLoading();
            loadBanners(false);
        });
        // The adapter must exist before initHeader, which adds the header view to it.
        sectionAdapter = new HomeSectionAdapter(null);
        rlvSectionList.setAdapter(sectionAdapter);
        initHeader();
    }

    private void refreshData() {
        setRefreshing(true);
        loadBanners(false);
    }

    private void showLoading() {
        primaryRelativeLayout.showLoading();
    }

    private void initHeader() {
        headerView = getLayoutInflater().inflate(R.layout.view_home_video_header, null);
        videoPlayer = (VideoPlayer) headerView.findViewById(R.id.vp_video_player);
        coverImage = (ImageView) headerView.findViewById(R.id.iv_player_screen_frame);
        //默认隐藏视频播放器，有数据时才显示
        headerView.setVisibility(View.INVISIBLE);
        // As an adapter header, the video sits above the first section row and scrolls with the
        // list.
        sectionAdapter.addHeaderView(headerView);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoPlayer.getLayoutParams();
        // The width is the screen width less 48 dp when density is above 2.0, or less 56 dp
        // otherwise.
        layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels
                - DensityUtil.dp2px(getContext(), DensityUtil.getDensity(getContext()) > 2.0f ? 48.0f : 56.0f);
        // The height keeps 16:9. For example, a width of 936 px gives 936 * 9 = 8424, which
        // divided by 16f is 526.5 and rounds to 527 px.
        layoutParams.height = Math.round((layoutParams.width * 9) / (16f));
        ((RelativeLayout.LayoutParams) layoutParams).topMargin = DensityUtil.dp2px(getContext(), DensityUtil.getDensity(getContext()) > 2.0f ? 16.0f : 24.0f);
        ((RelativeLayout.LayoutParams) layoutParams).leftMargin = DensityUtil.dp2px(getContext(), DensityUtil.getDensity(getContext()) > 2.0f ? 4.0f : 12.0f);
        videoPlayer.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        // The cover frame is the player size plus 11 dp in width and 30 dp in height when density
        // is above 2.0, or plus 30 dp and 46 dp otherwise.
        layoutParams2.width = layoutParams.width + DensityUtil.dp2px(getContext(), DensityUtil.getDensity(getContext()) > 2.0f ? 11.0f : 30.0f);
        layoutParams2.height = layoutParams.height + DensityUtil.dp2px(getContext(), DensityUtil.getDensity(getContext()) > 2.0f ? 30.0f : 46.0f);

        ((RelativeLayout.LayoutParams) layoutParams).topMargin = DensityUtil.dp2px(getContext(), DensityUtil.getDensity(getContext()) > 2.0f ? 16.0f : 24.0f);

        coverImage.setLayoutParams(layoutParams2);
        // The controller is made only after the player is found, since initVideoPlayer does
        // nothing when videoPlayer is null.
        initVideoPlayer();
    }

    /**
     * Stores the banners, then either registers the single home-data observer on the first load
     * for this view or just re-requests home data. A new value reaches that observer because
     * getHomeData returns the same LiveData.
     */
    private void updateHomeList(boolean load, List<BannerItem> data) {
        homeBanners = data;
        if (load && !homeDataObserved) {
            homeDataObserved = true;
            viewModel.getHomeData()
                    .observe(getViewLifecycleOwner(), new Observer() {
                        @Override
                        public void onChanged(Object o) {
                            handleHomeData((ResponseModel<HomeData>) o);
                        }
                        public void handleHomeData(ResponseModel<HomeData> responseModel) {
                            // The spinner stops on success and failure alike.
                            stopRefreshing();
                            // Rows are rebuilt from scratch each time: every sketch as its own
                            // row, then one banner row, then one question row, while the video
                            // goes to the header. For example, 2 sketches, 3 banners and 4
                            // questions give item types 1, 1, 2 and 3.
                            List<HomeItem> sectionList = new ArrayList<>();
                            if (responseModel.isSuccess()) {
                                HomeData homeData = responseModel.getData();
                                if (homeData.getVideos() != null && !homeData.getVideos().isEmpty()) {
                                    // Any non-empty part switches the container to content; if no
                                    // part has data, the container is left as it was and an empty
                                    // row list is set.
                                    primaryRelativeLayout.showContent();
                                    headerView.setVisibility(View.VISIBLE);
                                    // Only the first video is used, and its imgUrl loads into the
                                    // controller's thumbnail.
                                    videoPlayer.setUrl(homeData.getVideos().get(0).url);
                                    Glide.with(getContext()).load(homeData.getVideos().get(0).imgUrl).
                                            into(videoController.getThumb());
                                } else {
                                    // GONE, unlike the initial INVISIBLE, frees the header's space
                                    // when there is no video.
                                    headerView.setVisibility(View.GONE);
                                }
                                if (homeData.getSketches() != null && !homeData.getSketches().isEmpty()) {
                                    primaryRelativeLayout.showContent();
                                    for (Sketch sketch : homeData.getSketches()) {
                                        sectionList.add(new HomeItem(sketch));
                                    }
                                }

                                // Banners come from the stored homeBanners, not from the home
                                // response, so the row reflects the last banner result.
                                if (homeBanners != null && homeBanners.size() > 0) {
                                    primaryRelativeLayout.showContent();
                                    sectionList.add(new HomeItem(new BannerList(homeBanners)));
                                }

                                if (homeData.getQuestions() != null && !homeData.getQuestions().isEmpty()) {

                                    primaryRelativeLayout.showContent();
                                    sectionList.add(new HomeItem(new QuestionList(homeData.getQuestions())));
                                }
                                sectionAdapter.setNewData(sectionList);
                            } else {
                                showError(LibBaseApplication.getContext().getString(R.string.network_error));
                                ErrorsModel errorsModel = responseModel.getErrors().get(0);
                                com.orhanobut.logger.Logger.t("TimetablePresenter").e("getBanner->%s", errorsModel.toString());
                            }
                        }
                    });
        } else {
            viewModel.getHomeData();
        }
    }

    public void initVideoPlayer() {
        if (null != videoPlayer) {
            videoController = new BasisVideoController(getActivity());
            videoPlayer.setController(videoController);
            setupPlayerListeners();
        }
    }
    /**
     * Every listener sends the same event key with a status picked from the player state: 3 as
     * play, 4 as pause and -1 as fail, while other states send nothing. The last argument is the
     * full-screen flag.
     */
    private void setupPlayerListeners() {
        videoPlayer.setOnPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onEvent(int playState) {
                // Here the third argument is TRUE only when the event is 1002, whereas the
                // state-change and screen-mode listeners pass the muted flag instead.
                if (playState == 1002) {
                    if (videoPlayer.getCurrentPlayState() == 3) {
                        EventTracker.trackPlayerStatus(R.string.event_key_pa_th_shouye_player_click, "play", "TRUE", videoPlayer.isFullScreen() ? "TRUE" : "FALSE");
                    } else if (videoPlayer.getCurrentPlayState() == 4) {
                        EventTracker.trackPlayerStatus(R.string.event_key_pa_th_shouye_player_click, "pause", "TRUE", videoPlayer.isFullScreen() ? "TRUE" : "FALSE");
                    } else if (videoPlayer.getCurrentPlayState() == -1) {
                        EventTracker.trackPlayerStatus(R.string.event_key_pa_th_shouye_player_click, "fail", "TRUE", videoPlayer.isFullScreen() ? "TRUE" : "FALSE");
                    }
                } else {
                    if (videoPlayer.getCurrentPlayState() == 3) {
                        EventTracker.trackPlayerStatus(R.string.event_key_pa_th_shouye_player_click, "play", "FALSE", videoPlayer.isFullScreen() ? "TRUE" : "FALSE");
                    } else if (videoPlayer.getCurrentPlayState() == 4) {
                        EventTracker.trackPlayerStatus(R.string.event_key_pa_th_shouye_player_click, "pause", "FALSE", videoPlayer.isFullScreen() ? "TRUE" : "FALSE");
                    } else if (videoPlayer.getCurrentPlayState() == -1) {
                        EventTracker.trackPlayerStatus(R.string.event_key_pa_th_shouye_player_click, "fail", "FALSE", videoPlayer.isFullScreen() ? "TRUE" : "FALSE");
                    }
                }
            }

            @Override
            public void onPlayStateChanged(int playerState) {

                if (playerState == 3) {
                    EventTracker.trackPlayerStatus(R.string.event_key_pa_th_shouye_player_click, "play", videoPlayer.isMuted() ? "TRUE" : "FALSE", videoPlayer.isFullScreen() ? "TRUE" : "FALSE");
                } else if (playerState == 4) {
                    EventTracker.trackPlayerStatus(R.string.event_key_pa_th_shouye_player_click, "pause", videoPlayer.isMuted() ? "TRUE" : "FALSE", videoPlayer.isFullScreen() ? "TRUE" : "FALSE");
                } else if (playerState == -1) {
                    EventTracker.trackPlayerStatus(R.string.event_key_pa_th_shouye_player_click, "fail", videoPlayer.isMuted() ? "TRUE" : "FALSE", videoPlayer.isFullScreen() ? "TRUE" : "FALSE");
                }
            }
        });

        videoPlayer.setOnScreenModeChangeListener(new OnScreenModeChangeListener() {
            @Override
            public void onScreenModeChanged(boolean screenScaleType) {
                // Here the full-screen argument comes from the callback flag rather than from
                // isFullScreen.
                if (screenScaleType) {
                    if (videoPlayer.getCurrentPlayState() == 3) {
                        EventTracker.trackPlayerStatus(R.string.event_key_pa_th_shouye_player_click, "play", videoPlayer.isMuted() ? "TRUE" : "FALSE", "TRUE");
                    } else if (videoPlayer.getCurrentPlayState() == 4) {
                        EventTracker.trackPlayerStatus(R.string.event_key_pa_th_shouye_player_click, "pause", videoPlayer.isMuted() ? "TRUE" : "FALSE", "TRUE");
                    } else if (videoPlayer.getCurrentPlayState() == -1) {
                        EventTracker.trackPlayerStatus(R.string.event_key_pa_th_shouye_player_click, "fail", videoPlayer.isMuted() ? "TRUE" : "FALSE", "TRUE");
                    }
                } else {
                    if (videoPlayer.getCurrentPlayState() == 3) {
                        EventTracker.trackPlayerStatus(R.string.event_key_pa_th_shouye_player_click, "play", videoPlayer.isMuted() ? "TRUE" : "FALSE", "FALSE");
                    } else if (videoPlayer.getCurrentPlayState() == 4) {
                        EventTracker.trackPlayerStatus(R.string.event_key_pa_th_shouye_player_click, "pause", videoPlayer.isMuted() ? "TRUE" : "FALSE", "FALSE");
                    } else if (videoPlayer.getCurrentPlayState() == -1) {
                        EventTracker.trackPlayerStatus(R.string.event_key_pa_th_shouye_player_click, "fail", videoPlayer.isMuted() ? "TRUE" : "FALSE", "FALSE");
                    }
                }
            }
        });
    }
    /**
     * 请求数据失败时调用
     */
    public void showError(String error) {
        ToastUtils.showShort(error);
        // The toast always shows, but the full error view replaces the screen only when the list
        // is empty, so rows from an earlier success stay visible after a failed refresh.
        if (null != sectionAdapter && sectionAdapter.getData() != null) {
            List<HomeItem> list = sectionAdapter.getData();
            if (list.isEmpty()) {
                primaryRelativeLayout.showError(error);
            }
        }
    }

    public void stopRefreshing() {
        setRefreshing(false);
    }

    private void setRefreshing(boolean refreshing) {
        // The null check skips the call when the layout is not bound.
        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

}
