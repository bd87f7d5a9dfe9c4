package com.pelverix.model.bookdetail;

/**
 * 000：类型：下载页+参数(0)
 * 001：类型：h5+参数(1)
 * 002：类型：充值页+参数(0)
 * 003：类型：缺货登记页+参数(2)
 * 004：类型：签到接口+参数(0)
 * 005：类型：新书榜+参数(0)
 * 006：类型：推荐榜+参数(0)
 * 007：类型：书籍详情+参数(1)
 * 008：类型：系列书库+参数(1)
 * 009：类型：渠道书库+参数(1)
 * 010：类型：书城三个筛选
 * 011：类型：系统消息+参数(0)
 * 012：类型：关键字命中书库+参数（1）
 * 013：类型：首页标签书库+参数（1）
 * 014：类型：书籍详情页面标签+参数（1）
 * 015：类型：作者书库+参数（1）
 * 016：类型：-书籍分类书库（只参数1）：
 * 017：类型：开通VIP
 * 018：类型：点击事件无响应
 */
public enum LandType {

    //下载页+参数(0)
    Download(0),

    //h5+参数(1)
    H5(1),

    //充值页+参数(0)
    Recharge(2),

    //缺货登记页+参数(2)
    Shortage(3),

    //签到接口+参数(0)
    Sign(4),

    //新书榜+参数(0)
    BookListNew(5),

    //推荐榜+参数(0)
    BookListRecommended(6),

    //书籍详情+参数(1)
    BookDetail(7),

    //系列书库+参数(1)
    BookListSeries(8),

    //渠道书库+参数(1)
    BookListPartner(9),

    //书城三个筛选
    SiftModule(10),

    //系统消息+参数(0)
    Notice(11),

    //关键字命中书库+参数（1）
    BookListKeyword(12),

    //首页标签书库+参数（1）
    BookListHomeTag(13),

    //书籍详情页面标签+参数（1）
    BookListBookRelatedTag(14),

    //作者书库+参数（1）
    BookListAuthor(15),

    //书籍分类书库（只参数1）
    BookListCategory(16),

    //开通VIP
    VIP(17),

    //点击事件无响应
    NoAction(18),

    //未知
    Unknown(-1),;

    final int value;

    LandType(int value) {
        this.value = value;
    }

}
