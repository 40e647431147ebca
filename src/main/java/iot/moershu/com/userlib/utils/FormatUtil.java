package iot.moershu.com.userlib.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

public class FormatUtil {

    public static final DecimalFormat DF = new DecimalFormat("0.0");

    /**
     * 设置文字 下划线，点击事件
     *
     * @param textView       文本控件
     * @param hasUnderLine   是否加下划线
     * @param listener       文本点击监听
     * @param textColor      高亮颜色值,-1 表示不加颜色
     * @param keywords       哪些关键词
     */
    public static void addUnderLineAndClick(TextView textView, boolean hasUnderLine, final TextClickListener listener, int textColor, String... keywords) {
        // The text is trimmed first, so the span positions refer to the trimmed text, which is
        // then set back on the view.
        String content = textView.getText().toString().trim();
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // Only the last occurrence of each keyword gets the spans; a keyword not in the text is
        // skipped.
        for (final String tag : keywords) {
            int start = content.lastIndexOf(tag);
            if (start < 0) {
                continue;
            }
            int end = start + tag.length();
            if (hasUnderLine) {
                style.setSpan(new UnderlineSpan(), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onTextClick(tag);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {

                }
            };
            // The value is used directly as the colour, so it must be a colour int, not a resource
            // id. -1 means no colour is added.
            if (textColor != -1) {
                style.setSpan(
                        new ForegroundColorSpan(textColor),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            style.setSpan(clickSpan, start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without LinkMovementMethod the ClickableSpan would receive no clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(style);

    }

    /**
     * 改变文本颜色，大小
     *
     * @param color       字体颜色
     * @param textSize    字体大小 SP单位
     * @param changeWords 要改变的文字，相同的都会执行
     */
    public static SpannableStringBuilder changeTextSizeAndColor(String source, int color, int textSize, String... changeWords) {
        SpannableStringBuilder style = new SpannableStringBuilder(source);
        for (String tag : changeWords) {
            // Passing true makes textSize a dip value. New span objects are created for each word
            // because one span instance cannot cover two ranges.
            AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(textSize, true);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            // Only the last occurrence of each word changes, despite the javadoc; a word not in
            // the source is skipped.
            int lastIndexOf = source.lastIndexOf(tag);
            if (lastIndexOf < 0) {
                continue;
            }
            int start = lastIndexOf;
            int end = lastIndexOf + tag.length();
            style.setSpan(textSizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }

    /**
     * 改变文本大小
     *
     * @param textSize 字体大小 SP单位
     * @param start    起始位置
     * @param end      结束位置
     */
    public static SpannableStringBuilder changeTextSize(String source, int textSize, int start, int end) {
        SpannableStringBuilder style = new SpannableStringBuilder(source);
        AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(textSize, true);
        // start and end follow setSpan rules: 0 <= start <= end <= length.
        style.setSpan(textSizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    public interface TextClickListener {
        void onTextClick(String tag);
    }

}
