/*
 * Reads three integer settings from cached online configuration and writes them into
 * AppPreferences, where other code can read them. run delegates to loadProbabilities, which picks
 * the key for the main value by whether the stored user has recharged, then passes each raw text
 * to applyProbability with a type constant that chooses the preference setter. Missing or empty
 * text leaves the matching preference untouched, while text that is not a number stores 0.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import api.UmengConfigService;

public class AdShowProbabilityTask extends BaseTask
{

    /**
     * applyProbability compares these constants by value to pick a setter, so 0, 1 and 2 must stay
     * distinct.
     */
    public static final int TYPE_AD = 0;

    public static final int TYPE_DETAILS = 1;

    public static final int TYPE_LIST = 2;

    private Context context;

    public AdShowProbabilityTask(Context context)
    {
        super(context);
        this.context = context;
    }

    @Override
    protected Object run() throws Exception
    {
        return loadProbabilities();
    }

    protected Void loadProbabilities() throws Exception
    {
        // Stays false when no user is stored or the user's ID is empty, so the default key is used
        // in that case.
        boolean isRecharged = false;
        User user = AppPreferences.getUser();
        if (user != null && StringUtil.isNotEmpty(user.getUserID()))
        {
            isRecharged = AppPreferences.isUserRecharged(user.getUserID());
        }

        String confKey = "sxyj_gdt_ad_show_probability";
        if (isRecharged)
        {
            confKey = "sxyj_gdt_ad_show_probability_for_rec";
        }

        String probability = UmengConfigService.readCachedText(context, confKey);

        String detailsProbability = UmengConfigService.readCachedText(context, "sxyj_gdt_details_ad_show_probability");
        String listProbability = UmengConfigService.readCachedText(context, "sxyj_gdt_list_ad_show_probability");

        applyProbability(TYPE_AD, probability);
        applyProbability(TYPE_DETAILS, detailsProbability);
        applyProbability(TYPE_LIST, listProbability);
        return null;
    }

    private int applyProbability(int type, String probability)
    {
        int value = 0;
        // Empty text returns 0 without touching preferences; text such as "abc" fails to parse,
        // leaves value at 0, and that 0 is still stored.
        if (!StringUtil.isEmpty(probability))
        {
            try
            {
                value = Integer.parseInt(probability);
            }
            catch (Exception e)
            {
            }

            if (type == TYPE_AD)
            {
                AppPreferences.setGdtAdShowProbability(value);
            }
            else if (type == TYPE_DETAILS)
            {
                AppPreferences.setGdtDetailsAdShowProbability(value);
            }
            else if (type == TYPE_LIST)
            {
                AppPreferences.setGdtListAdShowProbability(value);
            }
        }
        return value;
    }

}
