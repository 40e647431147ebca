/*
 * Small TextView helpers: attaching compound drawables at their natural size, colouring every
 * occurrence of a key inside a text, and formatting a phone number as groups of 3, 4 and 4 digits.
 */
package iot.moershu.com.commonlib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewUtils {
    //  leftIcon、topIcon、rigthIcon、bottomIcon,设置上下左右的图片
    public static void setTextViewDrawable(Context context, TextView textView, int leftIcon, int topIcon, int rigthIcon, int bottomIcon) {
        //为空返回
        if (context == null) return;
        //图片按其原始大小显示
        Drawable leftDrawable = null;
        Drawable rigthDrawable = null;
        Drawable bottomDrawable = null;
        Drawable topDrawable = null;
        // An id of zero or less leaves that side empty; setBounds is required because
        // setCompoundDrawables draws each drawable with the bounds it already has.
        if (leftIcon > 0) {
            leftDrawable = context.getResources().getDrawable(leftIcon);
            leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
        }
        if (rigthIcon > 0) {
            rigthDrawable = context.getResources().getDrawable(rigthIcon);
            rigthDrawable.setBounds(0, 0, rigthDrawable.getIntrinsicWidth(), rigthDrawable.getIntrinsicHeight());
        }
        if (topIcon > 0) {
            topDrawable = context.getResources().getDrawable(topIcon);
            topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
        }
        if (bottomIcon > 0) {
            bottomDrawable = context.getResources().getDrawable(bottomIcon);
            bottomDrawable.setBounds(0, 0, bottomDrawable.getIntrinsicWidth(), bottomDrawable.getIntrinsicHeight());
        }
        textView.setCompoundDrawables(leftDrawable, topDrawable, rigthDrawable, bottomDrawable);
    }

    /**
     *
     * @param color 高亮的颜色
     * @param content 文本内容
     * @param key 需要修改成高亮的部分
     */
    public static SpannableString markHighlightText(int color,String content,String key) {
        SpannableString spannableString = new SpannableString(content);

        // A null or empty key returns the text with no spans.
        if(TextUtils.isEmpty(key)){
            return spannableString;
        }
        // The key is matched as literal text, so characters like "." or "(" match themselves.
        // Every match is coloured, not just the first.
        Pattern p = Pattern.compile(Pattern.quote(key));
        Matcher m = p.matcher(spannableString);
        while (m.find()) {
            final int start = m.start();
            final int end = m.end();

            ForegroundColorSpan span = new ForegroundColorSpan(color);
            // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of a match out of the
            // colour.
            spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Rebuilds the text, dropping spaces except at input positions 3 and 8, and inserts a space
     * before the 4th and 9th kept character. E.g. 13812345678 gives 138 1234 5678: after 1381 a
     * space goes before the last 1, and after 138 12345 one goes before the 5. An empty input is
     * returned unchanged.
     */
    public static String fomrtPhone(CharSequence temp) {
        if(temp.length()==0){
            return temp.toString();
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < temp.length(); i++) {
            if(i==3||i==8||temp.charAt(i)!=' '){//第3位和第8位默认保留，其余位置跳过多余的空格
                result.append(temp.charAt(i));
                if(result.length()==4||result.length()==9){//在第4位和第9位插入空格分隔符
                    // Checking the last appended character keeps a space the user already typed at
                    // those positions from being doubled.
                    if(result.charAt(result.length()-1)!=' '){//插入的位置不为空格，则插入.-1是因为要插入第四位则插在3的后面。
                        result.insert(result.length()-1, ' ');
                    }
                }
            }
        }
        return result.toString();
    }
}
