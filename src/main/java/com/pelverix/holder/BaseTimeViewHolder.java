/*
 * Formats a shelf timestamp as a relative label ending in the listed suffix, for subclass holders
 * to show. It accepts seconds or milliseconds. The elapsed whole days choose among today,
 * yesterday, the day before, an MM.dd date, or a yyyy.MM.dd date once more than 365 days have
 * passed.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;

import com.core.sdk.utils.DateUtil;

public abstract class BaseTimeViewHolder extends AbstractBookItemHolder {

    public BaseTimeViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    protected String formatShelfDate(long time) {
        StringBuilder sb = new StringBuilder();
        long duration = 0l;
        // Timestamps with fewer than 13 digits are in seconds
        if (String.valueOf(time).length() < 13) {
            time = time * 1000l;
        }
        duration = System.currentTimeMillis() - time;
        // The long division already yields whole days. For example, 30 hours (108000000 ms) gives
        // 1, which shows as yesterday. A timestamp in the future gives a negative value and shows
        // as today.
        duration = (long) Math.ceil((duration / 24l / 60l / 60l / 1000l));
        if (duration < 1) {
            sb.append("今天");
        } else if (duration >= 1 && duration < 2) {
            sb.append("昨天");
        } else if (duration >= 2 && duration < 3) {
            sb.append("前天");
        } else if (duration > 365) {
            sb.append(DateUtil.formatDate(time, "yyyy.MM.dd"));
        } else {
            sb.append(DateUtil.formatDate(time, "MM.dd"));
        }
        sb.append("上架");
        return sb.toString();
    }


}
