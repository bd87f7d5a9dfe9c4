/*
 * Translates statistics page keys into Chinese display labels using one static map that is filled
 * once when the class loads. Keys are either StatPageType constant names or fully qualified
 * activity and fragment class names, so an enum value and the screen class it describes usually
 * map to the same label. For an unknown key, getPage falls back to the simple class name, whereas
 * getPageTextByAuto returns the key unchanged. StatRecord's setPage, setParentPage and setTarget
 * call getPageTextByAuto, so any string passed there is stored either as its label or as given.
 */
package com.pelverix.model.tj;

import com.core.sdk.utils.StringUtil;
import com.pelverix.activity.AudioPlayListActivity;
import com.pelverix.activity.AuthorHomePageActivity;
import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookReCommendationActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.BookShelfRecommendActivity;
import com.pelverix.activity.BookShelfRecommendAddActivity;
import com.pelverix.activity.CartoonReadingActivity;
import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.activity.GuideActivity;
import com.pelverix.activity.HotActivity;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.MessageCenterActivity;
import com.pelverix.activity.NewcomerWelfareActivity;
import com.pelverix.activity.PreferenceChoiceActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.activity.SettingActivity;
import com.pelverix.activity.SignDetailActivity;
import com.pelverix.activity.SignleBuyActivity;
import com.pelverix.activity.SpecialBookDetailsActivity;
import com.pelverix.activity.SpecialBookListActivity;
import com.pelverix.activity.UserCloudBookShelfActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.activity.VipClassifyDetailActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.audio.AudioPlayActivity;
import com.pelverix.fragment.BookCityFragmentChild;
import com.pelverix.fragment.BookHotFragment;
import com.pelverix.fragment.BookLibraryFragment;
import com.pelverix.fragment.BookSearchFragmentNew;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.fragment.CommunityHomePageFragment;
import com.pelverix.fragment.UserCenterFragment;
import com.pelverix.widget.MyAppWidgetProviderNew;

import java.util.HashMap;
import java.util.Map;

public class StatHelper {
	/**
	 * Written only inside the static block below; every method afterwards only reads it, and
	 * several keys may share one label.
	 */
	private static final Map<String,String> map;

	/**
	 * Extra keys built from the search activity's class name plus a suffix, so two sub-views of
	 * search get their own labels apart from the search screen itself; for example, the result key
	 * is the class name followed by _RESULT.
	 */
	public static final String KEY_SEARCH_RESULT = BookSearchActivity.class.getName() + "_RESULT";
	public static final String KEY_SEARCH_LENOVO = BookSearchActivity.class.getName() + "_LENOVO";

