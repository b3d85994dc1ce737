/*
 * Binds each message item to a card: it sets the card's top spacing, shows the title, joins the
 * item's label/value pairs into multi-line text, and shows an unread dot. Read state combines the
 * item's own isRead flag with marks held in the shared MessageViewModel instance. A card can
 * therefore show as read before the list is reloaded from the server.
 */
package com.pelnonor.pandateacher.message.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.othershe.baseadapter.ViewHolder;
import com.pelnonor.core.util.DensityUtil;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.message.model.MsgList;
import com.pelnonor.pandateacher.message.viewmodel.MessageViewModel;

import java.util.List;

class MessageCardAdapter extends com.othershe.baseadapter.base.CommonBaseAdapter<MsgList.MsgItem> {
    public MessageCardAdapter(Context context, List<MsgList.MsgItem> listDatas, boolean isOpenLoadMore) {
        super(context, listDatas, isOpenLoadMore);
    }

    @Override
    protected void convert(ViewHolder vh, MsgList.MsgItem item, int position) {
        View cardView = vh.getView(R.id.card_view);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cardView.getLayoutParams();
        // The first card gets a 12dp top margin and later cards get 10dp, converted to pixels for
        // the device density. The margin is set on every bind because RecyclerView reuses card
        // views across positions.
        layoutParams.topMargin = DensityUtil.dp2px(cardView.getContext(), position == 0 ? 12.0F : 10.0F);
        cardView.setLayoutParams(layoutParams);

        ((TextView) vh.getView(R.id.tv_name)).setText(item.getTitle());

        List<MsgList.MsgItem.MsgItemExtra> contentList = item.getContent();
        StringBuilder contentBuilder = new StringBuilder();
        // A null content list gives empty text. Each label is followed directly by its value, and
        // a newline goes only between entries. For example, entries ("A:", "1") and ("B:", "2")
        // give "A:1\nB:2" with no trailing newline.
        if (contentList != null) {
            for (int i = 0; i < contentList.size(); i++) {
                MsgList.MsgItem.MsgItemExtra extra = contentList.get(i);
                contentBuilder.append(extra.getLabel()).append(extra.getValue());
                if (i != contentList.size() - 1) {
                    contentBuilder.append("\n");
                }
            }
        }

        ((TextView) vh.getView(R.id.tv_content)).setText(contentBuilder.toString());

        // Only an isRead value of 2 counts as read. Any other value falls back to
        // MessageViewModel's mark lookup by the item id.
        boolean isRead = item.getIsRead() == 2;
        if (!isRead) {
            String id = item.getId();
            isRead = MessageViewModel.getInstance().isMarked(id);
        }
        // INVISIBLE rather than GONE keeps the dot's space, so the card layout does not shift when
        // the read state changes.
        vh.getView(R.id.iv_unread).setVisibility(isRead ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.layout_message_card;
    }
}
