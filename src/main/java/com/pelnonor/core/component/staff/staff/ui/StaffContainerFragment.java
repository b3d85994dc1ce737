/*
 * Shows a set of score pages in a swipeable pager and keeps a per-page list of doodle and label
 * records that local tools and remote sync messages both edit. onViewCreated builds one StaffModel
 * per tune from the arguments, attaches a StaffPagerAdapter and starts the DoodleSender task,
 * which onDestroyView ends. Public entry points post their work to the UI thread, find the
 * StaffModel whose parsed tune id equals the given image id, change its records, then redraw the
 * current StaffFragment. Pen, eraser and the scrollable argument together decide whether swiping
 * is allowed. Label bitmaps are rendered once and cached to disk so their sizes can be reused
 * later.
 */
package com.pelnonor.core.component.staff.staff.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.R;
import com.pelnonor.core.component.core.ComponentMessenger;
import com.pelnonor.core.component.staff.StaffComponent;
import com.pelnonor.core.component.staff.doodle.doodleview.DoodleChannel;
import com.pelnonor.core.component.staff.doodle.doodleview.DoodleSender;
import com.pelnonor.core.component.staff.doodle.model.DoodleModel;
import com.pelnonor.core.component.staff.doodle.model.StaffModel;
import com.pelnonor.core.component.staff.util.ImageCache;
import com.pelnonor.core.component.staff.util.StaffBitmapUtils;
import com.pelnonor.core.component.staff.staff.adapter.StaffPagerAdapter;
import com.pelnonor.core.component.staff.staff.widget.LabelLayout;
import com.pelnonor.core.component.staff.staff.widget.ScrollableViewPager;
import com.pelnonor.core.component.staff.view.StaffContract;
import com.pelnonor.core.component.staff.view.StaffPresenter;
import com.pelnonor.core.model.MusicListModel;
import com.pelnonor.core.model.MusicListModel.TunesModel;
import com.pelnonor.core.ui.base.BaseFragment;
import com.pelnonor.core.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StaffContainerFragment extends BaseFragment implements StaffContract.StaffView {

    private static final String TAG = "StaffContainerFragment";

    private ScrollableViewPager staffPager;
    private LinearLayout indicatorLayout;
    private TextView currentIndexText;
    private TextView totalIndexText;
    private FrameLayout contentLayout;
    /**
     * Page that was showing when the whiteboard was opened; closing the whiteboard returns here,
     * and it is 0 until the first open.
     */
    private int previousPageIndex;
    private StaffPagerAdapter pagerAdapter;
    /**
     * Replaced as a whole by setAdapterDataInternal. Because it is a copy-on-write list, scans
     * that run on the caller's thread, as in revoke and setLabelLayoutVisible, each iterate over a
     * fixed snapshot.
     */
    private CopyOnWriteArrayList<StaffModel> staffModelList = new CopyOnWriteArrayList<>();
    private StaffPresenter presenter = new StaffPresenter();
    private String userName;
    /**
     * Together with eraserEnabled, this decides whether the current page keeps drawing input and
     * whether the pager may be swiped.
     */
    private boolean penEnabled = false;
    private boolean eraserEnabled = false;
    /**
     * Read from the arguments in onViewCreated. It is the upper limit on swiping, and it also
     * decides whether page changes are sent to the remote side.
     */
    private boolean scrollable;

    /**
     * Packs the tunes, user name and scroll flag under the keys "staff", "user_name" and
     * "scrollable", which onViewCreated reads back.
     */
    public static StaffContainerFragment newInstance(ArrayList<MusicListModel.TunesModel> staff, String userName, boolean scrollable) {
        Logger.t(TAG).d("newInstance");
        StaffContainerFragment staffListFragment = new StaffContainerFragment();
        final Bundle argument = new Bundle();
        argument.putSerializable("staff", staff);
        argument.putString("user_name", userName);
        argument.putBoolean("scrollable", scrollable);
        staffListFragment.setArguments(argument);
        return staffListFragment;
    }

    @Override
    public void loadPageIndex(int index) {
        changePage(index);
    }

    /**
     * This and the three getters below read from the page the pager shows now, so the adapter must
     * already exist and must hold at least that many pages.
     */
    public float getCurrentDoodleWidth() {
        return ((StaffFragment) pagerAdapter.getItem(staffPager.getCurrentItem())).getDoodleWidth();
    }

    public float getCurrentDoodleHeight() {
        return ((StaffFragment) pagerAdapter.getItem(staffPager.getCurrentItem())).getDoodleHeight();
    }

    public float getCurrentDoodleXOffset() {
        return ((StaffFragment) pagerAdapter.getItem(staffPager.getCurrentItem())).getXOffset();
    }

    public float getCurrentDoodleYOffset() {
        return ((StaffFragment) pagerAdapter.getItem(staffPager.getCurrentItem())).getYOffset();
    }

    /**
     * contentLayout has to be bound before saveLabelBitmapToFile runs, because that method
     * attaches temporary label views to it.
     */
    @Override
    protected void initViews(View v) {
        Logger.t(TAG).d("initViews");
        staffPager = v.findViewById(R.id.staff_vp);
        indicatorLayout = v.findViewById(R.id.ll_indicator);
        currentIndexText = v.findViewById(R.id.textView_indicator_current);
        totalIndexText = v.findViewById(R.id.textView_indicator_total);
        contentLayout = v.findViewById(R.id.class_content);
        saveLabelBitmapToFile();
    }

    @Override
    public StaffPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.t(TAG).d("onViewCreated");
        // When the "staff" argument is absent, the block below is skipped, so no adapter is made
        // and the send task is not started.
        ArrayList<MusicListModel.TunesModel> staffList = (ArrayList<MusicListModel.TunesModel>) getArguments().getSerializable("staff");
        if (null != staffList) {
            updateIndicator(staffList.size());
            Logger.t(TAG).d("onViewCreated,staff size->%d", staffList.size());
            userName = getArguments().getString("user_name");
            for (MusicListModel.TunesModel tunesModel : staffList) {
                // Each page gets its own DoodleChannel keyed by the tune id parsed as an int, plus
                // an empty list of records. A non-numeric id would make parseInt throw here.
                StaffModel staffModel = new StaffModel(tunesModel, new DoodleChannel(Integer.parseInt(tunesModel.getId())), new CopyOnWriteArrayList<>());
                staffModelList.add(staffModel);
            }
            // Tells the sender which picture the first page shows before any swipe has happened.
            updateCurrentImageId(0);
            pagerAdapter = new StaffPagerAdapter(this,
                    staffModelList,
                    this.getChildFragmentManager(),
                    userName
            );
            staffPager.setAdapter(pagerAdapter);
            scrollable = getArguments().getBoolean("scrollable");
            staffPager.setScrollable(scrollable);
            staffPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    Logger.t(TAG).d("onPageScrollStateChanged:%d 曲谱翻页", state);
                    // Acts only once a swipe has settled. The indicator is 1-based, so pager item
                    // 2 is shown as "3".
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        setCurrentIndicator(staffPager.getCurrentItem() + 1);
                        // Only a pager built as scrollable reports its page changes to the remote
                        // side, with the index and false, and moves the sender to the new page's
                        // picture.
                        if (scrollable) {
                            Logger.t(TAG).d("onPageScrollStateChanged");
                            StaffComponent.sendPageChangedToRemote(staffPager.getCurrentItem(), false);
                            DoodleSender.getInstance().setCurrentImageId(staffModelList.get(staffPager.getCurrentItem()).getTunesModel().getPicId());
                            Logger.t(TAG).d("onPageScrollStateChanged->doodle size:%d", staffModelList.get(staffPager.getCurrentItem()).getDoodleModels().size());
                        }
                        ((StaffFragment) pagerAdapter.getItem(staffPager.getCurrentItem())).openPen(penEnabled);
                    }
                }
            });
            DoodleSender.getInstance().startSendTask(getContext());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the send task that onViewCreated started, so it does not outlive the view.
        DoodleSender.getInstance().endSendTask();
    }

    /**
     * Opening always saves the current page. If no page is a whiteboard, the pager stays where it
     * is, and closing later still goes back to the saved page.
     */
    public void switchWhiteBoard(boolean open) {
        if (open) {
            previousPageIndex = staffPager.getCurrentItem();
            if (getWhiteBoardIndex() >= 0) {
                changePage(getWhiteBoardIndex());
            }
        } else {
            changePage(previousPageIndex);
        }
    }

    /**
     * Returns the index of the first page whose tune is marked as a whiteboard, or -1 when there
     * is none or the list is empty or null.
     */
    public int getWhiteBoardIndex() {
        staffPager.getCurrentItem();
        if (getStaffModels() != null && getStaffModels().size() > 0) {
            for (int i = 0; i < getStaffModels().size(); i++) {
                if (getStaffModels().get(i).getTunesModel().isWhiteBoard()) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_staff_container;
    }

    public int getCurrentItemIndex() {
        return staffPager.getCurrentItem();
    }

    public void setPen(boolean openPen) {
        getActivity().runOnUiThread(() -> setPenInternal(openPen));
    }

    /**
     * Drawing stays on if the eraser is still on, and eraser mode is simply the opposite of
     * openPen. Example: with the eraser on and openPen false, the page gets openPen(true) and
     * setEraserMode(true), and swiping stays locked.
     */
    private void setPenInternal(boolean openPen) {
        Logger.t(TAG).d("setPen->%s", openPen);
        if (!hasPages()) {
            return;
        }
        StaffFragment fragment = (StaffFragment) pagerAdapter.getItem(staffPager.getCurrentItem());
        fragment.openPen(openPen || eraserEnabled);
        fragment.setEraserMode(!openPen);
        // Swiping is allowed only when the fragment was built scrollable and neither tool is
        // active.
        staffPager.setScrollable(scrollable && !openPen && !eraserEnabled);
        penEnabled = openPen;
    }

    public void setEraser(boolean eraserOpen) {
        getActivity().runOnUiThread(() -> setEraserInternal(eraserOpen));
    }

    /**
     * Mirrors setPenInternal: the page keeps drawing input while either tool is on, and the scroll
     * lock uses the same rule with the two flags swapped.
     */
    private void setEraserInternal(boolean eraserOpen) {
        Logger.t(TAG).d("setEraser->%s", eraserOpen);
        if (!hasPages()) {
            return;
        }
        StaffFragment fragment = (StaffFragment) pagerAdapter.getItem(staffPager.getCurrentItem());
        fragment.openPen(eraserOpen || penEnabled);
        fragment.setEraserMode(eraserOpen);
        staffPager.setScrollable(scrollable && !eraserOpen && !penEnabled);
        eraserEnabled = eraserOpen;
    }

    /**
     * Scans on the caller's thread for a page with this picture id that holds at least one record
     * with step 3000, 3001 or 3002. The return value only says whether an undo was queued;
     * paintBack itself runs later on the UI thread.
     */
    public boolean revoke(int picId) {
        if (!hasPages()) {
            return false;
        }
        boolean canRevoke = false;
        for (StaffModel staffModel : staffModelList) {
            if (Integer.parseInt(staffModel.getTunesModel().getId()) == picId) {
                for (DoodleModel doodleModel : staffModel.getDoodleModels()) {
                    if (doodleModel.getStep() == 3001
                            || doodleModel.getStep() == 3000
                            || doodleModel.getStep() == 3002) {
                        canRevoke = true;
                    }
                }
            }
        }
        if (!canRevoke) {
            return false;
        }

        // Only the first page that matches is undone. The redraw then targets the current page,
        // whichever page was changed.
        getActivity().runOnUiThread(() -> {
            Logger.t(TAG).d("revoke");
            for (StaffModel staffModel : staffModelList) {
                if (Integer.parseInt(staffModel.getTunesModel().getId()) == picId) {
                    staffModel.paintBack();
                    break;
                }
            }
            ((StaffFragment) pagerAdapter.getItem(staffPager.getCurrentItem())).refreshDoodleView();
        });
        return true;
    }

    public void clearCurrentDoodle(int picId) {
        getActivity().runOnUiThread(() -> clearCurrentDoodleInternal(picId));
    }

    /**
     * Clears the matching page's records using the pager's size, then redraws the current page
     * even if it is a different picture.
     */
    private void clearCurrentDoodleInternal(int picId) {
        Logger.t(TAG).d("clearCurrentDoodle");
        if (!hasPages()) {
            return;
        }
        StaffFragment fragment = (StaffFragment) pagerAdapter.getItem(staffPager.getCurrentItem());
        for (StaffModel staffModel : staffModelList) {
            if (Integer.parseInt(staffModel.getTunesModel().getId()) == picId) {
                staffModel.clearDoodle(staffPager.getWidth(), staffPager.getHeight());
                break;
            }
        }
        fragment.refreshDoodleView();
    }

    public CopyOnWriteArrayList<StaffModel> getStaffModels() {
        return staffModelList;
    }

    public void syncDoodleData(List<DoodleModel> doodleModels) {
        getActivity().runOnUiThread(() -> syncDoodleDataInternal(doodleModels));
    }

    /**
     * The page fragment is looked up once, before the loop, so every record in this batch is
     * compared against the page that was showing when the batch arrived.
     */
    private void syncDoodleDataInternal(List<DoodleModel> doodleModels) {
        if (staffPager.getCurrentItem() >= staffModelList.size()) {
            return;
        }
        Logger.t(TAG).d("syncDoodleData, doodle size->%d", doodleModels.size());
        StaffFragment fragment = (StaffFragment) pagerAdapter.getItem(staffPager.getCurrentItem());
        for (DoodleModel doodleModel : doodleModels) {
            // Each case finds the first StaffModel whose parsed tune id equals the record's image
            // id. Step codes that are not listed here are ignored.
            switch (doodleModel.getStep()) {
                case 3000:
                case 3001:
                case 3002:
                case 3012:
                case 3013:
                case 3014:
                    // These steps are added to the matching page. Only when that page is the one
                    // on screen is it redrawn, and then with refreshDoodle(staffModel, false)
                    // rather than a full refresh.
                    for (StaffModel staffModel : staffModelList) {
                        if (Integer.parseInt(staffModel.getTunesModel().getId()) == doodleModel.getImageId()) {
                            staffModel.addTransaction(doodleModel);
                            if (staffPager != null && pagerAdapter != null && pagerAdapter.getCount() > 0) {
                                if (fragment.getPicId() == doodleModel.getImageId()) {
                                    Logger.t(TAG).d("refreshDoodle->%s", "refresh doodle view");
                                    fragment.refreshDoodle(staffModel, false);
                                }
                            }
                            break;
                        }
                    }
                    break;
                // Undoes the matching page's last step through paintBack, then fully redraws the
                // current page.
                case 3003:
                    Logger.t(TAG).d("syncDoodleData->%s", "revoke");
                    for (StaffModel staffModel : staffModelList) {
                        if (Integer.parseInt(staffModel.getTunesModel().getId()) == doodleModel.getImageId()) {
                            staffModel.paintBack();
                            break;
                        }
                    }
                    refreshView(fragment);
                    break;
                // Clears the matching page with the pager's size, in the same way
                // clearCurrentDoodleInternal does for local clears.
                case 3004:
                    Logger.t(TAG).d("syncDoodleData->%s", "clear_all");
                    for (StaffModel staffModel : staffModelList) {
                        if (Integer.parseInt(staffModel.getTunesModel().getId()) == doodleModel.getImageId()) {
                            staffModel.clearDoodle(staffPager.getWidth(), staffPager.getHeight());
                            break;
                        }
                    }
                    refreshView(fragment);
                    break;
                // 3010 is the step addLabel records locally. The remote record is stored on its
                // page, and a label view is drawn only if that page is on screen.
                case 3010:
                    for (StaffModel staffModel : staffModelList) {
                        if (Integer.parseInt(staffModel.getTunesModel().getId()) == doodleModel.getImageId()) {
                            staffModel.addTransaction(doodleModel);
                            break;
                        }
                    }
                    if (doodleModel.getImageId() == fragment.getPicId()) {
                        addLabelView(fragment, doodleModel);
                    }
                    break;
                // Hands the record to removeLabel, the same call delLabelInternal makes for the
                // 3011 records it builds, then redraws the current page.
                case 3011:
                    for (StaffModel staffModel : staffModelList) {
                        if (Integer.parseInt(staffModel.getTunesModel().getId()) == doodleModel.getImageId()) {
                            staffModel.removeLabel(doodleModel);
                            break;
                        }
                    }
                    refreshView(fragment);
                    break;
                // 3015 is the step moveLabel records. It is stored on its page and the label is
                // moved on screen only for the current page.
                case 3015:
                    for (StaffModel staffModel : staffModelList) {
                        if (Integer.parseInt(staffModel.getTunesModel().getId()) == doodleModel.getImageId()) {
                            staffModel.addTransaction(doodleModel);
                            break;
                        }
                    }
                    if (doodleModel.getImageId() == fragment.getPicId()) {
                        moveLabelView(fragment, doodleModel);
                    }
                    break;
            }
        }
    }

    /**
     * Adds the label on screen only while the adapter holds pages. The record itself has already
     * been stored by the caller.
     */
    private void addLabelView(StaffFragment fragment, DoodleModel doodleModel) {
        if (staffPager != null && pagerAdapter != null && pagerAdapter.getCount() > 0) {
            Logger.t(TAG).d("resetLabelView");
            fragment.addLabel(doodleModel.getX(), doodleModel.getY(), doodleModel.getLabelIndex(), doodleModel.getLabelId());
        }
    }

    private void moveLabelView(StaffFragment fragment, DoodleModel doodleModel) {
        if (staffPager != null && pagerAdapter != null && pagerAdapter.getCount() > 0) {
            Logger.t(TAG).d("moveLabelView");
            fragment.moveLabel(doodleModel.getX(), doodleModel.getY(), doodleModel.getLabelIndex(), doodleModel.getLabelId());
        }
    }

    private void refreshView(StaffFragment fragment) {
        if (staffPager != null && pagerAdapter != null && pagerAdapter.getCount() > 0) {
            Logger.t(TAG).d("refreshDoodleView");
            fragment.refreshDoodleView();
        }
    }

    /**
     * Runs on the caller's thread, passes a size of 0 by 0, and redraws nothing. Views only catch
     * up on their next refresh.
     */
    public void clearAllDoodle() {
        for (StaffModel staffModel : staffModelList) {
            staffModel.clearDoodle(0, 0);
        }
    }

    public void changePage(final int pageIndex) {
        getActivity().runOnUiThread(() -> {
            changePageInternal(pageIndex);
        });
    }

    /**
     * Indices at or past the page count are ignored. After the move, the sender is set to the
     * picture of the page actually selected, and that page is redrawn.
     */
    private void changePageInternal(int pageIndex) {
        Logger.t(TAG).d("changePage->%d", pageIndex);
        if (pageIndex >= pagerAdapter.getCount()) {
            return;
        }
        staffPager.setCurrentItem(pageIndex, true);
        updateCurrentImageId(staffPager.getCurrentItem());
        ((StaffFragment) pagerAdapter.getItem(staffPager.getCurrentItem())).refreshDoodleView();
    }

    public void setAdapterData(List<TunesModel> staffList) {
        getActivity().runOnUiThread(() -> setAdapterDataInternal(staffList));
    }

    /**
     * When the new list is shorter than or equal to the current index, the pager first goes back
     * to page 0, so later lookups stay in range. Example: the pager is on item 3 and the new list
     * has 2 tunes, so it moves to 0.
     */
    private void setAdapterDataInternal(List<TunesModel> staffList) {
        Logger.t(TAG).d("setAdapterData->staff size%s", staffList.size());
        if (staffList.size() <= staffPager.getCurrentItem() && staffList.size() > 0) {
            staffPager.setCurrentItem(0, true);
        }
        // buildStaffModels reads the old staffModelList, so this assignment must come after that
        // call returns and not before.
        staffModelList = buildStaffModels(staffList);
        pagerAdapter.setDoodleFragments(staffModelList, true, userName);
        updateCurrentImageId(staffPager.getCurrentItem());
        setTotalIndicator(staffList.size());
        // With no tunes, the indicator is hidden, the adapter is set again on the empty pager, and
        // the method returns before any page fragment is touched.
        if (staffList.size() == 0) {
            staffPager.setAdapter(pagerAdapter);
            setCurrentIndicator(1);
            return;
        }
        ((StaffFragment) pagerAdapter.getItem(staffPager.getCurrentItem())).refreshDoodleView();
        ((StaffFragment) pagerAdapter.getItem(staffPager.getCurrentItem())).openPen(penEnabled);
        // The current tool state is applied again to the rebuilt pages. The scroll lock changes
        // only when the fragment was built scrollable.
        if (scrollable) {
            staffPager.setScrollable(!penEnabled && !eraserEnabled);
        }
    }

    /**
     * Gives the presenter every page's records, the pager's size in pixels, and the count of each
     * label type taken from getLabelTypeCount.
     */
    public void uploadStaff(int tunesId) {
        Logger.t(TAG).d("uploadStaff->%d", tunesId);
        presenter.uploadStaff(getContext(), tunesId, staffModelList, staffPager.getWidth(), staffPager.getHeight(), getLabelTypeCount());
    }

    /**
     * Records a step-3010 entry in red with the page's uid on the staff model for the page on
     * screen, then draws it. syncDoodleDataInternal replays these same entries when they come from
     * the remote side.
     */
    public void addLabel(final float x, final float y, final int labelIndex, final long labelId) {
        getActivity().runOnUiThread(() -> {
            StaffFragment fragment = (StaffFragment) pagerAdapter.getItem(staffPager.getCurrentItem());
            for (StaffModel staffModel : staffModelList) {
                if (Integer.parseInt(staffModel.getTunesModel().getId()) == fragment.getPicId()) {
                    DoodleModel doodleModel = new DoodleModel(3010, x, y, fragment.getPicId(), Color.RED, fragment.getUid(), labelIndex, labelId);
                    staffModel.addTransaction(doodleModel);
                    break;
                }
            }
            fragment.addLabel(x, y, labelIndex, labelId);
        });
    }

    /**
     * Same pattern as addLabel, but with step 3015, and the on-screen label is moved instead of
     * added.
     */
    public void moveLabel(final float x, final float y, final int labelIndex, final long labelId) {
        getActivity().runOnUiThread(() -> {
            StaffFragment fragment = (StaffFragment) pagerAdapter.getItem(staffPager.getCurrentItem());
            for (StaffModel staffModel : staffModelList) {
                if (Integer.parseInt(staffModel.getTunesModel().getId()) == fragment.getPicId()) {
                    DoodleModel doodleModel = new DoodleModel(3015, x, y, fragment.getPicId(), Color.RED, fragment.getUid(), labelIndex, labelId);
                    staffModel.addTransaction(doodleModel);
                    break;
                }
            }
            fragment.moveLabel(x, y, labelIndex, labelId);
        });
    }

    /**
     * The scan for any step-3010 record and the UI event 237 both run on the caller's thread. The
     * event is sent whether or not labels exist, and visibility changes only when at least one
     * label exists.
     */
    public void setLabelLayoutVisible(final boolean visible) {
        Logger.t(TAG).d("setLabelLayoutVisible->%s", visible);
        boolean hasLabel = false;
        for (StaffModel staffModel : staffModelList) {
            for (DoodleModel doodleModel : staffModel.getDoodleModels()) {
                if (doodleModel.getStep() == 3010) {
                    hasLabel = true;
                }
            }
        }
        Logger.t(TAG).d("setLabelLayoutVisible->hasLabel:%b", hasLabel);
        ComponentMessenger.sendUiEvent(237, hasLabel);
        if (!hasLabel) {
            return;
        }
        getActivity().runOnUiThread(() -> setLabelVisibleInternal(visible));
    }

    /**
     * Every page, not just the current one, gets the inverse of the requested flag.
     */
    private void setLabelVisibleInternal(boolean visible) {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            StaffFragment fragment = (StaffFragment) pagerAdapter.getItem(i);
            fragment.setLabelLayoutVisible(!visible);
        }
    }

    public int getCurrentPicId() {
        return ((StaffFragment) pagerAdapter.getItem(staffPager.getCurrentItem())).getPicId();
    }

    public String getCurrentUid() {
        return ((StaffFragment) pagerAdapter.getItem(staffPager.getCurrentItem())).getUid();
    }

    public void setLabelCloseVisible(final boolean visible) {
        getActivity().runOnUiThread(() -> setLabelCloseVisibleInternal(visible));
    }

    private void setLabelCloseVisibleInternal(boolean visible) {
        StaffFragment fragment = (StaffFragment) pagerAdapter.getItem(staffPager.getCurrentItem());
        fragment.setLabelCloseVisible(visible);
    }

    public void delLabel(final int imageId, final long labelId) {
        getActivity().runOnUiThread(() -> delLabelInternal(imageId, labelId));
    }

    /**
     * Builds a 3011 record from just the image id and label id and passes it to removeLabel on the
     * first matching page. The current page is then redrawn, whichever page changed.
     */
    private void delLabelInternal(int imageId, long labelId) {
        for (StaffModel staffModel : staffModelList) {
            if (Integer.parseInt(staffModel.getTunesModel().getId()) == imageId) {
                DoodleModel doodleModel = new DoodleModel(3011, imageId, labelId);
                staffModel.removeLabel(doodleModel);
                break;
            }
        }
        StaffFragment fragment = (StaffFragment) pagerAdapter.getItem(staffPager.getCurrentItem());
        fragment.refreshDoodleView();
    }

    /**
     * Returns one counter per entry of the staff_label array, adding one for each step-3010 record
     * at its label index. Each label index must be less than the array length. Example: three
     * labels and records with indices 0, 2 and 2 give [1, 0, 2].
     */
    public int[] getLabelTypeCount() {
        String[] labels = getResources().getStringArray(R.array.staff_label);
        int[] labelCounts = new int[labels.length];
        for (StaffModel staffModel : staffModelList) {
            for (DoodleModel doodleModel : staffModel.getDoodleModels()) {
                if (doodleModel.getStep() == 3010) {
                    labelCounts[doodleModel.getLabelIndex()]++;
                }
            }
        }
        for (int i = 0; i < labels.length; i++) {
            Logger.t(TAG).d("getLabelTypeCount->type:%d, count:%d", i, labelCounts[i]);
        }
        return labelCounts;
    }

    @NonNull
    private CopyOnWriteArrayList<StaffModel> buildStaffModels(List<TunesModel> staffList) {
        CopyOnWriteArrayList<StaffModel> staffModels = new CopyOnWriteArrayList<>();
        for (TunesModel tunesModel : staffList) {
            StaffModel staffModel = new StaffModel(tunesModel, new DoodleChannel(Integer.parseInt(tunesModel.getId())), new CopyOnWriteArrayList<>());
            staffModels.add(staffModel);
        }
        for (int i = 0; i < staffList.size(); i++) {
            for (StaffModel staffModel : staffModelList) {
                if (staffModel.getDoodleChannel().getPicId() == Integer.parseInt(staffList.get(i).getId())) {
                    staffModels.get(i).addTransactions(staffModel.getDoodleModels());
                    staffModels.get(i).setDoodleChannel(staffModel.getDoodleChannel());
                }
            }
        }
        return staffModels;
    }

    private void updateIndicator(int size) {
        setTotalIndicator(size);
        setCurrentIndicator(1);
    }

    private void setTotalIndicator(int num) {
        if (num == 0) {
            indicatorLayout.setVisibility(View.GONE);
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);
            totalIndexText.setText(String.valueOf(num));
        }
    }

    private void setCurrentIndicator(int num) {
        currentIndexText.setText(String.valueOf(num));
    }

    /**
     * Reads pagerAdapter directly, so it depends on onViewCreated having built the adapter.
     */
    private boolean hasPages() {
        return pagerAdapter.getCount() > 0;
    }

    /**
     * currentPosition is used as an index into staffModelList, so it must be within the list. An
     * empty list leaves the sender's image id as it was.
     */
    private void updateCurrentImageId(int currentPosition) {
        if (!staffModelList.isEmpty()) {
            DoodleSender.getInstance().setCurrentImageId(staffModelList.get(currentPosition).getTunesModel().getPicId());
        }
    }

    /**
     * For each label text, a cached bitmap is used only if both its width and height preferences
     * are non-zero. Otherwise the label is laid out off-screen to make one.
     */
    private void saveLabelBitmapToFile() {
        Logger.t(TAG).d("saveLabelBitmapToFile");
        ImageCache cache = ImageCache.get(getContext());
        String[] labels = getResources().getStringArray(R.array.staff_label);
        if (cache.getAsBitmap("label_4") != null) {
            cache.remove("label_4");
        }
        for (int i = 0; i < labels.length; i++) {
            // A cached bitmap whose saved width or height is still 0 is treated as missing, so
            // that label is rendered again.
            if (cache.getAsBitmap("label_" + i) != null
                    &&
                    (int) PreferenceUtils.get(getContext(), i + "label_width", 0) != 0
                    &&
                    (int) PreferenceUtils.get(getContext(), i + "label_height", 0) != 0) {
                //disk cache available
                Logger.t(TAG).d("saveLabelBitmapToFile->labelIndex:[%d] 已有bitmap缓存数据", i);
                continue;
            }
            // A copy of the loop index for the listener. The listener runs after the loop has
            // moved on, so it cannot read i.
            final int labelIndex = i;
            final LabelLayout label = new LabelLayout(getContext());
            label.setText(labels[i]);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The label has to be attached to a laid-out parent before its size and pixels exist
            // to capture.
            contentLayout.addView(label, params);
            label.getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    try {
                                        // If no bitmap comes back yet, the listener stays
                                        // registered and tries again on the next layout pass.
                                        Bitmap bitmap = StaffBitmapUtils.getViewBitmap(label);
                                        if (bitmap != null) {
                                            // The listener is removed before caching so the label
                                            // is captured only once. The view is removed from
                                            // contentLayout after its width and height are saved.
                                            label.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            cache.put("label_" + labelIndex, bitmap);
                                            PreferenceUtils.put(getContext(), labelIndex + "label_width", bitmap.getWidth());
                                            PreferenceUtils.put(getContext(), labelIndex + "label_height", bitmap.getHeight());
                                            Logger.t(TAG).d("onGlobalLayout->labelIndex:[%d], labelWidth:[%d], labelHeight:[%d]",
                                                    labelIndex,
                                                    bitmap.getWidth(),
                                                    bitmap.getHeight()
                                            );
                                            contentLayout.removeView(label);
                                        }
                                    } catch (Exception ex) {
                                        // A failure is only logged. The label then keeps no cache
                                        // entry or size preferences, so the next call to
                                        // saveLabelBitmapToFile tries it again.
                                        ex.printStackTrace();
                                        Logger.t(TAG).d("onGlobalLayout->缓存标签 bitmap 异常：%s, " +
                                                "会影响标签拖拽之后显示的位置和结束课程之后曲谱涂鸦标签图片的生成", ex.getMessage());
                                    }
                                }
                            }
                    );
        }
    }
}
