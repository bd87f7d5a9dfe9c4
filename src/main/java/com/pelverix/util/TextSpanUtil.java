/*
 * Builds styled text for TextViews: keyword highlighting with ClickableSpans, coloured keyword
 * spans, and relative-time labels. Description text flows from setDescription, which collects
 * bracketed titles and an optional @user mention, into buildHighlightSpans. Its clickable spans
 * route taps to the ExpandableSpanTextView's highlight listener. The instance's night-mode flag
 * picks the link colour, while the static helpers take a colour or read one from resources. Each
 * colouring helper styles at most one occurrence per keyword entry, found with indexOf.
 */
package com.pelverix.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.widget.ExpandableSpanTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextSpanUtil {


    /**
     * Read each time a highlight span is drawn rather than when it is built, so changing it also
     * affects spans already set once the view redraws.
     */
    private boolean nightMode = false;

    public boolean isNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /**
     * Spans the first occurrence of each list item in source; a repeated item spans that same
     * range again. Items are expected to occur in source, as the ones from setDescription do. On
     * click, only an ExpandableSpanTextView with a listener reacts. An item starting with @ calls
     * onAtUserClick with the @ removed, and only when blogId is non-null. Any other item calls
     * onHighlightClick with the item as written.
     */
    private SpannableStringBuilder buildHighlightSpans(final String source ,final String blogId ,ArrayList<String> list){
        SpannableStringBuilder style=new SpannableStringBuilder();
        style.append(source);
        if (list == null || list.size() == 0) {
            return style;
        }

        for (String item : list) {
            int startIndex = source.indexOf(item);
            int endIndex = startIndex + item.length();
            final String imei = item;
            style.setSpan(new ClickableSpan() {
                @Override public void onClick(View widget) {
                    ExpandableSpanTextView view = null;
                    if (widget instanceof ExpandableSpanTextView) {
                        view = (ExpandableSpanTextView) widget;
                    }
                    if (view != null) {
                        final ExpandableSpanTextView.OnHighlightTextListener onHighlightTextListener = view.getOnHighlightTextListener();
                        if (onHighlightTextListener != null) {
                            if (imei.startsWith("@")) {
                                if (blogId != null) {
                                    // For the mention built in setDescription, "@abc " yields "abc
                                    // ", with the trailing space included.
                                    onHighlightTextListener.onAtUserClick(imei.substring(1, imei.length()),blogId);
                                }
                            }else{
                                onHighlightTextListener.onHighlightClick(imei);
                            }
                        }
                    }
                }

                @Override public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // One of two fixed link colours, picked by night mode; the underline is always
                    // turned off.
                    if (nightMode) {
                        ds.setColor(0XFF2A4A74);
                    } else {
                        ds.setColor(0XFF529BFF);
                    }
                    ds.setUnderlineText(false);
                }
            }, startIndex, endIndex, 0);
        }

        return style;
    }

    /**
     * Styles only the first occurrence of target, which must be present in str. It gets a resource
     * colour, no underline, and a 16 dp text size converted to pixels; tapping it does nothing.
     */
    public static SpannableStringBuilder buildTextSpan(final Context ctx,String str,String target){
        final int startIndex = str.indexOf(target);
        final int endIndex = startIndex + target.length();
        SpannableStringBuilder style=new SpannableStringBuilder();
        style.append(str);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override public void onClick(View widget) {}
            @Override public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ctx.getResources().getColor(R.color.color_545454));
                ds.setUnderlineText(false);
                ds.setTextSize(ScreenUtil.dip2px(ctx,16));
            }
        };
        style.setSpan(clickableSpan, startIndex, endIndex, 0);
        return style;
    }


    /**
     * A future createTime leaves the text unchanged. Both instants are formatted in the default
     * time zone and compared through fixed character positions of the pattern: 0–4 year, 5–7
     * month, 8–10 day. Substring 5–11 is the month-and-day label and 0–11 is the full date label.
     */
    public static void setRelativeTime(long createTime, TextView textView) {
        long currentMillis = System.currentTimeMillis();
        long diffTime = currentMillis - createTime;
        if (diffTime < 0) {
            return;
        }

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日,HH:mm");
        Date createDate = new Date(createTime);
        Date nowDate = new Date(currentMillis);
        String create = fmt.format(createDate);
        String now = fmt.format(nowDate);
        int cYear = Integer.parseInt(create.substring(0, 4));
        int nYear = Integer.parseInt(now.substring(0, 4));
        // Only the calendar year is compared here, so a time from late last year shows the full
        // date even if it is under an hour old.
        if (nYear - cYear == 0) {
            if (diffTime<60*60*1000) {
                int min = (int) (diffTime / 1000 / 60);
                textView.setText(min+"分钟前");
            }else {
                int createMonth = Integer.parseInt(create.substring(5, 7));
                int nowMonth = Integer.parseInt(now.substring(5, 7));
                int createDay = Integer.parseInt(create.substring(8, 10));
                int nowDay = Integer.parseInt(now.substring(8, 10));

                // Same month and day with at least an hour elapsed shows whole hours, e.g. 5 h 30
                // min gives 5. Other days in the same year show the month-and-day label.
                if (createMonth - nowMonth == 0 && nowDay - createDay == 0) {
                    int hour = (int) (diffTime / 1000 / 3600);
                    textView.setText(hour + "小时前");
                } else {
                    textView.setText(create.substring(5, 11));
                }
            }
        } else if (nYear - cYear >= 1) {
            textView.setText(create.substring(0, 11));
        }
    }

    public void setDescription(String text ,String blogId ,String toUserName ,TextView textView) {
        if (StringUtil.isEmpty(text)) {
            textView.setText("好书，值得一看。");
        } else {
            text = text.trim();
            ArrayList<String> artist = new ArrayList<>();
            // The opening character is one of 《, | or [, the closing one is one of ], | or 》, and
            // the shortest text between them is taken. The two need not pair, so "看《书名》" yields
            // "《书名》" and "[a》" also matches.
            findMatches(artist, text, "[《|\\[](.*?)[\\]|》]");
            if (StringUtil.isNotEmpty(toUserName)) {
                toUserName = "@" + toUserName + " ";
                artist.add(toUserName);
                text = toUserName + text;
            }
            textView.setMovementMethod(ExpandableSpanTextView.LinkMovementHelper.getInstance());
            textView.setText(buildHighlightSpans(text,blogId, artist));
        }
    }

    /**
     * Adds each whole match, brackets included, in order of appearance; duplicates are kept.
     */
    private void findMatches(ArrayList<String> collector, String text, String pattern) {
        Matcher matcher = Pattern
                .compile(pattern)
                .matcher(text);
        while (matcher.find()) {
            collector.add(matcher.group(0));
        }
    }

    /**
     * 关键字变色，找不到时去掉标点后再找
     */
    public static SpannableStringBuilder buildColorSpan(String str,String target ,final int color){
        int startIndex = str.indexOf(target);
        SpannableStringBuilder style=new SpannableStringBuilder();
        style.append(str);
        if (startIndex == -1) {
            target = removePunctuation(target);
            startIndex = str.indexOf(target);
        }
        // After the fallback, the span length is that of the stripped target. If neither form
        // occurs, the text is returned without a span.
        if (startIndex != -1) {
            style.setSpan(new ClickableSpan() {
                @Override public void onClick(View widget) {}
                @Override public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, startIndex, startIndex + target.length(), 0);
        }
        return style;
    }

    /**
     * Deletes every character in the class below. If the result is empty, as for a keyword made
     * only of those characters, or if the regex throws, the original keyword is returned.
     */
    public static String removePunctuation(String keyword) {
        String result="";
        try{
            String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(keyword);
            result=m.replaceAll("");
        }catch(Exception ex){}
        if(!StringUtil.isEmpty(result))
            return result;
        return keyword;
    }

    /**
     * 一串字符串中拆分关键字变色 不排顺序
     * @param content 长字符串
     * @param targetArray 关键字数组
     */
    public static SpannableStringBuilder buildColorSpans(String content,String[] targetArray,final int color){

        SpannableStringBuilder style=new SpannableStringBuilder();
        style.append(content);
        // Null or empty targets give an unstyled copy of content.
        if (targetArray == null || targetArray.length == 0) {
            return style;
        }

        for (String target : targetArray) {
            // Each target is matched at its first occurrence independently, so order does not
            // matter, and a missing target is skipped.
            int startIndex = content.indexOf(target);
            if (startIndex == -1) {
                continue;
            }
            int endIndex = startIndex + target.length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override public void onClick(View widget) {}
                @Override public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            };

            style.setSpan(clickableSpan, startIndex, endIndex, 0);
        }
        return style;
    }

    /**
     * 一串字符串中拆分关键字变色
     * 一个一个去获取起始位置
     * @param content 长字符串
     * @param targetArray 关键字数组
     */

    public static SpannableStringBuilder buildOrderedColorSpans(String content, String[] targetArray,
                                                                final int color) {
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(content);
        if (targetArray == null || targetArray.length == 0) {
            return style;
        }

        int startIndex = -1;
        int searchFrom = 0;
        for (int i = 0; i < targetArray.length; i++) {
            String target = targetArray[i];
            // Each search starts after the previous match, so repeated keywords color successive
            // occurrences. A missing keyword is skipped and the search position is kept.
            startIndex = content.indexOf(target, searchFrom);
            if (startIndex == -1) {
                continue;
            }
            // Example: content "a-b-a" with targets ["a", "x", "a"] spans index 0, skips x with
            // searchFrom still 1, then spans index 4.
            searchFrom = startIndex + target.length();
            final int endIndex = startIndex + target.length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            };

            style.setSpan(clickableSpan, startIndex, endIndex, 0);
        }
        return style;
    }



}
