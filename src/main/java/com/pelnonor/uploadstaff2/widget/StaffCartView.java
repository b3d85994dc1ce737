/*
 * A horizontal strip that shows a process-wide cart of staff items and has an upload button. The
 * cart list is static, so every StaffCartView shows the same list. Static methods add, remove,
 * clear and read it under the class lock. Call refresh after changing the list so the strip shows
 * the change and hides itself when empty. Row deletes, cover taps and upload taps are forwarded to
 * the OnEventListener when one is set.
 */
package com.pelnonor.uploadstaff2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.model.StaffCargoModel;
import com.pelnonor.uploadstaff2.widget.adapter.StaffCartAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StaffCartView extends LinearLayout
{
    /**
     * CopyOnWriteArrayList lets the loops below, and the adapter, iterate while another call
     * removes an item, without ConcurrentModificationException. Each write copies the array, which
     * stays cheap while callers respect canAddCargo.
     */
    private static List<StaffCargoModel> cargoList = new CopyOnWriteArrayList<>();
    @BindView(R.id.rv_staff_gallery)
    RecyclerView rvStaffCart;
    private OnEventListener eventListener;
    private LinearLayoutManager layoutManager;
    private StaffCartAdapter adapter;

    public StaffCartView(Context context)
    {
        this(context, null);
    }

    public StaffCartView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public StaffCartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 缓存的数量小于10
     */
    public synchronized static boolean canAddCargo()
    {
        // addCargo does not check this limit itself, so callers must check first. With 9 items
        // this returns true; with 10 it returns false.
        return cargoList.size() < 10;
    }

    public synchronized static void addCargo(String url, int cargoId, String name)
    {
        // A duplicate id is ignored without error. Adding id 5 twice keeps the first url and name.
        for (StaffCargoModel model : cargoList)
        {
            if (model.id == cargoId)
            {
                return;
            }
        }
        StaffCargoModel cargo = new StaffCargoModel();
        cargo.url = url;
        cargo.id = cargoId;
        cargo.name = name;
        cargoList.add(cargo);
    }

    public synchronized static void removeCargo(int cargoId)
    {
        // Removes only the first entry with the id, and an unknown id does nothing. Removing
        // inside the loop is allowed because the iterator works on a snapshot, and the method
        // returns right after.
        for (StaffCargoModel model : cargoList)
        {
            if (model.id == cargoId)
            {
                cargoList.remove(model);
                return;
            }
        }
    }

    public synchronized static void clearCargo()
    {
        cargoList.clear();
    }

    public synchronized static List<StaffCargoModel> getUploadCargoList()
    {
        // Returns the live list, not a copy, so a caller's changes affect the cart in every view.
        return cargoList;
    }

    public void setOnEventListener(OnEventListener listener)
    {
        eventListener = listener;
    }

    public void refresh(boolean scrollToLast)
    {
        if (cargoList.size() > 0)
        {
            setVisibility(VISIBLE);
        } else
        {
            setVisibility(GONE);
        }
        // The adapter receives the shared list itself, so it shows whatever the list holds when it
        // is next told to redraw.
        adapter.setNewData(cargoList);
        adapter.loadMoreComplete();

        if (scrollToLast)
        {
            // With three items this scrolls to position 2, the most recently added entry.
            scrollToPosition(cargoList.size() - 1);
        }

    }

    @OnClick
    void onStaffUploadBtnClicked()
    {
        // With no listener set, a tap on upload does nothing.
        if (eventListener != null)
        {
            eventListener.onUploadClicked(cargoList);
        }
    }

    private void initView(Context context)
    {
        inflate(context, R.layout.view_staff_cart, this);
        // bind must run after inflate so the views exist, and before setupRecyclerView, which uses
        // rvStaffCart.
        ButterKnife.bind(this);
        setupRecyclerView(context);
    }

    private void setupRecyclerView(Context context)
    {
        layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL,
                false);
        rvStaffCart.setLayoutManager(layoutManager);
        // The adapter starts with no data; refresh supplies the cart list.
        adapter = new StaffCartAdapter(R.layout.item_staff_cart_view, null);
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClicked(adapter, view, position));
        adapter.setOnItemChildClickListener((adapter, view, position) -> onItemChildClicked(adapter, view, position));
        adapter.disableLoadMoreIfNotFullPage(rvStaffCart);
        rvStaffCart.setAdapter(adapter);
    }

    private static void onItemClicked(BaseQuickAdapter adapter, View view, int position)
    {
        Logger.t("StaffCartView").e("onClicked:" + position);
    }

    private void onItemChildClicked(BaseQuickAdapter adapter, View view, int position)
    {
        // Because the adapter holds the same list, the row position is also the index into
        // cargoList.
        StaffCargoModel staff = cargoList.get(position);
        if (staff == null)
        {
            return;
        }

        if (view.getId() == R.id.iv_delete)
        {
            // 直接删除
            cargoList.remove(staff);
            // The removal skips the class lock. The listener receives the item after it has
            // already left the list, and refresh then hides the view if it was the last item.
            this.adapter.setNewData(cargoList);

            if (eventListener != null)
            {
                eventListener.onItemDeleted(staff);
            }
            refresh(false);

        } else if (view.getId() == R.id.iv_cover)
        {
            if (eventListener != null)
            {
                eventListener.onCoverClicked(staff);
            }
        }
    }

    private void scrollToPosition(int positon)
    {
        layoutManager.scrollToPosition(positon);
    }

    /**
     * Implemented by the host. Each callback is called from a click handler in this view.
     */
    public interface OnEventListener
    {
        void onItemDeleted(StaffCargoModel staff);

        void onUploadClicked(List<StaffCargoModel> staffList);

        void onCoverClicked(StaffCargoModel staff);
    }
}
