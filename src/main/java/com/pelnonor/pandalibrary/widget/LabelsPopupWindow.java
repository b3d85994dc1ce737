/*
 * Shows a horizontal, scrollable row of items from a BaseQuickAdapter inside a PopupWindow. The
 * constructor builds the RecyclerView with a horizontal LinearLayoutManager and makes it the
 * popup's content, and setAdapter then attaches an adapter to that view. The static create factory
 * configures the window's background and touch settings before attaching a LabelsAdapter.
 * setOnItemClickListener passes the listener to whatever adapter is stored, so it has to be called
 * after an adapter is set.
 */
package com.pelnonor.pandalibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class LabelsPopupWindow extends PopupWindow {
	/**
	 * 声明RecyclerView
	 */
	private RecyclerView recyclerView;
	/**
	 * 声明适配器
	 */
	private BaseQuickAdapter adapter;
	
	// 构造方法
	public LabelsPopupWindow(Context context) {
		super(context);
		// Runs in the constructor, so recyclerView already exists before any setAdapter call on
		// the new window.
		initRecyclerView(context);
	}
	
	/**
	 * 设置标签的适配器
	 * @param adapter LabelsAdapter
	 */
	public void setAdapter(BaseQuickAdapter adapter) {
		// The adapter is kept even when no view exists yet, because setOnItemClickListener works
		// through this field.
		this.adapter = adapter;
		if (recyclerView != null) {
			recyclerView.setAdapter(this.adapter);
		}
	}
	
	/**
	 * 初始化RecyclerView并设置为PopupWindow的内容
	 * @param context Context
	 */
	public void initRecyclerView(Context context){
		recyclerView = new RecyclerView(context);
		recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		// Calling this again replaces the content with a fresh RecyclerView that has no adapter,
		// so setAdapter must be called again afterwards.
		setContentView(recyclerView);
	}
	
	/**
	 * 处理条目的点击事件
	 * @param listener OnItemClickListener
	 */
	public void setOnItemClickListener(BaseQuickAdapter.OnItemClickListener listener){
		// With no adapter yet, the listener is dropped silently instead of being stored for later.
		if(adapter != null){
			adapter.setOnItemClickListener(listener);
		}
	}
	
	/**
	 * 创建标签的pop窗口
	 * @param context    Context
	 * @param adapter    LabelsAdapter
	 * @return PopupWindow
	 */
	public static LabelsPopupWindow create(Context context, LabelsAdapter adapter) {
		LabelsPopupWindow popupWindow = new LabelsPopupWindow(context);
		// A background drawable is set, even a transparent one, so that outside touches and focus
		// take effect for the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAdapter(adapter);
		return popupWindow;
	}
	
	/**
	 * Binds each item through BaseViewHolder; subclasses supply the layout id and implement
	 * convert to fill one row.
	 */
	public static abstract class LabelsAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {
		/**
		 * @param layoutResId The layout resource id of each item.
		 * @param data        The initial data.
		 */
		public LabelsAdapter(int layoutResId, @Nullable List<T> data) {
			super(layoutResId, data);
		}
		
		@Override
		protected abstract void convert(BaseViewHolder helper, T item);
	}
}
