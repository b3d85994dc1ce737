/*
 * A TextView that, during measurement, rewrites its own text with hard line breaks where each line
 * would pass the content width. It does this only when auto split is enabled, both measure specs
 * are EXACTLY, the view already has a non-zero size, and the text holds no bracketed [...] token,
 * which the pattern built in onCreat detects.
 */
package cn.lorrolor.uiview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义TextView，按控件宽度自动换行
 */
@SuppressLint("AppCompatCustomView")
public class JustifyTextView extends TextView {

    private boolean mEnabled = true;//是否进行换行处理

    /**
     * Matches a [ ] pair with at least one character between; one match anywhere turns splitting
     * off for that pass.
     */
    private Pattern sinaPatten;

    /**
     * @param context 接收Android context环境数据
     */
    public JustifyTextView(Context context) {
        super(context);
        onCreat();
    }

    /**
     * xml使用必须参数有Context environment、 AttributeSet
     *
     * @param context 接收Android context环境数据
     * @param attrs   接收Android attrs参数
     */
    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreat();
    }

    /**
     * 代码里使用调用参数有Context environment、 AttributeSet及defStyle
     *
     * @param context      接收Android context环境数据
     * @param attrs        接收Android attrs参数
     * @param defStyleAttr 接收Android defStyleAttr参数
     */
    public JustifyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onCreat();
    }

    private void onCreat() {
        String sinaPattenStr = "\\[[^\\]]+\\]";
        sinaPatten = Pattern.compile(sinaPattenStr, Pattern.CASE_INSENSITIVE);
    }

    /**
     * 设置是否进行换行处理
     *
     * @param b 是否进行换行处理
     */
    public void setAutoSplitEnabled(boolean b) {
        mEnabled = b;
    }


    /**
     * 文本中不含[...]且宽高均为确定值时，先按控件宽度对文本手动换行再测量
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Matcher matcher = sinaPatten.matcher(getText().toString());
        boolean isFind = matcher.find();
        if (!isFind) {
            //当用户指定宽的大小后，即无论里面的内容有多少，这个View的宽都不变，始终为MeasureSpec.getSize(widthMeasureSpec)，
            //因此只要判断当指定宽后才对内容进行格式化
            if (View.MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                    && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                    && getWidth() > 0 && getHeight() > 0 && mEnabled) {

                String text = autoSplitText(this);
                if (!TextUtils.isEmpty(text)) {
                    // setText runs inside onMeasure. Lines are bounded by the view's current width
                    // minus padding, not by the size in the measure spec.
                    setText(text);
                }

            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * @param tv Android TextView参数，用于控件处理
     * @return 返回String，由于是处理换行返回值String
     * @see Paint#measureText(String)
     */
    private String autoSplitText(final TextView tv) {
        final String rawText = tv.getText().toString(); //原始文本
        final Paint tvPaint = tv.getPaint(); //paint，包含字体等信息
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); //控件可用宽度
        //将原始文本按行拆分
        String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
        StringBuilder sbNewText = new StringBuilder();
        for (String rawTextLine : rawTextLines) {
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                //如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine);
            } else {
                //如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                float lineWidth = 0;
                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    char ch = rawTextLine.charAt(cnt);
                    float chWidth = tvPaint.measureText(String.valueOf(ch));
                    lineWidth += chWidth;

                    // The second test always accepts the first character on a line, even one wider
                    // than tvWidth, so the loop cannot stall. Example: width 100 and characters 40
                    // wide: 40 and 80 fit, the third makes 120, so a newline is added, lineWidth
                    // resets and cnt steps back to place that character on the new line.
                    if (lineWidth <= tvWidth || lineWidth == chWidth) {
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("\n");
                        lineWidth = 0;
                        --cnt;
                    }
                }
            }

            sbNewText.append("\n");
        }

        //把结尾多余的\n去掉
        if (!rawText.endsWith("\n")) {
            // Removes the newline added after the last line unless the original text ended with
            // one. Empty text splits to one empty string and gives "\n", which becomes "" here, so
            // onMeasure skips setText.
            sbNewText.deleteCharAt(sbNewText.length() - 1);
        }

        return sbNewText.toString();
    }
}
