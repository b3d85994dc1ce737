/*
 * Turns bracketed text tokens such as [smile] into inline images and builds paged data for an
 * emoji grid. initEmotionFunction must run first. It loads the token-to-drawable-name table from
 * EmojiReadFileUtils, measures the screen and sets the static inSampleSize scale that every image
 * size here is multiplied by. The getExpressionString overloads all reach dealExpression, which
 * sets one ImageSpan per known token on a SpannableStringBuilder, in one overload after colouring
 * a highlighted word. The instance from getInstance holds the table and the pages, so they are
 * loaded once.
 */
package cn.lorrolor.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;

import cn.lorrolor.uiview.NPhoneEmoji;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XNEmotion {

    private int screenWidth;
    private int screenHeight;
    /**
     * Set by calculateEmojiSize. Until initEmotionFunction has run it stays 0, so dealExpression
     * makes 0 by 0 images and addFace computes a negative size.
     */
    public static float inSampleSize = 0f;

    private final int pageSize = 20;//每一页显示表情的数量

    private static XNEmotion mXNEmotion;

    /**
     * Maps a bracket token to a drawable resource name; ParseData fills it.
     */
    private HashMap<String, String> emojiMap = new HashMap<String, String>();

    public List<ChatEmojiBody> emojis = new ArrayList<ChatEmojiBody>();
    /**
     * Pages for the emoji grid, each holding 20 emoji or empty placeholders followed by a delete
     * icon.
     */
    public List<List<ChatEmojiBody>> emojiLists = new ArrayList<List<ChatEmojiBody>>();

    public static XNEmotion getInstance() {
        if (mXNEmotion == null) {
            mXNEmotion = new XNEmotion();
        }
        return mXNEmotion;
    }

    private XNEmotion() {

    }

    /**
     * Cleared after the first call to initEmotionFunction, so the table and pages are built only
     * once.
     */
    public boolean toLoadFace = true;

    public SpannableStringBuilder getExpressionString(Context context, String content, String highLight) {

        SpannableStringBuilder sb = new SpannableStringBuilder(content);

        if (highLight != null && highLight.trim().length() != 0) {
            if (content.contains(highLight)) {
                // Colours the text from the first occurrence of highLight up to the next space.
                // Example: content "hi @bob there" with highLight "@b" gives "@bob there", which
                // is cut to "@bob", so indices 3 to 7 turn blue.
                String realHighLight = content.substring(content.indexOf(highLight));

                if (realHighLight.contains(" ")) {
                    realHighLight = realHighLight.substring(0, realHighLight.indexOf(" "));
                }
                ForegroundColorSpan span = new ForegroundColorSpan(0xFF0000FF);
                sb.setSpan(span, content.indexOf(realHighLight), content.indexOf(realHighLight) + realHighLight.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        sb = getExpressionString(context, sb);
        return sb;
    }

    public SpannableStringBuilder getExpressionString(Context mContext, String markDown) {
        // Decodes the text through NPhoneEmoji first, then replaces tokens with no highlight
        // applied.
        return getExpressionString(mContext, NPhoneEmoji.decode(markDown), null);
    }

    public SpannableStringBuilder getExpressionString(Context mContext, SpannableStringBuilder spannableString) {
        if (spannableString == null) {
            spannableString = null;
        } else {
            //此正则用于匹配 [xxx] 形式的文字表情
            Pattern pattern = Pattern.compile("\\[[^\\]]+\\]",
                    Pattern.CASE_INSENSITIVE);

            try {
                // An exception stops the replacement but keeps the spans already set.
                dealExpression(mContext, spannableString, pattern, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return spannableString;
    }

    /**
     * 根据正则表达式，来判断当前消息中是否包含表情
     */
    public boolean isEmotion(String chatText) {
        //此正则用于匹配 [xxx] 形式的文字表情
        Pattern pattern = Pattern.compile("\\[[^\\]]+\\]",
                Pattern.CASE_INSENSITIVE);
        // Returns true for any bracket token, even one that has no entry in emojiMap.
        return pattern.matcher(chatText).find();
    }

    /**
     * 添加表情，文本为空时返回 null
     */
    public static SpannableString addFace(Context mContext, int imgId, String text) {

        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                imgId);
        // Each side is the source size times inSampleSize minus 4, with the height passed as the
        // width argument and the width as the height. A 96 by 96 image at a scale of 0.5 becomes
        // 44 by 44.
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getHeight() * inSampleSize) - 4,
                (int) (bitmap.getWidth() * inSampleSize) - 4, true);
        ImageSpan imageSpan = new ImageSpan(mContext, bitmap);

        SpannableString spannableString = new SpannableString(text);

        spannableString.setSpan(imageSpan, 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;

    }

    /**
     * 对spanableString进行正则判断，如果符合要求，则以表情图片代替
     */
    private void dealExpression(Context mContext, SpannableStringBuilder spannableString, Pattern patten, int start) {
        Matcher matcher = patten.matcher(spannableString);

        while (matcher.find()) {
            String key = matcher.group();

            // Matches before start were handled by an earlier call. Each call replaces at most one
            // token and then recurses past it. Example: in "[a][b]" the first call spans 0 to 3
            // and recurses with start 3, where [a] is skipped and [b] spans 3 to 6.
            if (matcher.start() < start) {
                continue;
            }

            // The lookup is exact, so tokens that are not in the table stay as text.
            String value = emojiMap.get(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            String str = value;

            // Looks up the drawable by name at run time; 0 means the app package has no such
            // resource.
            int resId = mContext.getResources().getIdentifier(str, "drawable", mContext.getPackageName());

            if (resId == 0) {
                continue;
            }

            Drawable drawable = mContext.getResources().getDrawable(resId);

            // The bounds are square and based on the drawable's minimum height; at a scale of
            // 0.625 a 64 pixel image becomes 40 by 40.
            int size = (int) (drawable.getMinimumHeight() * inSampleSize);
            drawable.setBounds(0, 0, size, size);
            ImageSpan imageSpan = new ImageSpan(drawable);

            int end = matcher.start() + key.length();

            spannableString.setSpan(imageSpan, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // A token that ends the text leaves nothing more to scan.
            if (end < spannableString.length()) {
                dealExpression(mContext, spannableString, patten, end);
            }
            break;
        }

    }

    public void initEmotionFunction(Context context) {
        if (toLoadFace) {
            // The order matters, because calculateEmojiSize reads the dimensions that setScreen
            // stores.
            ParseData(EmojiReadFileUtils.getEmojiFile(), context);
            setScreen(context);
            calculateEmojiSize();
            toLoadFace = false;
        }
    }

    private void setScreen(Context context) {
        DisplayMetrics dm = null;// 获取屏幕分辨率
        try {
            if (context != null) {
                dm = null;
                dm = context.getResources().getDisplayMetrics();
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
                // Swaps the values so that width is the shorter side in either orientation: 1920
                // by 1080 becomes width 1080 and height 1920.
                if (screenWidth > screenHeight) {
                    screenWidth = screenWidth ^ screenHeight; //用异或交换两个变量的值，保证宽度不大于高度
                    screenHeight = screenWidth ^ screenHeight;
                    screenWidth = screenWidth ^ screenHeight;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void calculateEmojiSize() {
        float mSampleSizeHeight = 1280;
        float mSampleSizeWidth = 800;
        float heightScale = screenHeight / mSampleSizeHeight;//设计稿高度800 * 1280
        float widthScale = screenWidth / mSampleSizeWidth;
        // Takes the larger ratio against an 800 by 1280 reference and replaces any value of 1 or
        // more with 2/3. Example: 480 by 800 gives 0.6 and 0.625, so 0.625 is used; 720 by 1280
        // gives 1.0, which becomes 2/3.
        if (heightScale > widthScale) {
            inSampleSize = heightScale;
        } else {
            inSampleSize = widthScale;
        }
        if (inSampleSize >= 1) {
            inSampleSize = 2.0f / 3f;
        }
    }

    private void ParseData(List<String> list, Context context) {
        if (list == null || context == null) {
            return;
        }
        try {
            for (String str : list) {
                // Each line holds a drawable name and a token separated by a comma. The token is
                // mapped even when the drawable is missing, but only entries whose drawable exists
                // join the grid. A line without a comma throws, which ends the loop and skips
                // building the pages.
                String[] values = str.split(",");
                String fileName = values[0];
                emojiMap.put(values[1], fileName);
                int faceId = context.getResources().getIdentifier(fileName,
                        "drawable", context.getPackageName());
                if (faceId == 0) {
                    continue;
                }
                ChatEmojiBody entry = new ChatEmojiBody();
                entry.setId(faceId);
                entry.setCharacter(values[1]);
                entry.setFaceName(fileName);
                emojis.add(entry);
            }
            // Integer division, then adding 0.1 and taking the ceiling, gives size/20 rounded down
            // plus one. So 45 emoji give 3 pages, 40 give 3 with the last page made only of
            // placeholders, and 0 give 1.
            int pageCount = (int) Math.ceil(emojis.size() / pageSize + 0.1);
            for (int i = 0; i < pageCount; ++i) {
                emojiLists.add(getData(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<ChatEmojiBody> getData(int page) {
        int startIndex = page * pageSize;
        // The end index is clamped to the list size, and pageCount keeps startIndex within the
        // list.
        int endIndex = startIndex + pageSize;

        if (endIndex > emojis.size()) {
            endIndex = emojis.size();
        }
        // 不这么做，会报ConcurrentModificationException
        List<ChatEmojiBody> list = new ArrayList<ChatEmojiBody>(emojis.subList(startIndex, endIndex));
        // Short pages are padded with empty entries up to 20. The next check therefore always
        // passes, and every page ends with the delete icon as its 21st entry.
        if (list.size() < pageSize) {
            for (int i = list.size(); i < pageSize; i++) {
                ChatEmojiBody object = new ChatEmojiBody();
                list.add(object);
            }
        }
        if (list.size() == pageSize) {
            ChatEmojiBody object = new ChatEmojiBody();
            object.setId(R.drawable.nt_emoji_del_icon);
            list.add(object);
        }
        return list;
    }


}
