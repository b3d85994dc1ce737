/*
 * Builds a small tag view in code: a text title followed by a close icon that stays hidden until
 * setCloseVisible(true) is called. The owner sets the title and the picture id and sync id that
 * identify the label. Tapping the close icon passes those two ids to
 * StaffComponent.sendRemoteDelLabelMessage and then records the click with the analytics helper.
 * The label index is only stored for the owner to read back.
 */
package com.pelnonor.core.component.staff.staff.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.pelnonor.core.R;
import com.pelnonor.core.component.staff.StaffComponent;
import com.pelnonor.core.util.DensityUtil;

public class LabelLayout extends LinearLayout implements View.OnClickListener {

    private TextView titleText;
    private ImageView closeIcon;

    private Context context;

    /**
     * Sent with the delete message; stays 0 unless setCurrentPicId is called before the close icon
     * is tapped.
     */
    private int currentPicId;

    private long syncId;

    /**
     * Stored only for callers through getLabelIndex; nothing in this class reads it.
     */
    private int labelIndex;

    public LabelLayout(Context context) {
        this(context, null);
    }

    public LabelLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must be assigned before initViews, which uses it to create the children and convert dp
        // to pixels.
        this.context = context;
        initViews();
    }

    public void setText(String title) {
        titleText.setText(title);
    }

    public void setCloseVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden icon takes no width and the label shrinks to its
        // title.
        if (visible)
            closeIcon.setVisibility(View.VISIBLE);
        else
            closeIcon.setVisibility(View.GONE);
    }

    public void setCurrentPicId(int currentPicId) {
        this.currentPicId = currentPicId;
    }

    public void setSyncId(long syncId) {
        this.syncId = syncId;
    }

    public int getLabelIndex() {
        return labelIndex;
    }

    public void setLabelIndex(int labelIndex) {
        this.labelIndex = labelIndex;
    }

    public long getSyncId() {
        return syncId;
    }

    /**
     * Only the close icon registers this listener, so this runs just for taps on it, and the
     * delete message uses whatever ids were last set.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        StaffComponent.sendRemoteDelLabelMessage(currentPicId, syncId);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void initViews() {
        setBackgroundResource(R.drawable.bg_label);
        int paddingLeft = DensityUtil.dp2px(context, 10.0F);
        int paddingTop = DensityUtil.dp2px(context, 4.0F);
        int paddingRight = DensityUtil.dp2px(context, 5.0F);
        int paddingBottom = DensityUtil.dp2px(context, 4.0F);
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        closeIcon = new ImageView(context);
        closeIcon.setImageResource(R.drawable.label_close);
        closeIcon.setVisibility(GONE);

        int closePadding = DensityUtil.dp2px(context, 2.0F);
        closeIcon.setPadding(closePadding,closePadding,closePadding,closePadding);

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        titleText.setTextColor(getResources().getColor(R.color.label_text));
        // Raw pixels, not converted from dp like the other paddings, so this gap varies with
        // screen density.
        titleText.setPadding(8,0,8,0);

        // Added first so the title sits left of the close icon in the default horizontal
        // orientation.
        LayoutParams titleLp = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(titleText, titleLp);

        // The close icon is a fixed 10dp square, and its 2dp padding shrinks the drawn image
        // inside it.
        int size = DensityUtil.dp2px(context, 10.0F);
        LayoutParams closeLp = createLayoutParams(size, size);
        addView(closeIcon, closeLp);

        closeIcon.setOnClickListener(this);
    }

    @NonNull
    private LayoutParams createLayoutParams(int width, int height) {
        // Vertical centering keeps the text and the icon on a common center line whatever their
        // heights.
        LayoutParams lp = new LayoutParams(width, height);
        lp.gravity = Gravity.CENTER_VERTICAL;
        return lp;
    }
}
