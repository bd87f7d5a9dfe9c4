/*
 * Routes a MsgLandModel request to the screen or in-place action that its integer land type
 * selects. handLand first logs an analytics click event, then dispatches through a switch to
 * private helpers. Most helpers build an Intent, attach the model's SF and the model itself, and
 * start an activity; the return code tells the caller whether and how the request was handled.
 * Most helpers first call checkParamInvalid, which compares how many of param1 and param2 are
 * non-empty with the model's declared param count and shows a toast on mismatch. Land type 30 runs
 * asynchronously and reports start, failure and end through a listener held in a static field that
 * the three-argument handLand sets.
 */
package com.pelverix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.core.sdk.core.Location;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.BookClubSpecialActivity;
import com.pelverix.activity.BookCommentBoutiqueActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.BookShelfRecommendActivity;
import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.activity.CommunityHomePageActivity;
import com.pelverix.activity.DiscussDetailActivity;
import com.pelverix.activity.HotActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.MyVouchersActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.activity.RecommendBookListActivity;
import com.pelverix.activity.SignDetailActivity;
import com.pelverix.activity.SpecialBookDetailsActivity;
import com.pelverix.activity.SpecialBookListActivity;
import com.pelverix.activity.UserExchangeCenterActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.common.HostSdkScope;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.BookHobby;
import com.pelverix.model.BookTag;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.Rank;
import com.pelverix.model.SmallCategory;
import com.pelverix.model.Special;
import com.pelverix.model.temp.SF;
import com.pelverix.task.BookByIdTask;
import com.pelverix.task.CheckLoginTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LandUtil implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Static listener shared by all calls. Each call of the three-argument handLand replaces it,
	 * and nothing clears it afterwards, so the asynchronous callbacks report to whichever listener
	 * was set last.
	 */
	private static LandHandListener onLandHandListener;
	
	/**
	 * Fallback title that getNameByLandModel uses when param2 is empty.
	 */
	final static  String  defaultName="书籍列表";
	
	/**
	 * Stores the listener statically before dispatching; only the type 30 book-reading path ever
	 * invokes it.
	 */
	public static int handLand(Context context,MsgLandModel msgLandModel,LandHandListener onLandHandListener){
		LandUtil.onLandHandListener=onLandHandListener;
		return handLand(context, msgLandModel);
	}
	
	// result: -1 not handled, 0 no action, 1 handled by opening a page, 2 handled in place, 3 unknown land type
	public static int handLand(Context context,MsgLandModel msgLandModel){
		// type stays -1 when the model is null, and a land type of -1 is also treated as not
		// handled.
		int type=-1;
		int result;
		// The assignment sits inside the condition, so the land type is read only after the null
		// check short-circuits.
		if(msgLandModel==null||(type=msgLandModel.getLandType())==-1){
			result=-1;
		}else {

			Map<String,String> event_map=new HashMap<String, String>();
			String msg="";
			// Only type 6 supplies a title for the analytics event: param1, or param2 when param1
			// is empty. Every other type is logged under its number, so type 7 logs the title "7".
			if(type==6){
				if(StringUtil.isEmpty(msgLandModel.getParam1())){
					msg=msgLandModel.getParam2();
				}else{
					msg=msgLandModel.getParam1();
				}
			}
			event_map.put("title",StringUtil.isEmpty(msg) ? String.valueOf(type) : msg);
			MobclickAgent.onEventValue(SupperApplication.getInstance(),"ADVERT_CLICK_COUNT_CALC", event_map,1);

			// Most navigation cases return 1 even when their helper returns early on invalid
			// params, so 1 means a handler ran, not that a page surely opened.
			switch (type) {
				case 5:
				case 9:
				case 12:
				case 13:
				case 14:
				case 15:
					gotoBookListByMsgLandModel(context,msgLandModel);
					result=1;
					break;
				case 1:
					gotoBarHasShareWebActivity(context,msgLandModel);
					result=1;
					break;
				case 6:
					gotoRecommendBookListActivity(context, msgLandModel);
					result=1;
					break;
				case 7:
					gotoBookDetailActivity(context, msgLandModel);
					result=1;
					break;
				case 8:
					gotoSpecialBookDetailActivity(context, msgLandModel,false);
					result=1;
					break;
				case 10:
					gotoHotActivity(context, msgLandModel);
					result=1;
					break;
				// Types 0 and 11 report 2, whether they end up showing a dialog, opening a web
				// page or doing nothing.
				case 0:
					handDownLoadApk(context, msgLandModel);
					result=2;
					break;
				case 11:
					handNoticeShow(context, msgLandModel);
					result=2;
					break;
				case 16:
					gotoClassifyDetailsActivity(context, msgLandModel);
					result=1;
					break;
				// Type 18 is accepted with no action and reports 0.
				case 18:
					result=0;
					break;
				case 2:
					gotoRechargeActivity(context, msgLandModel);
					result=1;
					break;
				case 3:
					gotoBookClubSpecialActivity(context, msgLandModel);
					result=1;
					break;
				case 4:
					gotoPunchOutActivity(context);
					result=1;
					break;
				case 17:
					gotoVipZoneActivity(context, msgLandModel);
					result=1;
					break;
				case 19:
					gotoVouchersActivity(context, msgLandModel);
					result=1;
					break;
				case 20:
					gotoSpecialBookDetailActivity(context, msgLandModel,true);
					result=1;
					break;
				case 21:
					handChapterUpdate(context, msgLandModel);
					result=1;
					break;
				case 22:
					handDiscussUpdate(context, msgLandModel);
					result=1;
					break;
				case 100:
					handOpenLocalBook(context, msgLandModel);
					result=1;
					break;
				case 23:
					handFeedBackUpdate(context, msgLandModel);
					result=1;
					break;
				case 24:
					
					context.startActivity(SpecialBookListActivity.newIntent(context));
					result=1;
					break;
				case 25:

					context.startActivity(BookCommentBoutiqueActivity.createIntent(context));
					result=1;
					break;
				// Type 26 reports handled without doing anything.
				case 26:
					result=1;
					break;
				case 27:
					gotoExchangeCenterActivity(context);
					result=1;
					break;
				// Type 28 is the only case that can return -1 after dispatch: it needs a network
				// before it opens the shelf recommendation page for param1. This case makes no
				// param-count check.
				case 28:
					if (!NetworkUtil.isAvailable(context)) {
						ToastUtil.show(context,"网络无连接，请检查网络!");
						result=-1;
						break;
					}
					String bookID = msgLandModel.getParam1();
					Intent intent = BookShelfRecommendActivity.newIntent(context, bookID);
					SF sf = msgLandModel.getSf();
					if(sf!=null){
						SupperActivity.putSfToIntent(sf, intent);
					}
					SupperActivity.putLandToIntent(msgLandModel, intent);
					context.startActivity(intent);
					result=1;
					break;
				// Type 29 reuses HotActivity with a fixed id of 3 and "-" as the name, without
				// checking params.
				case 29:

					intent = HotActivity.createIntent(context,3,"-");
					SupperActivity.putLandToIntent(msgLandModel, intent);
					context.startActivity(intent);
					result=1;
					break;
				case 30:

					gotoBookReading(context, msgLandModel);
					result=1;
					break;
				case 31:

					gotoCommunityHomePageAct(context, msgLandModel);
					result=1;
					break;
				// Unknown types show the model's string form in a toast and return 3.
				default:
					ToastUtil.show(context, "unknown Type for " + msgLandModel);
					result=3;
					break;
			}
		}
		return result;
	}
	
	/**
	 * Sends an extra statistics event only when the model's from value is 1. The event name is
	 * also the map key and refName is its value, for example "Push_OpenURL" mapped to the URL.
	 */
	private static void addStatisEventByLandModel(Context context,MsgLandModel msgLandModel,String event,String refName) {
		boolean needHandEvent=false;
		switch (msgLandModel.getFrom()) {
			case 1:
				needHandEvent=true;
				break;
			default:
				break;
		}
		
		if(needHandEvent){

			HashMap<String, String> map=new HashMap<String, String>();
			map.put(event, refName);
			PlatformUtil.onEventWithMap(context, event, map);
		}
	
	}

	/**
	 * param1 is the URL. A URL not ending in ".apk" opens in the shared web page activity. An .apk
	 * URL needs an Activity context to show a confirmation dialog, and the download starts only on
	 * OK; with any other context an .apk URL does nothing.
	 */
	private static void handDownLoadApk(Context context, MsgLandModel msgLandModel){
		
		if(checkParamInvalid(msgLandModel)){
			return;
		}
		
		String url=msgLandModel.getParam1();
		if(StringUtil.isEmpty(url)){
			return;
		}
		addStatisEventByLandModel(context, msgLandModel, "Push_OpenURL", url);

		if(!url.endsWith(".apk")){
			context.startActivity(BarHasSharedWebActivity.newIntent2(context, "下载",url, false));
			return;
		}

		// The file name, taken from the URL by StringUtil, is shown in the dialog and passed on to
		// the download.
		String apkName=StringUtil.getFileName(url);

		if(context instanceof Activity) {

			SupperActivity.showChoiceDialog((Activity) context, "提示", "是否要下载"+apkName, null, new ProxyOnClickListener.DialogCallBack() {
				@Override
				public void onOK(Bundle aBundle) {
					MainActivity.downloadApk(url, apkName);
				}

				@Override
				public void onCancel(Bundle aBundle) {

				}
			});

		}
	}
	
	/**
	 * param1 is the URL and param2 is passed as the page title. When an SF is present, its code is
	 * also stored as the host SDK source, which is a global setting and not just part of this
	 * intent.
	 */
	private static void gotoBarHasShareWebActivity(Context context,MsgLandModel msgLandModel) {
		if(checkParamInvalid(msgLandModel)){
			return;
		}
		
		String param1=msgLandModel.getParam1();
		String param2=msgLandModel.getParam2();
		addStatisEventByLandModel(context, msgLandModel, "Push_OpenURL", param1);
		
		SF sf = msgLandModel.getSf();
    	if(sf!=null){
    		HostSdkScope.setSource(sf.getCode());
    	}
		
		Intent intent=null;
		intent=BarHasSharedWebActivity.newIntent2(context
				, param2
				, param1
				, false);
		SupperActivity.putLandToIntent(msgLandModel, intent);
		context.startActivity(intent);
	}
	
	/**
	 * No param check here: the recharge page is tagged with "land_" plus the land type, for
	 * example "land_2".
	 */
	private static void gotoRechargeActivity(Context context,MsgLandModel msgLandModel){
		if(msgLandModel==null){
			return;
		}
		Intent intent= R1Activity.createIntent(context, "land_"+msgLandModel.getLandType());
		SF sf = msgLandModel.getSf();
		if(sf!=null){
			SupperActivity.putSfToIntent(sf, intent);
		}
		SupperActivity.putLandToIntent(msgLandModel, intent);
		context.startActivity(intent);
	}
	
	/**
	 * No param check. getSf is called on the model directly, which relies on handLand having
	 * already rejected a null model.
	 */
	private static void gotoBookClubSpecialActivity(Context context,MsgLandModel msgLandModel){
		Intent intent=BookClubSpecialActivity.createSeekIntent(context, "书荒互助区");
		SF sf = msgLandModel.getSf();
    	if(sf!=null){
    		SupperActivity.putSfToIntent(sf, intent);
    	}
		SupperActivity.putLandToIntent(msgLandModel, intent);
		context.startActivity(intent);
	}
	
	/**
	 * Opens the sign detail page; no model data is forwarded.
	 */
	private static void gotoPunchOutActivity(Context context){
		Intent intent=SignDetailActivity.newIntent(context);
		context.startActivity(intent);
	}
	
	/**
	 * param1 is the title and param2 is a JSON array of book ids. The ids are joined with ":::"
	 * for the list page, so ["a","b","c"] becomes "a:::b:::c". A null or empty array opens
	 * nothing.
	 */
	private static void gotoRecommendBookListActivity(Context context,MsgLandModel msgLandModel){
		if(checkParamInvalid(msgLandModel)){
			return;
		}
		
		String title=msgLandModel.getParam1();
		String param2=msgLandModel.getParam2();

		List<String> ids=GsonUtil.getGson().fromJson(param2, new TypeToken<List<String>>() {}.getType());
		if(ids==null||ids.size()==0){
			return;
		}
		StringBuilder sb=new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			sb.append(ids.get(i));
			// The separator goes only between ids, never after the last one.
			if(i!=ids.size()-1){
				sb.append(":::");
			}
		}
		
		param2=sb.toString();
		
		Intent intent=null;
		intent=RecommendBookListActivity.newIntentWithIds(context
				, param2
				, title);
		SF sf = msgLandModel.getSf();
    	if(sf!=null){
    		SupperActivity.putSfToIntent(sf, intent);
    	}
		SupperActivity.putLandToIntent(msgLandModel, intent);
		context.startActivity(intent);
	}
	
	/**
	 * param1 is the book id. The source tag passed to the details page is "LandUtil_" plus param1
	 * and param2, for example "LandUtil_123_abc".
	 */
	private static void gotoBookDetailActivity(Context context,MsgLandModel msgLandModel){
		if(checkParamInvalid(msgLandModel)){
			return;
		}
		
		String param1=msgLandModel.getParam1();
		addStatisEventByLandModel(context, msgLandModel, "Push_OpenBook", param1);

		Intent intent=BookDetailsActivity.newIntentById(context, param1,"书籍详情",LandUtil.class.getSimpleName()
				+"_"+msgLandModel.getParam1()
				+"_"+msgLandModel.getParam2());
		SF sf = msgLandModel.getSf();
    	if(sf!=null){
    		SupperActivity.putSfToIntent(sf, intent);
    	}
		SupperActivity.putLandToIntent(msgLandModel, intent);
		context.startActivity(intent);
		
	}
	
	/**
	 * Shared by types 8 and 20; isReward picks both the page mode and the statistics event name.
	 * param1 is the series id and param2 its name; the cover image is explicitly left null.
	 */
	private static void gotoSpecialBookDetailActivity(Context context,MsgLandModel msgLandModel,boolean isReward){
		if(checkParamInvalid(msgLandModel)){
			return;
		}
		
		String param1=msgLandModel.getParam1();
		String param2=msgLandModel.getParam2();
		
		Special special=new Special();
		special.setImageUrl(null);//图书封面
		special.setSeriesID(param1);//特殊区id
		special.setSeriesName(param2);//特殊名称
		
		if(isReward){
			addStatisEventByLandModel(context, msgLandModel, "Push_OpenReward", param1);
		}else{
			addStatisEventByLandModel(context, msgLandModel, "Push_OpenSeries", param1);
		}
		
		Intent intent=SpecialBookDetailsActivity.createIntentForSpecialLast(context, special,isReward);
		SF sf = msgLandModel.getSf();
    	if(sf!=null){
    		SupperActivity.putSfToIntent(sf, intent);
    	}
		SupperActivity.putLandToIntent(msgLandModel, intent);
		context.startActivity(intent);
		
	}
	
	/**
	 * param1 is parsed as an integer hobby id. Only ids 1, 2, 3 and 22 open a page; any other
	 * positive id, and any value of zero or below, returns without action.
	 */
	private static void gotoHotActivity(Context context,MsgLandModel msgLandModel){
		if(checkParamInvalid(msgLandModel)){
			return;
		}
		
		String param1=msgLandModel.getParam1();
		
		int hobbyID=Integer.parseInt(param1);
		
		if(hobbyID<=0){
			return;
		}
		
		// Fixed lookup table from hobby id to display name, built on each call.
		SparseArray<BookHobby> sparseArray=new SparseArray<BookHobby>();
		
		BookHobby hobby2=new BookHobby(2, "女频");
		BookHobby hobby1=new BookHobby(1, "男频");
		BookHobby hobby22=new BookHobby(22, "出版");
		BookHobby hobby3=new BookHobby(3, "免费");
		
		sparseArray.put(hobby2.getID(), hobby2);
		sparseArray.put(hobby1.getID(), hobby1);
		sparseArray.put(hobby22.getID(), hobby22);
		sparseArray.put(hobby3.getID(), hobby3);
		
		// hobby2 is reused to hold the looked-up entry, whichever id matched.
		hobby2=sparseArray.get(hobbyID);
		if(hobby2==null){
			return;
		}
		
		Intent intent=HotActivity.createIntent(context, hobbyID,hobby2.getName());
		SF sf = msgLandModel.getSf();
    	if(sf!=null){
    		SupperActivity.putSfToIntent(sf, intent);
    	}
		SupperActivity.putLandToIntent(msgLandModel, intent);
		context.startActivity(intent);
		
	}
	
	/**
	 * 仅仅显示通知窗口,没有任何跳转
	 */
	private static void handNoticeShow(Context context,MsgLandModel msgLandModel){
		if(checkParamInvalid(msgLandModel)){
			return;
		}
		
		// p1 and p2 are passed as the dialog's first two texts, with a single confirm button.
		// Without an Activity context nothing is shown.
		String p1=msgLandModel.getParam1();
		String p2=msgLandModel.getParam2();
		
		if(context instanceof Activity){
			SupperActivity.showConfirmDialog((Activity)context,p1, p2, "确定", null, null);
		}
		
	}
	
	/**
	 * param1 is the category id, and the name is param2, falling back to the default list title.
	 */
	private static void gotoClassifyDetailsActivity(Context context,MsgLandModel msgLandModel){
		if(checkParamInvalid(msgLandModel)){
			return;
		}
		
		String param1=msgLandModel.getParam1();
		String param2=getNameByLandModel(msgLandModel);
		
		SmallCategory smallCategory = new SmallCategory();
		smallCategory.setId(param1);
		smallCategory.setName(param2);
		
		Intent intent=ClassifyDetailsActivity.newIntent(context, smallCategory);
		SF sf = msgLandModel.getSf();
    	if(sf!=null){
    		SupperActivity.putSfToIntent(sf, intent);
    	}
		SupperActivity.putLandToIntent(msgLandModel, intent);
		context.startActivity(intent);
		
	}
	
	/**
	 * No param check; only the SF and the model travel with the intent.
	 */
	private static void gotoVipZoneActivity(Context context,MsgLandModel msgLandModel){

		Intent intent= VIPZoneActivity.createIntent(context);
		SF sf = msgLandModel.getSf();
		if(sf!=null){
			SupperActivity.putSfToIntent(sf, intent);
		}
		SupperActivity.putLandToIntent(msgLandModel, intent);
		context.startActivity(intent);
	}
	
	private static void gotoVouchersActivity(Context context,MsgLandModel msgLandModel){
		
		Intent intent=MyVouchersActivity.createIntent(context);
		SF sf = msgLandModel.getSf();
    	if(sf!=null){
    		SupperActivity.putSfToIntent(sf, intent);
    	}
		SupperActivity.putLandToIntent(msgLandModel, intent);
		context.startActivity(intent);
	}
	
	/**
	 * Sends the bookshelf update-flag event first, then opens the main screen.
	 */
	private static void handChapterUpdate(Context context,MsgLandModel msgLandModel){
		if(checkParamInvalid(msgLandModel)){
			return;
		}
		addStatisEventByLandModel(context, msgLandModel, "Push_OpenUpdateBook", "章节更新");
		BookShelfFragment.sendUpdateFlagEvent();
		context.startActivity(MainActivity.createIntent(context));
	}
	
	/**
	 * param1 selects the comment kind ("0", "1" or "2") and param2 is passed to the discussion
	 * page. Any other param1 still logs the reply event with an empty title, then returns without
	 * opening anything.
	 */
	private static void handDiscussUpdate(Context context,MsgLandModel msgLandModel){
		if(checkParamInvalid(msgLandModel)){
			return;
		}
		
		Intent intent=null;
		
		String p1=msgLandModel.getParam1();
		String p2=msgLandModel.getParam2();
		
		String title="";
		
		if(p1.equals("0")){//书籍评论
			intent=DiscussDetailActivity.createTitledIntent(context, p2, "书籍评论", Location.any.getUri());
			title="书籍评论";
		}else if(p1.equals("1")){//章节评论
			intent=DiscussDetailActivity.createSpecialIntent(context, p2, "章节评论", Location.any.getUri());
			title="章节评论";
		}else if(p1.equals("2")){//书荒互助评论
			intent=DiscussDetailActivity.createCommentIntent(context, p2, Location.any.getUri());
			title="书荒互助";
		}
		
		addStatisEventByLandModel(context, msgLandModel, "Push_OpenReply", title);
		
		if(intent==null){
			return;
		}
		context.startActivity(intent);
	}
	
	/**
	 * param1 holds a whole Book serialized as JSON, which is decoded and opened directly in the
	 * reader with the model's SF.
	 */
	private static void handOpenLocalBook(Context context,MsgLandModel msgLandModel){
		if(checkParamInvalid(msgLandModel)){
			return;
		}
		
		String p1=msgLandModel.getParam1();
		if(StringUtil.isEmpty(p1)){
			return;
		}
		Book book=GsonUtil.getGson().fromJson(p1, Book.class);
		BookDetailsActivity.openBookReader(book, context,msgLandModel.getSf());
		
	}
	
	/**
	 * Handles a null model: the SF is read only when a model exists. The URL comes from
	 * HostSdkScope, not from the params.
	 */
	private static void handFeedBackUpdate(Context context,MsgLandModel msgLandModel){
		String t = "意见反馈";
		Intent intent= null;
		String url=HostSdkScope.getFeedBackUrl();
		boolean isHelp=false;
		intent=WebViewActivity.newIntent(context, t, url, isHelp);
		if(msgLandModel!=null){
			SF sf = msgLandModel.getSf();
			SupperActivity.putSfToIntent(sf, intent);
		}
		SupperActivity.putLandToIntent(msgLandModel, intent);
		context.startActivity(intent);
	}
	
	/**
	 * The exchange center is started only from onSuccess of the login check, using the task's own
	 * context.
	 */
	private static void gotoExchangeCenterActivity(Context context){
		new CheckLoginTask(context) {
			@Override
			protected void onSuccess(Void t) throws Exception {
				super.onSuccess(t);
				getContext().startActivity(UserExchangeCenterActivity.createIntent(getContext()));
			}
		}.execute();
	}
	
	/**
	 * A second switch on the same land type that handLand already matched. Type 5 needs no params
	 * and always opens the rank "new". The other types validate their params first. Any type not
	 * listed leaves intent null and does nothing.
	 */
	private static void gotoBookListByMsgLandModel(Context context,MsgLandModel msgLandModel) {
		
		String p1=msgLandModel.getParam1();
		
		Intent intent=null;
		switch (msgLandModel.getLandType()) {
			case 5:
				Rank rank=new Rank();
				rank.setID("new");
				rank.setIsServices("1");
				rank.setRankName("最新上架");
				intent=BookListActivity.createRankIntent(context, rank);
				break;
			case 9:
				if(checkParamInvalid(msgLandModel)){
					return;
				}
				Rank typeRank=new Rank();
				typeRank.setID(p1);
				typeRank.setIsServices("1");
				// The rank name falls back to the default list title when param2 is empty.
				typeRank.setRankName(getNameByLandModel(msgLandModel));
				intent=BookListActivity.createRankIntent(context, typeRank);
				break;
			case 12:
				if(checkParamInvalid(msgLandModel)){
					return;
				}
				intent=BookListActivity.createAuthorIntent(context, p1);
				break;
			case 13:
				if(checkParamInvalid(msgLandModel)){
					return;
				}
				intent=BookListActivity.createHotTypeIntent(context, p1, getNameByLandModel(msgLandModel));
				break;
			case 14:

				if(checkParamInvalid(msgLandModel)){
					return;
				}

				String tagID=msgLandModel.getParam1();

				String tagName=getNameByLandModel(msgLandModel);

				BookTag bookTag=new BookTag();
				bookTag.setTagID(tagID);
				bookTag.setTagName(tagName);
				intent=BookListActivity.createBookTagIntent(context, bookTag);
				break;
			case 15:
				if(checkParamInvalid(msgLandModel)){
					return;
				}
				intent=BookListActivity.createSearchIntent(context, p1);
				break;
			default:
				break;
		}
		
		if(intent==null){
			return;
		}
		SF sf = msgLandModel.getSf();
		SupperActivity.putSfToIntent(sf, intent);
		SupperActivity.putLandToIntent(msgLandModel, intent);
		context.startActivity(intent);
	}
	
	private static void callBackHandStart(){
		if(onLandHandListener!=null){
			onLandHandListener.onStart();
		}
	}
	
	private static void callBackHandEnd(){
		if(onLandHandListener!=null){
			onLandHandListener.onEnd();
		}
	}
	
	/**
	 * onEnd also follows onFail, so a listener receives onEnd after a failure as well as after
	 * success.
	 */
	private static void callBackHandFail(String errorMsg){
		if(onLandHandListener!=null){
			onLandHandListener.onFail(errorMsg);
			onLandHandListener.onEnd();
		}
	}
	
	/**
	 * Type 30: param1 is the book id. BookByIdTask loads the book, and onPreExecute signals the
	 * start. When the book did not come from the server, the reader opens at once; otherwise
	 * handOpenBookByBk chooses by format and type.
	 */
	private static void gotoBookReading(final Context context,final MsgLandModel msgLandModel){
		if(checkParamInvalid(msgLandModel)){
			return;
		}
		
		String bookID=msgLandModel.getParam1();
		
		if(StringUtil.isEmpty(bookID)){
			return;
		}
		
		new BookByIdTask(context,bookID,LandUtil.class.getName()) {
			
			@Override
			protected void onSuccess(Book book) throws Exception {
				super.onSuccess(book);
				if(book==null){
					callBackHandFail("书籍信息获取失败");
				}else{

					// The model's SF is applied only when the book has none, so an existing book
					// SF takes precedence.
					if(book.getBookSF()==null){
						if(msgLandModel.getSf()!=null){
							book.setBookSF(msgLandModel.getSf());
						}
					}

					if(!isFromServer()){
						callBackHandEnd();

						String tempFrom = null;
						String fromUrlParams = null;

						// Optional extras from the model's temp intent data are forwarded to the
						// reader; without that map both stay null.
						if(msgLandModel.getTempIntentData() != null){
							Map<String,String> map = msgLandModel.getTempIntentData();
							tempFrom = map.get("_s_from_m_address_e_");
							fromUrlParams = map.get("KEY_FROM_URL_PARAMS");
						}
						BookDetailsActivity.openBookReader(book, context,msgLandModel.getSf(),tempFrom,fromUrlParams);

					}else{
						handOpenBookByBk(context, book, msgLandModel);
					}


				}
			}
			
			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				callBackHandStart();
			}
			
			@Override
			protected boolean isOpened() {
				return false;
			}
			
			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				// Exceptions are passed to the listener as a failure, followed by onEnd.
				callBackHandFail(e.getMessage());
			}
		}.execute();
		
	}
	
	/**
	 * H5-format books open through openBook. Online books that are not audio go through download
	 * and then the reader, with the model's SF overwriting the book's. Every other book opens the
	 * details page tagged "landTypeFor30". callBackHandEnd fires before the page opens, except on
	 * the download path, where processOnLineRead handles it.
	 */
	private static void handOpenBookByBk(Context context,Book book,MsgLandModel msgLandModel){

		boolean isHtml = "H5".equalsIgnoreCase(book.getBookFormat());

		boolean isOnlineLocal = book.getBookType() == Book.BookType.ONLINE && !book.isMp3Book();

		if(isHtml) {
			BookDetailsActivity.openBook(context, book);
			callBackHandEnd();
			return;
		}else{

			if(isOnlineLocal){
				book.setBookSF(msgLandModel.getSf());
				processOnLineRead(context,book,msgLandModel);
			}else{

				callBackHandEnd();

				Intent intent= BookDetailsActivity.newIntentFromSource(context,book,"landTypeFor30");

				SF sf = msgLandModel.getSf();
				SupperActivity.putSfToIntent(sf, intent);
				SupperActivity.putLandToIntent(msgLandModel, intent);
				context.startActivity(intent);
			}

		}
	}

	/**
	 * onSuccess refreshes the bookshelf on any true result. It opens the reader only when the task
	 * is also flagged cancelled. A false or null result does nothing further here.
	 */
	private static void processOnLineRead(final Context context,final Book book,final MsgLandModel model){
		DownloadOnLineFreeBookTask downloadOnLineFreeBookTask=new DownloadOnLineFreeBookTask(context, book, "", ""){
			@Override
			protected void onSuccess(Boolean aBoolean) throws Exception {
				if (null != aBoolean && aBoolean) {
					BookShelfFragment.sendRefreshEvent();
					if (this.isCancelled()) {
						callBackHandEnd();

						String tempFrom = null;
						String fromUrlParams = null;

						// The model is null-checked only for the temp data; the reader call below
						// reads its SF directly.
						if(model != null &&model.getTempIntentData() != null){
							Map<String,String> map = model.getTempIntentData();
							tempFrom = map.get("_s_from_m_address_e_");
							fromUrlParams = map.get("KEY_FROM_URL_PARAMS");

						}
						BookDetailsActivity.openBookReader(book, context,model.getSf(),tempFrom,fromUrlParams);

					}
				}
			}

			@Override
			protected boolean isOpened() {
				return false;
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				callBackHandFail(e.getMessage());
			}
		};
		// This flag, set before execute, is what onSuccess checks through isCancelled before it
		// opens the reader.
		downloadOnLineFreeBookTask.setCancelled(true);
		downloadOnLineFreeBookTask.execute();
	}

	/**
	 * Public entry that validates params, then opens the community home page without forwarding
	 * any model data.
	 */
	public static void gotoCommunityHomePageAct(Context ctx, MsgLandModel model){

		if (checkParamInvalid(model)){
			return;
		}

		ctx.startActivity(CommunityHomePageActivity.createIntent(ctx));
	}

	
	/**
	 * Returns param2, or the default list title when param2 is empty.
	 */
	private static String getNameByLandModel(MsgLandModel msgLandModel){
		String name=msgLandModel.getParam2();
		if(StringUtil.isEmpty(name)){
			name=defaultName;
		}
		return name;
	}
	
	/**
	 * Returns true, meaning invalid, unless the count of non-empty params among param1 and param2
	 * equals getParamCount. For example, paramCount 1 with only param1 set passes, but paramCount
	 * 1 with both set fails because pc is 2. On failure a toast reports the type, pc and
	 * paramCount through the application context.
	 */
	private static boolean checkParamInvalid(MsgLandModel msgLandModel){
		
		boolean flag=true;
		
		int pc=0;

		if(StringUtil.isNotEmpty(msgLandModel.getParam1())){
			pc+=1;
		}
		if(StringUtil.isNotEmpty(msgLandModel.getParam2())){
			pc+=1;
		}
		
		if(pc==msgLandModel.getParamCount()){
			flag=false;
		}
		
		if(flag){
			ToastUtil.show(SupperApplication.getInstance(), "参数个数不对应,type="+msgLandModel.getLandType()+",pc="+pc+",paramCount="+msgLandModel.getParamCount());
		}
		return flag;
	}
	
	/**
	 * Progress callbacks used only by the type 30 path: onStart before the book lookup, onFail
	 * followed by onEnd on errors, and onEnd just before a page or the reader opens.
	 */
	public interface LandHandListener{
		
		/**
		 * 处理开始
		 */
		void onStart();
		
		/**
		 * 处理失败
		 */
		void onFail(String errorMsg);
		
		/**
		 * 处理结束
		 */
		void onEnd();
	}
}
