package com.pelverix.xsmfyd.model;

import java.io.Serializable;

/**
 * 邀请好友的配置: 分享链接与文案, 奖励和规则说明, 邀请成功后解锁的章节数和好友获得的代金券数
 */
public class InvitationFriendConfigInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Gson fills these fields from the response by name, so renaming a field breaks its mapping.
     * Keys missing from the response leave null or 0.
     */
    private String shareUrl;

    private String shareContent;

    private String rewardDesc;

    private String ruleDesc;

    private int chapterCount;

    private int freeCoupon;

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getRewardDesc() {
        return rewardDesc;
    }

    public String getRuleDesc() {
        return ruleDesc;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public int getFreeCoupon() {
        return freeCoupon;
    }
}