	static{
		// Most pages get two entries, the StatPageType name and the class that shows that page, so
		// callers can pass either one and receive the same label.
		map=new HashMap<String,String>();
		map.put(StatPageType.launcher.name(),"icon启动");
		map.put(StatPageType.background.name(),"后台");
		map.put(StatPageType.page_self.name(),"页面");
		map.put(PreferenceChoiceActivity.class.getName(),"偏好选择");
		map.put(SpecialBookListActivity.class.getName(),"书单列表");
		map.put(SettingActivity.class.getName(),"设置界面");
		map.put(StatPageType.ge_ren_zhong_xin.name(),"个人中心");
		map.put(UserCenterFragment.class.getName(),"个人中心");
		map.put(StatPageType.login.name(),"登录");
		map.put(LoginActivityNew.class.getName(),"登录");
		map.put(StatPageType.tui_song.name(),"推送");
		map.put(StatPageType.kai_pin.name(),"开屏");
		map.put(GuideActivity.class.getName(),"开屏");
		map.put(StatPageType.shu_jia.name(),"书架");
		map.put(BookShelfFragment.class.getName(),"书架");
		map.put(StatPageType.qian_dao.name(), "签到");
		map.put(SignDetailActivity.class.getName(), "签到");
		map.put(StatPageType.qian_dao_tui_jian.name(), "签到推荐");
		
		map.put(StatPageType.jin_xuan.name(),"精选");
		map.put(BookHotFragment.class.getName(),"精选");
		map.put(BookCityFragmentChild.class.getName(),"精选");
		map.put(HotActivity.class.getName(),"精选");
		// Some constants, such as mian_fei, xin_yuan_shu_dan and tan_chuang, have only an enum
		// key, with no screen class mapped to the same label.
		map.put(StatPageType.mian_fei.name(), "免费");
		map.put(StatPageType.xin_yuan_shu_dan.name(), "心愿书单");
		map.put(StatPageType.xiang_qing.name(), "书籍详情");
		map.put(BookDetailsActivity.class.getName(), "书籍详情");
		map.put(StatPageType.yu_du.name(), "阅读");
		map.put(BookReadingActivityNew.class.getName(), "阅读");
		map.put(StatPageType.fen_lei.name(), "分类");
		map.put(ClassifyDetailsActivity.class.getName(), "分类");
		map.put(StatPageType.tan_chuang.name(), "弹窗");
		map.put(StatPageType.jin_ri_bi_du.name(), "今日必读");
		map.put(BookShelfRecommendActivity.class.getName(), "今日必读");
		map.put(StatPageType.shou_suo_jie_guo.name(), "搜索结果");
		map.put(KEY_SEARCH_RESULT, "搜索结果");
		map.put(StatPageType.shou_suo_lian_xiang.name(), "搜索联想");
		
		map.put(KEY_SEARCH_LENOVO, "搜索联想");
		map.put(StatPageType.shou_suo.name(), "搜索");
		map.put(BookSearchActivity.class.getName(), "搜索");
		map.put(StatPageType.shu_dan_xiang_qing.name(), "书单详情");
		map.put(SpecialBookDetailsActivity.class.getName(), "书单详情");
		map.put(StatPageType.vip_shu_ku.name(), "VIP书库");
		map.put(VipClassifyDetailActivity.class.getName(), "VIP书库");
		map.put(StatPageType.vip_zhu_ye.name(), "VIP主页");
		map.put(VIPZoneActivity.class.getName(), "VIP主页");
		map.put(StatPageType.xiao_xi_zhong_xin.name(), "消息中心");
		map.put(MessageCenterActivity.class.getName(), "消息中心");
		map.put(StatPageType.yun_shu_jia_fen_lei.name(), "云书架分类");
		map.put(UserCloudBookShelfActivity.class.getName(), "云书架分类");
		map.put(StatPageType.shu_ku.name(), "书库");
		map.put(BookLibraryFragment.class.getName(), "书库");
		map.put(StatPageType.fa_xian.name(), "发现");
		map.put(BookSearchFragmentNew.class.getName(), "发现");
		map.put(StatPageType.h5.name(), "H5页面");
		map.put(WebViewActivity.class.getName(), "H5页面");
		map.put(BarHasSharedWebActivity.class.getName(), "H5页面");
		map.put(StatPageType.xin_shou_ren_wu.name(), "新手任务");
		map.put(NewcomerWelfareActivity.class.getName(), "新手任务");
		
		map.put(StatPageType.jin_ri_bi_du_added_for_book_shelf.name(), "今日必读已加入书架列表");
		map.put(BookShelfRecommendAddActivity.class.getName(), "今日必读已加入书架列表");
		map.put(StatPageType.shu_wei_tui_jiang.name(), "书尾推荐");
		map.put(BookReCommendationActivity.class.getName(), "书尾推荐");
		map.put(StatPageType.widget.name(), "widget");
		map.put(MyAppWidgetProviderNew.class.getName(), "widget");
		
		map.put(StatPageType.man_hua_yu_du.name(), "漫画阅读");
		map.put(CartoonReadingActivity.class.getName(), "漫画阅读");
		
		map.put(StatPageType.zuo_zhe_zhu_ye.name(), "作者主页");
		map.put(AuthorHomePageActivity.class.getName(), "作者主页");
		
		map.put(StatPageType.recharge_dialog.name(), "充值弹窗");
		
		map.put(StatPageType.recharge.name(), "充值页面");
		map.put(R1Activity.class.getName(), "充值页面");
		
		map.put(StatPageType.signle_buy.name(), "单章购买");
		map.put(SignleBuyActivity.class.getName(), "单章购买");
		
		map.put(StatPageType.batch_buy_dialog.name(), "批量购买弹窗");
		
		map.put(StatPageType.ting_shu_bo_fang.name(), "听书播放页");
		map.put(AudioPlayActivity.class.getName(), "听书播放页");
		
		map.put(StatPageType.bo_fang_lie_biao.name(), "播放列表");
		map.put(AudioPlayListActivity.class.getName(), "播放列表");
		
		map.put(StatPageType.ting_shu_bo_fang_ye_xuan_fu_ru_kou.name(), "听书播放页-悬浮入口");
		map.put(StatPageType.mfyd_banner_advert.name(), "客户端邀请广告");
		map.put(StatPageType.ke_hu_duan_yao_qing_ye.name(), "客户端邀请页");
		// Entered as a literal string rather than a class reference, so it matches only when a
		// caller passes exactly this text.
		map.put("com.pelverix.xsmfyd.activity.InvitationFriendExplainActivity", "客户端邀请页");
		
		map.put(StatPageType.shequ.name(), "社区");
		map.put(CommunityHomePageFragment.class.getName(), "社区");
		map.put(StatPageType.main.name(), "主界面");
		
	}

	/**
	 * 获取页面转义，未登记的key取类名的简单名称
	 */
	public static String getPage(String key) {
		// null is the result for an empty key and also if the substring step throws.
		String page_result = null;
		if (StringUtil.isEmpty(key))
			return page_result;
		// A registered key returns its label; for example, the BookShelfFragment class name gives
		// 书架.
		if (map.containsKey(key)) {
			return map.get(key);
		} else {
			try {
				// Unregistered keys yield the text after the last dot, so a.b.SomePage gives
				// SomePage; with no dot, lastIndexOf returns -1 and the whole key comes back.
				page_result = key.substring(key.lastIndexOf(".") + 1);
			} catch (Exception e) {
				// The trace is only printed, and page_result stays null.
				e.printStackTrace();
			}
		}
		return page_result;
	}
	
	/**
	 * Every StatPageType constant has a map entry, so this returns its label; a constant without a
	 * put would come back as its own name, and a null argument throws NullPointerException.
	 */
	public static String getPageText(StatPageType pageType){
		return getPageTextByAuto(pageType.name());
	}
	
	public static String getPageTextByAuto(String pageKey){
		// Unlike getPage, an unknown or empty key is returned unchanged, and null stays null
		// because containsKey(null) is false for this map.
		return map.containsKey(pageKey)?map.get(pageKey):pageKey;
	}
}
