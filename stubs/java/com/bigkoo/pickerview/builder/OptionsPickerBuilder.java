/*
 * Replacement for Android-PickerView 4.1.x:
 * OptionsPickerBuilder, which collects the picker's title, colours, text size and first
 * selection and builds the OptionsPickerView.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

public class OptionsPickerBuilder {

    final Context context;
    final OnOptionsSelectListener listener;
    String title = "";
    int contentTextSizeSp = 18;
    int dividerColor = 0xFFD5D5D5;
    int selectOption;
    boolean outSideCancelable = true;
    int outSideColor = 0x60000000;
    int submitColor = 0xFF057DFF;
    int cancelColor = 0xFF057DFF;
    int titleColor = 0xFF000000;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** setTitleText. */
    public OptionsPickerBuilder setTitleText(String title) {
        this.title = title == null ? "" : title;
        return this;
    }

    /** setContentTextSize (sp). */
    public OptionsPickerBuilder setContentTextSize(int size) {
        this.contentTextSizeSp = size;
        return this;
    }

    /** setDividerColor. */
    public OptionsPickerBuilder setDividerColor(int color) {
        this.dividerColor = color;
        return this;
    }

    /** setSelectOptions: the first wheel's initial index. */
    public OptionsPickerBuilder setSelectOptions(int option1) {
        this.selectOption = option1;
        return this;
    }

    /** setOutSideCancelable: whether a tap outside the panel closes the picker. */
    public OptionsPickerBuilder setOutSideCancelable(boolean cancelable) {
        this.outSideCancelable = cancelable;
        return this;
    }

    /** setOutSideColor: the dim colour around the panel. */
    public OptionsPickerBuilder setOutSideColor(int color) {
        this.outSideColor = color;
        return this;
    }

    /** setSubmitColor. */
    public OptionsPickerBuilder setSubmitColor(int color) {
        this.submitColor = color;
        return this;
    }

    /** setCancelColor. */
    public OptionsPickerBuilder setCancelColor(int color) {
        this.cancelColor = color;
        return this;
    }

    /** setTitleColor. */
    public OptionsPickerBuilder setTitleColor(int color) {
        this.titleColor = color;
        return this;
    }

    /** build(). */
    public com.bigkoo.pickerview.view.OptionsPickerView build() {
        return new com.bigkoo.pickerview.view.OptionsPickerView(this);
    }

    public Context getContext() {
        return context;
    }

    public OnOptionsSelectListener getListener() {
        return listener;
    }

    public String getTitle() {
        return title;
    }

    public int getContentTextSize() {
        return contentTextSizeSp;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public int getSelectOption() {
        return selectOption;
    }

    public boolean isOutSideCancelable() {
        return outSideCancelable;
    }

    public int getOutSideColor() {
        return outSideColor;
    }

    public int getSubmitColor() {
        return submitColor;
    }

    public int getCancelColor() {
        return cancelColor;
    }

    public int getTitleColor() {
        return titleColor;
    }
}
