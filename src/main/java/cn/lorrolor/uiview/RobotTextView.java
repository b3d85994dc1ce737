/*
 * A TextView for robot messages that spaces out lines with bracketed [...] content and draws a
 * thin rule above such blocks. setText inserts an extra newline into the caller's
 * SpannableStringBuilder between adjacent lines where either one holds both brackets. onDraw looks
 * for single-newline layout lines whose next line holds brackets and whose previous line belongs
 * to a bracketed paragraph, draws a 1-pixel line there, and then draws the text over it.
 */
package cn.lorrolor.uiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

/**
 * 机器人端消息TextView
 *
 *
 */

public class RobotTextView extends AppCompatTextView {
    public RobotTextView(Context context) {
        super(context);
    }

    public RobotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Paint paint = new Paint();

    int num1 = 0;
    int num2 = 0;

    /**
     * 在包含[...]的行与相邻行之间额外插入换行符
     *
     * @param text 接收机器人端文本数据内容
     * @param type 处理type
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Only SpannableStringBuilder input containing a newline and both bracket characters is
        // rewritten, in place, so the caller's builder changes too.
        if (text instanceof SpannableStringBuilder) {
            if (text.toString().contains("\n") && text.toString().contains("[")
                    && text.toString().contains("]")) {
                SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) text;
                String[] arr = text.toString().split("\n");
                int addCount = 0;
                String first = text.toString().substring(0, text.toString().indexOf("["));
                String second = text.toString().substring(text.toString().lastIndexOf("]"));
                if (first.contains("\n\n")) {
                    num1 = first.split("\n\n").length;
                }
                if (second.contains("\n\n")) {
                    num2 = first.split("\n\n").length;
                }

                // Walks the boundaries of the original lines while addCount follows offsets in the
                // growing builder. Example: "ab\n[x]" splits to ["ab", "[x]"]; at i=1 the
                // insertion point is 2, giving "ab\n\n[x]".
                for (int i = 1; i < arr.length; i++) {

                    int start = addCount + arr[i - 1].length();
                    int end = start;
                    addCount = addCount + arr[i - 1].length();
                    // 添加对[...]结构的判断处理
                    if ((arr[i].contains("[") && arr[i].contains("]")) || (arr[i - 1].contains("[") && arr[i - 1].contains("]"))) {
                        // Adds two to addCount: one for the inserted newline, one for the original
                        // separator.
                        spannableStringBuilder.insert(end, "\n");
                        addCount = addCount + 2;
                    } else {
                        addCount = addCount + 1;
                    }

                }
                super.setText(spannableStringBuilder, type);
                return;
            }

        }
        super.setText(text, type);

    }

    /**
     * 在[...]块前的空行处绘制分隔线
     *
     * @param canvas ondraw里的画布工具
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {

            Layout layout = getLayout();
            String text = getText().toString();

            int lineCount = getLineCount();

            int viewWidth = getWidth();
            // Average line height. A lineCount of 0 throws here, the catch skips the rules for
            // that frame, and the text is still drawn.
            int lineHeight = getHeight() / lineCount;

            String[] textParts = text.split("\n\n");
            for (int i = 0; i < lineCount; i++) {

                String lineText = text.substring(layout.getLineStart(i), layout.getLineEnd(i));
                // 如果当前行是换行符
                if ("\n".equals(lineText)) {
                    // Lines i+1 and i-1 are read here; an exception at the edges of the layout
                    // also lands in the catch below.
                    String nextLineText = text.substring(layout.getLineStart(i + 1), layout.getLineEnd(i + 1));
                    if (nextLineText.contains("[") && nextLineText.contains("]")) {
                        String lastLineText = text.substring(layout.getLineStart(i - 1), layout.getLineEnd(i - 1));
                        // 上一行中包含[test]等情况，需要找到textParts中的相应块，然后 contains(lastLineText的trim值)
                        for (String part : textParts) {
                            // 找到包含上一行文本且含有[...]的块
                            if (part.contains(lastLineText.trim()) && part.contains("[") && part.contains("]")) {
                                int startX = 0;
                                // getLineBounds returns the line's baseline; the rule sits a third
                                // of a line height above it.
                                int startY = getLineBounds(i, null);
                                int stopX = viewWidth;
                                int stopY = getLineBounds(i, null);
                                startY -= lineHeight / 3;
                                stopY -= lineHeight / 3;

                                // 划线
                                drawDivideLine(canvas, startX, startY, stopX, stopY);
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDraw(canvas);
    }

    private void drawDivideLine(Canvas canvas, int startX, int startY, int stopX, int stopY) {
        // Fixed color and 1-pixel width; the same paint is reused on every draw.
        paint.setColor(Color.rgb(205, 210, 222));

        paint.setStrokeWidth(1);
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }
}
