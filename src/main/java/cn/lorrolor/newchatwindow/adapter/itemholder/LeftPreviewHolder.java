/*
 * Shows an animated preview indicator in a chat row and fades it out when stopped. setData makes
 * the holder's layout fully visible and opaque and starts a frame animation from a drawable
 * resource. stop halts that animation and fades the layout's alpha from 1 to 0 over 400 ms, then
 * hides it.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorrolor.newchatwindow.adapter.MsgTools;
import cn.lorrolor.uiview.XNCustomImageView;

import com.lorrolor.xnchatui.R;

public class LeftPreviewHolder extends BaseHolder {

    private ImageView iv_chatting_preview;

    public TextView tvUname;

    public XNCustomImageView div_userhead;

    /**
     * Set by setData; while it is null, stop does nothing.
     */
    private AnimationDrawable anim;

    public LeftPreviewHolder(View view, MsgTools msgTool) {
        super(view, msgTool);
    }

    @Override
    public void initView(View convertView) {
        tvUname = convertView.findViewById(R.id.l_text_uname);
        div_userhead = convertView.findViewById(R.id.div_userhead);
        iv_chatting_preview = convertView.findViewById(R.id.iv_chatting_preview);
    }

    public void setData() {
        try {
            // Visibility and alpha are reset because a previous fade leaves the layout GONE at
            // alpha 0.
            layout.setVisibility(View.VISIBLE);
            layout.setAlpha(1f);
            iv_chatting_preview.setImageResource(R.drawable.nt_anim_msg_preview);
            // The cast requires the resource to be an AnimationDrawable; any failure is swallowed,
            // leaving anim as it was.
            anim = (AnimationDrawable) iv_chatting_preview.getDrawable();
            anim.start();
        } catch (Exception e) {
        }
    }

    public void stop() {
        // The fade runs only if the animation is still running, so calling stop again, or before
        // setData, skips it.
        if (anim != null && anim.isRunning()) {
            anim.stop();
            startAnimal();
        }
    }

    private void startAnimal() {
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(layout, holder);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE after the fade removes the invisible row from layout so it takes no space.
                layout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.setDuration(400).start();
    }
}
