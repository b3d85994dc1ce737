/*
 * An AppCompatEditText built on the application context that renders emotion codes through
 * XNEmotion, both when text is set and when the user pastes. Paste reads the clipboard as plain
 * text, converts it and inserts it at the cursor in place of the default paste. A static
 * reflective handle on View.mParent lets the view clear its parent reference on detach and restore
 * that parent, held weakly, on the next attach.
 */
package cn.lorrolor.uiview;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;

import cn.lorrolor.emoji.XNEmotion;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * - 描述：对于表情输入控件{@link android.content.Context#getApplicationContext()}方法修复的控件
 *
 */

public class FaceEditText extends AppCompatEditText {

    public FaceEditText(Context context) {
        super(context.getApplicationContext());
    }

    public FaceEditText(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
    }

    public FaceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null becomes an empty string. The text is flattened to a String before conversion, so
        // any spans the caller passed are dropped and only the spans XNEmotion builds remain.
        SpannableStringBuilder ssb = new SpannableStringBuilder(text == null ? "" : text);
        String str = ssb.toString();
        XNEmotion emojiFaceManager = XNEmotion.getInstance();
        ssb = emojiFaceManager.getExpressionString(getContext(), str);
        super.setText(ssb, type);
    }


    @Override
    public boolean onTextContextMenuItem(int id) {
        // Returns true for paste even when the clipboard is empty, so the default paste never
        // runs; any other menu item goes to the superclass.
        if (id == android.R.id.paste) {
            //粘贴事件
            ClipboardManager clipboard = (ClipboardManager)
                    getContext().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            String clipboardText = clipboard == null || clipboard.getText() == null
                    ? "" : clipboard.getText().toString();
            //获取当前的EditText
            Editable editable = this.getEditableText();
            //获取光标
            int curPosition = this.getSelectionStart();
            XNEmotion emojiManager = XNEmotion.getInstance();
            SpannableStringBuilder spannableString = emojiManager.getExpressionString(getContext(), clipboardText);
            // Inserted at the selection start; selected text is not replaced.
            if (spannableString != null && spannableString.toString().length() != 0) {
                //可以处理，
                editable.insert(curPosition,
                        spannableString);
            }
            return true;
        }
        return super.onTextContextMenuItem(id);
    }


    /**
     * Looked up once in the static block below; it stays null if the field is absent, and the
     * detach/attach handling then does nothing.
     */
    private static Field mParent;

    private WeakReference<Object> mDetachedParent;

    static {
        try {
            mParent = View.class.getDeclaredField("mParent");
            mParent.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            if(mParent != null) {
                // The parent is captured weakly and cleared before the superclass detach runs, so
                // this view does not keep the former parent reachable.
                mDetachedParent = new WeakReference<Object>(mParent.get(this));
                mParent.set(this, null);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        // Restores the old parent only when the current parent is null and a parent was saved on
        // detach.
        try {
            if (mParent != null && mDetachedParent != null && mParent.get(this) == null)
                mParent.set(this, mDetachedParent.get());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onAttachedToWindow();
    }
}
