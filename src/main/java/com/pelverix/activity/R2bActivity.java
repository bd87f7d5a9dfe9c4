/*
 * Runs a slide-up batch purchase panel on top of the single-chapter buy screen from R2aActivity.
 * loadUserBalance syncs the user's coins, then checkBindMobile builds the grid options from the
 * chapters after the current index, and the panel is measured and slid in. Picking an option calls
 * showTopLayout, which counts the chapters still to download or pay for from the current index and
 * fills in the button text, balance and prices. The buy button runs batchDownloadOrBuy, which
 * either queues downloads for a free book or runs a ChapterBuyTask and queues downloads once it
 * succeeds. The shared state is selectedItem, the inherited buyCount, batchLayoutHeight and
 * isSubmitting; subclasses react through onBatchLoaded and showHelpDialog.
 */
package com.pelverix.activity;

import android.accounts.Account;
import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import api.BookApi;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.task.AsyncTask;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BatchBuyAdapter;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.signlebuy.BuyView;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.enums.LastBuyType;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.holder.ToggleState;
import com.pelverix.model.AppContast;
import com.pelverix.model.BatchBuyItem;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.StatisticsEvent;
import com.pelverix.model.TempPayInfo;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookSaveTask;
import com.pelverix.task.ChapterBuyTask;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.SaveBookTask;
import com.pelverix.task.UserCoinSyncTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.task.pv.AddDGTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.EventTracker;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.ViewAnimations;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import roboguice.inject.InjectView;

public class R2bActivity extends R2aActivity {

	/**
	 * Request code for the custom-range BatchDownloadActivity; onActivityResult calls
	 * onBatchLoaded only when this request comes back with RESULT_OK.
	 */
	public static final int REQUEST_CODE_BATCH_DOWNLOAD=41393;

	/**
	 * Request code for the VIP-opening screen started by getBuyTypeName; this class passes its
	 * result to super and does nothing more.
	 */
	public static final int REQUEST_CODE_BUY_VIP=41394;

	@InjectView(R.id.act_signle_buy_buy_btn)
	private TextView buyButton;
    
	@InjectView(R.id.widget_buy_view_open_vip_tips)
	private TextView openVipTipsView;
    
    @InjectView(R.id.act_signle_buy_include_batch_buy_layout)
    protected View batchBuyLayout;
    
    @InjectView(R.id.act_signle_buy_buy_gv)
    GridView buyGridView;
    
    BatchBuyAdapter batchAdapter;
    
    /**
     * Not injected: it is looked up only when the free tab is enabled and stays null otherwise, so
     * every use checks it first.
     */
    ImageView inviteBannerView;
    
    @InjectView(R.id.act_batch_buy_top_ivmiddle)
    ImageView batchTopImage;

    /**
     * The grid option now chosen, set by the default pick in checkBindMobile, by onItemClick and
     * by setSelectedItem; showTopLayout and updatePriceViews read its label and prices.
     */
    protected volatile BatchBuyItem selectedItem;
    
    @InjectView(R.id.widget_buy_pay_need_new_tv)
    TextView newPriceView;
    
    @InjectView(R.id.widget_buy_pay_need_old_tv)
    TextView oldPriceView;
    
    @InjectView(R.id.widget_buy_view_price_buy_chapter_count)
    TextView chapterCountView;
        
    @InjectView(R.id.widget_buy_last_discount_layout)
    View discountLayout2;
    
    @InjectView(R.id.widget_buy_last_discount_tv)
    TextView discountView;
    
    @InjectView(R.id.act_signle_buy_buy_price)
    private TextView buyPriceView;
    
    @InjectView(R.id.act_signle_buy_buy_free_gold_num)
    private TextView freeGoldNumView;
    
    @InjectView(R.id.widget_buy_view_chapter_btn_v2_new)
    private TextView chapterBtnView;
    
    /**
     * Cached price summary for the custom option, worked out once over the whole book by
     * getRechargeNotice and reused on every later refresh.
     */
    BuyView.TmpItemResult tmpItemResult=null;
    
    /**
     * Measured pixel height of the batch panel, used as the slide distance; 0 means not yet
     * measured, which makes loadUserBalance lay the panel out invisibly first.
     */
    private int batchLayoutHeight=0;
    
    Animator.AnimatorListener layoutAnimListener=new Animator.AnimatorListener() {
    	
    	@Override
    	public void onAnimationStart(Animator animator) {
    		
    	}
    	
    	@Override
    	public void onAnimationEnd(Animator animator) {
    		// Once the slide-out ends the panel is hidden; if the single-buy layout is also gone,
    		// the overlay collapses too, otherwise setBatchLayoutVisible keeps the overlay and
    		// that layout showing.
    		setBatchLayoutVisible(false, buyChildLayout.getVisibility()==View.VISIBLE);
    	}
    	
    	@Override
    	public void onAnimationCancel(Animator animator) {
    		
    	}
    	
    	@Override
    	public void onAnimationRepeat(Animator animator) {
    		
    	}
    	
    };
    
    /**
     * Chapter list that buyChapters sells from; setChapterInfos ignores null, so it keeps its last
     * non-null value.
     */
    protected volatile List<ChapterInfo> chapterInfos=null;
    
    /**
     * Guards addToCart and buyWholeBook so a second save task cannot start while one runs; each
     * task's onFinally clears it.
     */
    boolean isSubmitting=false;
    
	@Override
	protected int getContentView() {
		return R.layout.act_r2b;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clicks on the overlay, the panel, the grid, the VIP tip and the chapter button all route
        // to onClick and onItemClick; the panel itself gets a listener so taps inside it are not
        // taken as taps on the overlay.
        buyIncludeView.setOnClickListener(this);
        batchBuyLayout.setOnClickListener(this);
        buyGridView.setOnItemClickListener(this);
        openVipTipsView.setOnClickListener(this);
        this.chapterBtnView.setOnClickListener(this);
        this.oldPriceView=(TextView)findViewById(R.id.widget_buy_pay_need_old_tv);
    	// Strike-through makes the undiscounted price show crossed out beside the discounted one.
    	this.oldPriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG|Paint.STRIKE_THRU_TEXT_FLAG);
    	
    	// The invite banner is used only with the free tab on; its image comes from the remote
    	// config URL and is loaded only when that URL is non-empty.
    	if(MainActivity.isFreeTabEnabled()){
    		inviteBannerView=(ImageView)findViewById(R.id.cs_invite_banner_iv);
    		inviteBannerView.setVisibility(View.VISIBLE);
        	if(inviteBannerView!=null){
        		inviteBannerView.setOnClickListener(this);
        		UmengAllConfig umengAllConfig=AppPreferences.getUmengConfig();
        		String url=null;
        		if(umengAllConfig!=null){
        			url=umengAllConfig.getA22();
        		}
        		if(StringUtil.isNotEmpty(url)){
        			ImageLoaderUtil.displayPubImage(url, inviteBannerView, R.drawable.ic_book_default_hor);
        		}
        	}
    	}
    }
    
    private void getBuyTypeName(){
    	// Adds a comic or audio suffix, then a screen label: the book details and reading screens
    	// get fixed names, any other class keeps its full class name. Example: the reading screen
    	// with an audio book gives the label 批量购买(阅读界面)_音频.
    	String bookTypeStr="";
    	Book book=showPayTypeList();
    	if(book!=null&&book.isCartoonBook()){
    		bookTypeStr="_漫画";
    	}else if(book!=null&&book.isMp3Book()){
    		bookTypeStr="_音频";
    	}
        // getClass() is the runtime subclass, so the label follows whichever screen extends this
        // one.
        String typeName=this.getClass().getName();
        if(typeName.equals(BookDetailsActivity.class.getName())){
        	typeName="书籍详情";
        }else if(typeName.equals(BookReadingActivityNew.class.getName())){
        	typeName="阅读界面";
        }
        startActivityForResult(OpenVipActivity.createSingleBuyIntent(this, "批量购买("+typeName+")"+bookTypeStr), REQUEST_CODE_BUY_VIP);
    }

    @Override
    public void onClick(View v) {
        // super handles the clicks first; the branches below only cover views owned by this class.
        super.onClick(v);
        if(v==openVipTipsView){
        	hideBatchPanel();
        	getBuyTypeName();
        }else if(v==inviteBannerView){
        	Book book=showPayTypeList();
        	if(book!=null){
        		SFHelper.addToDB(createBannerStatRecord(StatActionType.click,null));
        		BatchDownloadActivity.openInvitationExplain(this, book.getBookTitle(),book.getBookID());
        	}
        }else if(v==buyIncludeView){
        	hideBatchPanel();//点击透明区域隐藏层
        }else if(v==batchBuyLayout){
        	//面板内的点击不做处理
        }else if(v==buyButton||v==this.chapterBtnView){
			// When the device has a navigation bar, the status bar is hidden at once and the
			// navigation bar 200 ms later.
			if(hasNavigationBar(this)) {
				hideStatusBar();
				AsyncTask.getTaskHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						hideNavigation();
					}
				}, 200);
			}
        	// buyCount was last set by showTopLayout, so the purchase uses the chapter count the
        	// panel is showing.
        	int buyCount2=buyCount;
        	buyFromIndex(buyCount2);
			SFHelper.addToDB(
					createStatRecord(StatActionType.click,null,"购买_button")
					.addParamForAction("title",this.chapterBtnView.getText())
			);
			PlatformUtil.onEventWithParam("Read_Batch_Pur_Click",this.chapterBtnView.getText().toString());
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if(parent==buyGridView){
        	BatchBuyItem batchBuyItem=(BatchBuyItem) batchAdapter.getItem(position).getData();
        	if(batchBuyItem!=null){
				SFHelper.addToDB(
						createStatRecord(StatActionType.click,null,"购买章节数_item")
						.addParamForAction("itemName", batchBuyItem.getText())
				);
        		PlatformUtil.onEventWithParam("Read_Batch_Item_Click",batchBuyItem.getText());
        		// The item's count picks the action: 0 is the custom range, -1 is the open-VIP
        		// item, any other value is a preset chapter count.
        		if(batchBuyItem.getCount()==0){//自定义
        			hideBatchPanel();
        			// The 500 ms delay lets the slide-out run before BatchDownloadActivity opens
        			// on the id of the current chapter.
        			AsyncTask.getTaskHandler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							int startIndex=createSpacerView();
							OnLineChapterInfo info= loadRechargeConfig(startIndex);
							startActivityForResult(BatchDownloadActivity.createIdIntent(R2bActivity.this, showPayTypeList(), info.getId()), REQUEST_CODE_BATCH_DOWNLOAD);
						}
					}, 500);
        		}else if(batchBuyItem.getCount()==-1){//开VIP
        			hideBatchPanel();
        			AsyncTask.getTaskHandler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							getBuyTypeName();
						}
					}, 500);
        		}else{
        			// Only the clicked cell is marked selected; showTopLayout then recounts
        			// chapters and prices for that item's count.
        			selectedItem=batchBuyItem;
        			int len=batchAdapter.getCount();
        			for(int i=0;i<len;i++){
        				ToggleState st=(ToggleState) batchAdapter.getItem(i).getState();
        				st.setSelected(i==position);
        			}
        			batchAdapter.notifyDataSetChanged();
        			showTopLayout(batchBuyItem.getCount());
					setLastBuyType(LastBuyType.batch_buy);
        		}
        	}
        }else{
            super.onItemClick(parent, view, position, id);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Any result other than RESULT_OK, or from another request, is ignored here.
    	if(resultCode==Activity.RESULT_OK){
    		if(requestCode==REQUEST_CODE_BATCH_DOWNLOAD){
    			onBatchLoaded(showPayTypeList(), null);
    		}
    	}
    }

    // 刷新批量购买面板的选项与状态
    private void checkBindMobile() {
        // With no book nothing is rebuilt, so the grid keeps its old options.
        Book pt = showPayTypeList();
        if (pt != null) {
        	
        	if(inviteBannerView!=null&&MainActivity.isFreeTabEnabled()){
        		boolean isShow=false;
        		// The banner shows only for online books that are not comics or audio, have a
        		// score above zero and have a non-empty config URL; other online books hide it,
        		// and non-online books leave it as it was.
        		if(pt.getBookType()==Book.BookType.ONLINE){
            		UmengAllConfig umengAllConfig=AppPreferences.getUmengConfig();
            		String url=null;
            		if(umengAllConfig!=null){
            			url=umengAllConfig.getA22();
            		}
            		isShow=!StringUtil.isEmpty(url);
            		if(isShow&&pt.isCartoonBook()){
            			isShow=false;
            		}
            		if(isShow&&pt.isMp3Book()){
            			isShow=false;
            		}
            		if(isShow&&pt.getBookScore()<=0f){
            			isShow=false;
            		}
            		if(isShow){
            			ImageLoaderUtil.displayCdnImage(url, inviteBannerView);
            			inviteBannerView.setVisibility(View.VISIBLE);
            		}else{
            			inviteBannerView.setVisibility(View.GONE);
            		}
        		}
        	}

        	resetPayState();
            // The adapter is reused but cleared each time, so refreshing never doubles the
            // options.
            if (batchAdapter == null) {
                batchAdapter = new BatchBuyAdapter(this);
            }
            batchAdapter.clearItems();
            // The scan covers the indexes from the current chapter up to, but not including, the
            // chapter count.
            int startIndex=createSpacerView();
            int endInex=resumePendingPayment();
            int defaultIndex=-1;
            String bookId=showPayTypeList().getBookID();
            boolean isFree=showPayTypeList().getBookScore()<=0f;
            int from=startIndex;
            // startIndex becomes the first chapter that still needs work. For a free book (score
            // at or below 0) that is the first one not yet downloaded; for a paid book it is the
            // first with a coin price above 0 that is neither bought nor downloaded. Example:
            // current index 5 with chapters 5 and 6 already bought gives 7.
            startIndex=-1;//没有待下载或待购买的章节时为-1
            for(int i=from;i<endInex;i++){
            	OnLineChapterInfo info=loadRechargeConfig(i);
            	if(info!=null){
            		if(isFree){
            			if(!IOUtil.fileExist(PathUtil.getOnlineBookFile(bookId, info.getId()))){
            				startIndex=i;
            				break;
            			}
            		}else{
            			if(info.getCoin()<=0){
            				continue;
            			}
            			if(BookReadingActivityNew.isChapterPurchased(info.getId())){
            				continue;
            			}
            			if(IOUtil.fileExist(PathUtil.getOnlineBookFile(bookId, info.getId()))){
            				continue;
            			}
            			startIndex=i;
            			break;
            		}
            	}
            }
            // Books that report notBatchBuy get no count options at all, only the VIP item below.
            if(!pt.notBatchBuy()){
            	// Nothing left to buy or download: only the custom option is offered.
            	if(startIndex==-1){
            		getRechargeNotice();
            	}else{
            		// Presets of 10, 40 and 100 are added only when more than that many chapters
            		// lie after startIndex, and the last one added becomes the default. Example:
            		// chapter count 60 and startIndex 7 give 52 remaining, so 10 and 40 are added
            		// and 40 is selected.
            		int off=0;
            		off=10;
            		if((endInex-1 -startIndex)>off){
            			BatchBuyItem batchBuyItem=new BatchBuyItem("后"+off+onRefresh(), off,startIndex);
            			batchAdapter.addItem(batchBuyItem,new ToggleState(false));
            			BuyView.bindValue(batchBuyItem, computeTmpItem(off, startIndex, endInex-1), pt);
            			batchBuyItem.setCouponText("");
            			defaultIndex=batchAdapter.getCount()-1;
            		}

            		off=40;
            		if((endInex-1 -startIndex)>off){
            			BatchBuyItem batchBuyItem=new BatchBuyItem("后"+off+onRefresh(), off,startIndex);
            			batchAdapter.addItem(batchBuyItem,new ToggleState(false));
            			defaultIndex=batchAdapter.getCount()-1;
            			BuyView.bindValue(batchBuyItem, computeTmpItem(off, startIndex, endInex-1), pt);
            		}

            		off=100;
            		if((endInex-1 -startIndex)>off){
            			// The 100 option is drawn expanded unless the book is VIP and the user is
            			// in a VIP free period, or the book's score is exactly 0.
            			VipInfo vipInfo=AppPreferences.getVipInfo();
            			boolean isVip=showPayTypeList().isVip()&&vipInfo!=null&&vipInfo.getVipFreeTime()>0;
            			ToggleState tempState=new ToggleState(false);
            			if(isVip==false&&showPayTypeList().getBookScore()!=0){
                			tempState.setExpanded(true);
            			}else{
                			tempState.setExpanded(false);
            			}
            			BatchBuyItem batchBuyItem=new BatchBuyItem("后"+off+onRefresh(), off,startIndex);
            			batchAdapter.addItem(batchBuyItem,tempState);
            			defaultIndex=batchAdapter.getCount()-1;
            			BuyView.bindValue(batchBuyItem, computeTmpItem(off, startIndex, endInex-1), pt);
            		}
            		
            		// The "all remaining" option counts indexes from startIndex to the end and is
            		// added only while the grid has fewer than 3 items. Example: chapter count 20
            		// and startIndex 12 leave 7 after it, so no preset fits and one option of 8 is
            		// added and selected.
            		off=endInex-startIndex;
            		if(off>0){
                		if(batchAdapter.getCount()<3){
                    		if(off>0){
                    			BatchBuyItem batchBuyItem=new BatchBuyItem("后"+off+onRefresh(), off,startIndex);
                    			batchAdapter.addItem(batchBuyItem,new ToggleState(false));
                    			BuyView.bindValue(batchBuyItem, computeTmpItem(off, startIndex, endInex-1), pt);
                    		}
                        	defaultIndex=batchAdapter.getCount()-1;	
                		}
                		if(defaultIndex==-1){
                			defaultIndex=0;
                		}
            		}
            		// The custom option always comes last, after the count options.
            		getRechargeNotice();
            	}
            }
            // A paid VIP book for a user outside a VIP free period gets a count -1 item, which
            // opens the VIP screen through onItemClick.
            if(pt.isVip()&&pt.getBookScore()>0){//是VIP书，且是付费书
                VipInfo vipInfo=AppPreferences.getVipInfo();
                boolean isVip=vipInfo!=null&&vipInfo.getVipFreeTime()>0;
                if(isVip==false){
                    BatchBuyItem batchBuyItem=new BatchBuyItem("免费读", -1,-1);
                    batchAdapter.addItem(batchBuyItem,new ToggleState(false));
                    batchBuyItem.setCouponText("开通VIP可免费阅读此书");
                }
            }
            // defaultIndex is reused here: once the default cell is marked it holds that item's
            // chapter count, or 0 when nothing is selected, and showTopLayout receives that count.
            if (defaultIndex>=0&&defaultIndex<batchAdapter.getCount()) {
            	ToggleState state=(ToggleState) batchAdapter.getItem(defaultIndex).getState();
            	state.setSelected(true);
            	selectedItem = (BatchBuyItem) batchAdapter.getItem(defaultIndex).getData();
            	defaultIndex=selectedItem.getCount();
            }else{
            	defaultIndex=0;
            }
            buyGridView.setAdapter(batchAdapter);
            buyGridView.setOnItemClickListener(this);
            buyButton.setOnClickListener(this);
            try {
				// The grid has two columns, so rows = ceil(items / 2), with 64 dp per row and 10
				// dp between rows. Example: 5 items give 3 rows and 64*3 + 20 = 212 dp.
				int row = batchAdapter.getCount() / 2;
				if (batchAdapter.getCount() % 2 != 0) {
					row = row + 1;
				}
				int dp = 64 * row + (row - 1) * 10;
				dp = ScreenUtil.dip2px(this, dp);
				ImageUtil.setLayoutParamsByPX(buyGridView, SupperApplication.getScreenWidth(), dp);
			} catch (Exception e) {
				e.printStackTrace();
			}
            showTopLayout(defaultIndex);
            // With no chapter left to handle, the buy button is disabled.
            if(startIndex==-1){
            	buyButton.setEnabled(false);
            }else{
            	buyButton.setEnabled(true);
            }
            
            updateBuyTipVisibility(pt, AppPreferences.getVipInfo(), openVipTipsView);
            // A view event is logged for each option and for the buy button every time the panel
            // is rebuilt.
            if(batchAdapter!=null){
            	int len=batchAdapter.getCount();
            	for(int i=0;i<len;i++){
            		BatchBuyItem batchBuyItem=(BatchBuyItem) batchAdapter.getItem(i).getData();
					SFHelper.addToDB(
							createStatRecord(StatActionType.view,null,"购买章节数_item")
							.addParamForAction("itemName",batchBuyItem.getText())
					);
            		PlatformUtil.onEventWithParam("Read_Batch_Item_PV",batchBuyItem.getText());
            	}
            }
			SFHelper.addToDB(
					createStatRecord(StatActionType.view,null,"购买_button")
					.addParamForAction("title",this.chapterBtnView.getText())
			);
			PlatformUtil.onEventWithParam("Read_Batch_Pur_PV",this.chapterBtnView.getText().toString());
        }
    }

	
    private void getRechargeNotice(){

    	// Adds the custom option (count 0, start 0), priced by tmpItemResult.
    	Book book=showPayTypeList();
    	if(book!=null){
    		String unit2=book.getChaptersLabel();
    		BatchBuyItem batchBuyItem=null;
    		if(book.isCartoonBook()){
    			batchBuyItem=new BatchBuyItem("自定义"+unit2, 0, 0);
    		}else{
    			batchBuyItem=new BatchBuyItem("自定义"+unit2, 0, 0);
    		}
			batchAdapter.addItem(batchBuyItem,new ToggleState(false));
			if(tmpItemResult==null){
				// The range runs from chapter 0 to the last, and the cap equals the chapter count,
				// so the custom price covers every chargeable chapter in the book.
				tmpItemResult=computeTmpItem(resumePendingPayment(), 0, resumePendingPayment()-1);
			}
			BuyView.bindValue(batchBuyItem, tmpItemResult, book);
    	}
    }
    
    public void setSelectedItem(BatchBuyItem selectedItem) {
		this.selectedItem = selectedItem;
	}
    
    private BuyView.TmpItemResult computeTmpItem(int count,int startIndex,int endIndex){
    	
    	// Collects, in [startIndex, endIndex] inclusive, up to count chapters that cost coins and
    	// are neither bought nor downloaded, and sums their coins. calcPayInfo gives the amount
    	// actually paid and the discount; goldNum is the saving. Example: three 10-coin chapters
    	// paid at 27 give old 30, new 27, gold 3. Returns null when there is no book.
    	BuyView.TmpItemResult result=null;
    	Book book=showPayTypeList();
    	if(book!=null){
    		List<OnLineChapterInfo> unPayItems=new ArrayList<OnLineChapterInfo>();
    		int needCoin=0;
    		for(int i=startIndex;i<=endIndex;i++){
    			OnLineChapterInfo info=loadRechargeConfig(i);
    			if(info!=null&&info.getCoin()>0&&!BookReadingActivityNew.isChapterPurchased(info.getId())&&!IOUtil.fileExist(PathUtil.getOnlineBookFile(book.getBookID(), info.getId()))){
    				unPayItems.add(info);
    				needCoin+=info.getCoin();
    				if(unPayItems.size()>=count){
    					break;
    				}
    			}
    		}
    		TempPayInfo tempPayInfo=R2aActivity.calcPayInfo(unPayItems, needCoin, book);	
    		int payCoin=tempPayInfo.getPayNum();
    		result=new BuyView.TmpItemResult();
    		result.setGoldNum(needCoin-payCoin);
    		result.setNewPrice(payCoin);
    		result.setOldPrice(needCoin);
    		result.setDicount(tempPayInfo.getDiscount());
    	}
    	return result;
    }
    
    public static void updateBuyTipVisibility(Book book,VipInfo vipInfo,TextView cView){
        // The tip is hidden for books with hasYouHui unless their tag is 4. Otherwise it is shown,
        // with the VIP-free text, only for a VIP book when the user is outside a VIP free period;
        // every other case hides it.
        if(book!=null){
            if(book.hasYouHui()&&book.getBookTag()!=4){
                cView.setVisibility(View.GONE);
            }else{
                int show=-1;//1-VIP书且不在VIP免费期，2-非VIP书且在VIP免费期
                boolean isVip=vipInfo!=null&&vipInfo.getVipFreeTime()>0;
                if(book.isVip()){//VIP
                	if(isVip==false){
                    show=1;
                    cView.setText("VIP免费读");
                	}
                }else{
                	if(isVip==true){
                    	show=2;
                	}
                }
                if(show==1){
                    cView.setVisibility(View.VISIBLE);
                }else{
                    cView.setVisibility(View.GONE);
                }
            }
        }
    }
    
    protected void setBatchLayoutVisible(boolean batchVisible,boolean layoutVisible){
		// Both flags false collapses the overlay, the single-buy layout and the panel. An adapter
		// with no items skips the panel and opens BatchDownloadActivity at the current chapter.
		// Otherwise the overlay shows and each layout follows its flag.
		if(batchVisible==false&&layoutVisible==false){
			buyIncludeView.setVisibility(View.GONE);
			buyChildLayout.setVisibility(View.GONE);
			batchBuyLayout.setVisibility(View.GONE);
			return;
		}else if(batchAdapter!=null&&batchAdapter.getCount()==0){
			buyIncludeView.setVisibility(View.GONE);
			buyChildLayout.setVisibility(View.GONE);
			batchBuyLayout.setVisibility(View.GONE);
			OnLineChapterInfo info= loadRechargeConfig(createSpacerView());
			startActivityForResult(BatchDownloadActivity.createIdIntent(R2bActivity.this, showPayTypeList(), info.getId()), REQUEST_CODE_BATCH_DOWNLOAD);
			hideBatchPanel();
		}else{
			buyIncludeView.setVisibility(View.VISIBLE);
			batchBuyLayout.setVisibility(batchVisible?View.VISIBLE:View.GONE);
			buyChildLayout.setVisibility(layoutVisible?View.VISIBLE:View.GONE);
		}
    }
    
    private void hideBatchLayout(boolean batchVisible,boolean layoutVisible){
		// Same as setBatchLayoutVisible but uses INVISIBLE instead of VISIBLE, so the views take
		// part in layout and get a height without being seen; loadUserBalance uses this before the
		// first measurement.
		if(batchVisible==false&&layoutVisible==false){
			buyIncludeView.setVisibility(View.GONE);
			buyChildLayout.setVisibility(View.GONE);
			batchBuyLayout.setVisibility(View.GONE);
		}else{
			buyIncludeView.setVisibility(View.INVISIBLE);
			batchBuyLayout.setVisibility(batchVisible?View.INVISIBLE:View.GONE);
			buyChildLayout.setVisibility(layoutVisible?View.INVISIBLE:View.GONE);
		}
    }
    
    public void loadUserBalance() {
        // With no network only a dialog is shown and the panel does not open.
        if(!NetworkUtil.isAvailable(this)){
            showNetWorkDialog("提示", "网络已断开,请设置网络");
        }else{
            // The sync task gets the user id, or the device id when logged out.
            UserCoinSyncTask userCoinSyncTask=new UserCoinSyncTask(this,adjustListHeight()) {

            	@Override
            	protected void onSuccess(User t) throws Exception {
            		onUserLoaded(t);
            	}
            	
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    R2bActivity.this.showProgressDialog("");
                }

				protected void onUserLoaded(User user) throws Exception {
					super.onSuccess(user);
					checkBindMobile();
					// Once the height is known, the panel is rebuilt and slid in at once. The
					// first time, the panel is laid out invisibly, and after 50 ms a post to its
					// queue reads the measured height before showing and animating it.
					if(batchLayoutHeight>0){
						setBatchLayoutVisible(true,false);
						loadPayTypes();
					}else{
						hideBatchLayout(true,false);
						AsyncTask.getTaskHandler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								batchBuyLayout.post(new Runnable() {
									
									@Override
									public void run() {
										batchLayoutHeight=batchBuyLayout.getHeight();
										setBatchLayoutVisible(true,false);
										loadPayTypes();
									}
								});
							}
						}, 50);
					}
					//页面访问
					SFHelper.addToDB(
							createStatRecord(StatActionType.view,null,"页面")
					);
					if(inviteBannerView!=null){
						SFHelper.addToDB(
								createBannerStatRecord(StatActionType.view,null)
						);
					}

					
				}
				
                
				@Override
				protected void onException(Exception e)
					throws RuntimeException {
					super.onException(e);
					// On failure only a toast is shown; the panel is neither rebuilt nor opened.
					ToastUtil.show(SupperApplication.getInstance(), "余额刷新失败、请重试！");
				}
				
                @Override
                protected void onFinally() throws RuntimeException {
                    R2bActivity.this.closeProgressDialog();
                }
                
                
            };
            userCoinSyncTask.setNotify(false).execute();
        }
    }

    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
    }
	
    public final void hideBatchPanel(){
    	// Only a visible panel is animated out; layoutAnimListener collapses the views when the
    	// slide ends.
    	if(batchBuyLayout.getVisibility()==View.VISIBLE){
	    	ViewAnimations.slideOutY(batchBuyLayout, batchLayoutHeight, layoutAnimListener);
    	}
    }
    
    private void loadPayTypes() {
		// The overlay fades in, and the panel slides up by batchLayoutHeight; that slide is
		// skipped while the height is still 0.
		PlatformUtil.onEventWithParam("Read_Batch_PV","弹窗"+PlatformUtil.getBookTypeSuffix(showPayTypeList()));
    	ViewAnimations.fadeIn(buyIncludeView,null);
    	if(batchLayoutHeight>0){
    		ViewAnimations.slideInY(batchBuyLayout, batchLayoutHeight,null);
    	}
    	if(inviteBannerView!=null&&MainActivity.isFreeTabEnabled()){
    		// After 600 ms, once the banner has a width, its height is set for a 990:120 ratio.
    		// Example: width 1080 gives round(120*1080/990) = 131.
    		inviteBannerView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try{
						int width=inviteBannerView.getWidth();
						if(width>0){
							int height=120;
							height=Math.round(height*width/990f);
							ImageUtil.setLayoutParamsByPX(inviteBannerView, width, height);
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}, 600);
    	}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result=false;
        // The first Back press with the panel open closes the panel and consumes the key; every
        // other key goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
            // 按下需要处理的 BACK键
        	if(batchBuyLayout.getVisibility()==View.VISIBLE){
        		hideBatchPanel();
    			result=true;
        	}
        }
    	if(result==false){
    		result=super.onKeyDown(keyCode, event);
    	}
    	return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen after a batch buy was started (for example from recharging),
        // coins are synced again and the top layout is redrawn with the same count, so the button
        // text matches the new balance.
        if(this.buyCount>0&&lastBuyType!=null){
        	User user=AppPreferences.getUser();
        	if(user!=null){
        		String userID=user.getUserID();
        		if(!StringUtil.isEmpty(userID)){
        			new UserCoinSyncTask(this,userID) {
        	            @Override
        	            protected void onFinally() throws RuntimeException {
        		        	super.onFinally();
        		        	showTopLayout(buyCount);
        	            }
        			}.execute();
        		}
        	}
        }
    }
    
    private void showTopLayout(int count){
    	
    	// With no book nothing is updated.
    	Book pPayInfo=showPayTypeList();
        if (pPayInfo != null) {
        	List<OnLineChapterInfo> unPayItems=new ArrayList<OnLineChapterInfo>();
        	List<OnLineChapterInfo> downloadItems=new ArrayList<OnLineChapterInfo>();
        	int needGold=0;
        	int fileSize=0;
        	int recharge2Id = resumePendingPayment();
        	int start = createSpacerView();
        	Book book=showPayTypeList();
        	String bookId=book.getBookID();
        	boolean isFree=book.getBookScore()<=0f;
        	// Walks from the current chapter, collecting for a free book the chapters not yet
        	// downloaded, and for a paid book the chargeable chapters that are neither bought nor
        	// downloaded, up to count, while adding up their sizes and coins. A count of 0 or less
        	// stops after the first match.
        	for (int i = start; i < recharge2Id; i++) {
        		OnLineChapterInfo rechargeConfig = loadRechargeConfig(i);
        		if (rechargeConfig != null) {
        			if(isFree){
            			if(!IOUtil.fileExist(PathUtil.getOnlineBookFile(bookId, rechargeConfig.getId()))){
            				fileSize+=rechargeConfig.getSize();
            				downloadItems.add(rechargeConfig);
        					if(downloadItems.size()>=count){
        						break;
        					}
            			}
        			}else{
            			if(rechargeConfig.getCoin()<=0){
            				continue;
            			}
            			if(BookReadingActivityNew.isChapterPurchased(rechargeConfig.getId())){
            				continue;
            			}
            			if(IOUtil.fileExist(PathUtil.getOnlineBookFile(bookId, rechargeConfig.getId()))){
            				continue;
            			}
            			fileSize+=rechargeConfig.getSize();
        				needGold += rechargeConfig.getCoin();
        				unPayItems.add(rechargeConfig);
        				if(unPayItems.size()>=count){
        					break;
        				}
        			}
				}
			}
        	// buyCount is stored here, and onClick and onResume use it later.
        	this.buyCount=count;
            int mPayNum = getPayNum2(unPayItems, needGold,book);
            int mLast_Gold = 0;
            int coupon=0;
            User user = AppPreferences.getUser();
            if (user != null) {
                mLast_Gold = (int) user.getAndroidGoldNum();
                coupon=user.getCoupon();
            }
			VipInfo vipInfo=AppPreferences.getVipInfo();
			boolean  isFreeVip=book.isVip()&&vipInfo!=null&&vipInfo.getVipFreeTime()>0;
			// A free book, a pay amount of 0 or less, or a VIP book during the user's VIP free
			// period shows the download label; otherwise canBuy with balance and coupons picks
			// "buy now" or "recharge and buy".
			if(isFree||mPayNum<=0||isFreeVip){
				buyButton.setText("免费下载");
				batchTopImage.setImageResource(R.drawable.buy_for_batch_download);
			}else{
				if(book.canBuy(mLast_Gold, coupon, mPayNum)){
					this.buyButton.setText("立即购买");
				}else{
					this.buyButton.setText("充值并购买");
				}
				batchTopImage.setImageResource(R.drawable.buy_for_batch);
			}
			String fileSizeStr="";
			// Size is shown only for comic and audio books. Under 1024 it is shown as a fraction
			// of K, above that in M. Example: 3145728 shows 3M, and 512000 shows about 0.49M.
			if((book.isCartoonBook()||book.isMp3Book())&&fileSize>0){
				if(fileSize<(1024*1)){
					fileSizeStr="，"+NumberUtil.formatNumber(fileSize/1024f)+"K";
				}else{
					fileSizeStr="，"+NumberUtil.formatNumber(fileSize*1f/(1024f*1024f))+"M";
				}
			}
            if(selectedItem!=null){
            	this.chapterCountView.setText("("+selectedItem.getText()+fileSizeStr+")");	
            }
            // Coupons appear in the balance only when the book accepts more than coins and the
            // user holds at least one.
            if(book.paySupportCoinOnly()||coupon<=0){
                freeGoldNumView.setText(String.format(Locale.getDefault(), "余额：%d 金币",mLast_Gold));
            }else{
                freeGoldNumView.setText(String.format(Locale.getDefault(), "余额：%d 金币 + %d 代金券",mLast_Gold,coupon));
            }
            
    		// updatePriceViews copies buyButton's text, so it must run after the button text is
    		// set above.
    		refreshBuyInfo(unPayItems, needGold, showPayTypeList());
    		updatePriceViews(count);
        }
    }

    private String onRefresh(){
		Book book=showPayTypeList();
    	return book!=null?book.getChapterUnit():"";
    }

    /**
     * Current chapter index, the starting point for every scan in this class.
     */
    public int createSpacerView() {
        return getCurrentChapterIndex();
    }
    
    /**
     * Chapter info at an index, taken from getChapterInfo.
     */
    public OnLineChapterInfo loadRechargeConfig(int index) {
        return getChapterInfo(index);
    }
    
    /**
     * The book being bought, taken from getBook; the methods here treat it as the book for every
     * option.
     */
    public Book showPayTypeList() {
        return getBook();
    }
    
    /**
     * Chapter count, used as the exclusive upper bound of the scans.
     */
    public int resumePendingPayment() {
        return getChapterCount();
    }
    
    /**
     * A null list is ignored, so the previous chapters stay.
     */
    public void setChapterInfos(List<ChapterInfo> chapters){
    	if(chapters!=null){
    		this.chapterInfos=chapters;
    	}
    }
    
    protected int buyFromIndex(int count){
    	// Batch buys always start from the current chapter.
    	int startIndex=createSpacerView();
    	return batchDownloadOrBuy(count, startIndex);
    }
    
    protected int batchDownloadOrBuy(int count, int startIndex) {
    	// Returns how many chapters were queued or sent to purchase, and 0 on every early exit.
    	// The purchase runs asynchronously, so a non-zero result means the request started, not
    	// that it succeeded.
    	resetPayState();
		setLastBuyType(LastBuyType.batch_buy);
    	int cSize=resumePendingPayment();
        int mPayNum = 0;
        int endIndex=cSize;
        // An empty book or a count of 0 shows a toast and returns 0.
        if(cSize==0){
            ToastUtil.show(this, "helper.getChapterSize() is 0");
            cSize=0;
        }else if(count==0){
            ToastUtil.show(this, "请选择章节");
            cSize=0;
        }else if (NetworkUtil.isAvailable(this)) {
        	Book book=showPayTypeList();
        	attachSfInfo(book);
        	List<OnLineChapterInfo> chapters=new ArrayList<OnLineChapterInfo>();
        	// A book with a score of exactly 0 is download-only: up to count chapters not yet on
        	// disk are queued, no payment runs, and the number queued is returned.
        	if(showPayTypeList().getBookScore()==0){//限免书直接下载
        		for(int i=startIndex;i<endIndex;i++){
        			OnLineChapterInfo onLineChapterInfo= loadRechargeConfig(i);
        			if(onLineChapterInfo!=null&&!IOUtil.fileExist(PathUtil.getOnlineBookFile(book.getBookID(), onLineChapterInfo.getId()))){
        				chapters.add(onLineChapterInfo);
    					if(chapters.size()>=count){
    						break;
    					}
        			}
        		}
        		if(chapters.size()>0){
                    User user = AppPreferences.getUser();
                    String userId = "";
                    if (user!=null){
                        userId = user.getUserID();
                    }
                	for(OnLineChapterInfo info:chapters){
                		ChapterDownloadTask.createTask(this, getWatcherCallback(), info, userId, showPayTypeList());
        		    }
                	ToastUtil.show(this, "已加入到下载列表!");
                	hideBatchPanel();
                    if(book!=null&&(book.isCartoonBook()||book.isMp3Book())){
                		PlatformUtil.onEventWithParam("Read_Nav_Click", "批量下载"+PlatformUtil.getBookTypeSuffix(book));
                    }
                	return chapters.size();
        		}
        		return 0;
        	}
            int needCoin=0;
    		// The paid path picks chapters with the same test as computeTmpItem, so the charge
    		// matches the price the panel showed.
    		for(int i=startIndex;i<endIndex;i++){
    			OnLineChapterInfo onLineChapterInfo= loadRechargeConfig(i);
    			if(onLineChapterInfo!=null&&onLineChapterInfo.getCoin()>0&&!BookReadingActivityNew.isChapterPurchased(onLineChapterInfo.getId())&&!IOUtil.fileExist(PathUtil.getOnlineBookFile(book.getBookID(), onLineChapterInfo.getId()))){
    				chapters.add(onLineChapterInfo);
    				needCoin+=onLineChapterInfo.getCoin();
					if(chapters.size()>=count){
						break;
					}
    			}
    		}
    		if(chapters.size()>0){
    			cSize=chapters.size();
                mPayNum = getPayNum2(chapters, needCoin,book);
                int mLast_Gold = 0;
                int coupon=0;
                User user = AppPreferences.getUser();
                if(user != null){
                    mLast_Gold = (int) user.getAndroidGoldNum();
                    coupon=user.getCoupon();
                }
    			VipInfo vipInfo=AppPreferences.getVipInfo();
    			boolean  isFreeVip=showPayTypeList().isVip()&&vipInfo!=null&&vipInfo.getVipFreeTime()>0;
    			// When the user is outside the VIP free period and the balance cannot cover the
    			// amount, the pay parameters are set, the panel closes and the buy info is
    			// refreshed, and no purchase starts.
    			if (!(isFreeVip||book.canBuy(mLast_Gold, coupon,mPayNum))){
        			setBuyParams(mPayNum, 2);
                    if(batchBuyLayout.getVisibility()==View.VISIBLE){
                    	hideBatchPanel();
                    }
                    refreshBuyInfo(chapters, needCoin, showPayTypeList());
                    cSize=0;
        		}else if (!NetworkUtil.isAvailable(this)) {
        			showNetWorkDialog("提示", "网络已断开,请设置网络");
        			cSize=0;
        		}else{
        	        if(book!=null&&(book.isCartoonBook()||book.isMp3Book())){
        	        	PlatformUtil.onEventWithParam("Read_Nav_Click", "批量购买"+PlatformUtil.getBookTypeSuffix(book));
        	        }
    				final List<OnLineChapterInfo> listuy = chapters;
        			 
            	    // Only after the server confirms is each bought chapter queued for download
            	    // under the user or device id. Then the book is saved, the panel closes,
            	    // listeners are notified and onBatchLoaded gets the bought chapters.
            	    new ChapterBuyTask(this,showPayTypeList(),listuy,mPayNum){
            	    	
            	        @Override
            	        protected void onSuccess(Boolean t) throws Exception {
            	        	onResult(t);
            	        }
            	        
            	        protected void onResult(Boolean result) throws Exception {
            	        	super.onSuccess(result);
            	        	if(result){
                                String userId = adjustListHeight();
                                List<OnLineChapterInfo> mChapters=getChapters();
                            	for(OnLineChapterInfo info:mChapters){
                            		ChapterDownloadTask.createTask(
                                            BaseApplication.getDefaultMessageSender(), R2bActivity.this.getWatcherCallback(),
                            				info, userId, getBook());
                            	}
                            	String msg=isVipFree()?"下载成功":"购买成功!";
                            	ToastUtil.show(SupperApplication.getInstance(), msg);
                            	R2bActivity.this.addToCart(false);
                            	R2bActivity.this.afterBatchBuy();
                            	R2bActivity.this.hideBatchPanel();
                            	R2bActivity.this.notifyBuySuccess(userId);
                            	R2bActivity.this.onBatchLoaded(getBook(), mChapters);
                            	SFHelper.addToDB(
                            			R2bActivity.this.createStatRecord(StatActionType.purchase,null,"金币消耗")
                            			.addParamForAction("gold",getCoinsUsed())
                            	);
                            	PlatformUtil.onEventWithParam("Read_Batch_Purchase",""+getCoinsUsed());
            	        	}
            	        }
            	        
            	        @Override
            	        protected void onPreExecute() throws Exception {
            	            super.onPreExecute();
            	            R2bActivity.this.showProgressDialog("");
            	        }
            	        
            	        @Override
            	        protected void onException(Exception e) throws RuntimeException {
            	            // Too few coins opens the recharge dialog instead of the generic error
            	            // handling.
            	            if (e instanceof GoldCoinTooLittleException) {
            	            	R2bActivity.this.showRechargeDialog();
            	            } else {
            	            	super.onException(e);
            	            }
            	        }

            	        @Override
            	        protected void onFinally() throws RuntimeException {
            	        	super.onFinally();
            	            R2bActivity.this.closeProgressDialog();
            	        }
            	    }.execute();
        		}
    		}else{
    			cSize=0;
    		}
        } else {
            showNetWorkDialog("提示", "网络已断开,请设置网络");
            cSize=0;
        }
    	
    	return cSize;
    }
    
    /**
     * Hook for subclasses, left empty here; after a custom-range download the chapter list is
     * null.
     */
    protected void onBatchLoaded(Book book,List<OnLineChapterInfo> chapter){
    	
    }
    
    //未登录时使用设备标识
    private static String adjustListHeight(){
        // When there is no user or the user id is empty, the client device id is used, so tasks
        // always get a non-empty id source.
        User user = AppPreferences.getUser();
        String userId = "";
        if (user != null) {
            userId = user.getUserID();
        }
    	if(StringUtil.isEmpty(userId)){
    		userId=SettingService.getClientDeviceId();
    	}
    	return userId;
    }
    
	/**
     * 加入购物车
     */
    protected void addToCart(boolean addToShelf) {
        // Saves the book with its SF info, optionally to the shelf. Success shows the help dialog.
        // onFinally always reports the cart action, signals a book-list change, clears
        // isSubmitting and finishes the screen when the task says it added to the shelf.
        if (isSubmitting==false) {
        	isSubmitting=true;
        	final Book book=showPayTypeList();
        	attachSfInfo(book);
            new BookSaveTask(this,book,addToShelf) {

				@Override
				protected void onSuccess(Boolean t) throws Exception {
					onResult(t);
				}
				
				protected void onResult(Boolean result) throws Exception {
					super.onSuccess(result);
					R2bActivity.this.showHelpDialog();
				}
            	
                @Override
                protected void onFinally() throws RuntimeException {
                	super.onFinally();
                	AddDGTask.submit(book.getBookID(),ACTION_TYPE.Cart,book.getRequestId());
                	R2bActivity.this.notifyBookListChanged();
                	isSubmitting=false;
                	if(isAddToShelf()){
                		R2bActivity.this.finish();	
                	}
                }
            }.execute();
        }
	}
    
    protected void showHelpDialog(){
    	
    }
    
    protected final void attachSfInfo(Book book){
    	// Copies the SF carried by the intent into the book; a missing book or SF leaves it as it
    	// was.
    	if(book!=null){
    		SF sf=getSfByIntent();
    		if(sf!=null){
    			book.setBookSF(sf);
    		}
    	}
    }

    protected void buyWholeBook() {
        // The screen finishes in onFinally whether or not the save succeeded.
        if (isSubmitting==false) {
        	isSubmitting=true;
        	Book book=showPayTypeList();
            new SaveBookTask(this,book) {

                @Override
                protected void onFinally() throws RuntimeException {
                	super.onFinally();
                	isSubmitting=false;
                	R2bActivity.this.finish();
                }
            }.execute();
        }
	}
    
    protected void buyChapters(String chapterId,int startIndex,int count) {
    	final Book book=showPayTypeList();
    	if(book!=null){
    		// Sells from chapterInfos rather than by index; chapters with no online info are
    		// skipped.
    		if(chapterInfos==null||chapterInfos.size()==0){
                ToastUtil.show(this, "章节列表为空");
    		}else{
        		final List<OnLineChapterInfo> lineChapterInfos=new ArrayList<OnLineChapterInfo>();
        		if(chapterInfos!=null&&chapterInfos.size()>0){
        			for(ChapterInfo info:chapterInfos){
            			if(info.getOnLineChapterInfo()!=null){
            				lineChapterInfos.add(info.getOnLineChapterInfo());
            			}
            		}
        		}
        		// Here startIndex fills the task's fourth argument, where batchDownloadOrBuy
        		// passes a pay amount; getStartIndex later reports it as pay_gold_num.
        		ChapterBuyTask chapterBuyTask=new ChapterBuyTask(this,book,lineChapterInfos,startIndex){
    	        	
    	            @Override
    	            protected void onSuccess(Boolean t) throws Exception {
    	            	onResult(t);
    	            }
    	            
                    @Override
                    public Boolean run(Account account) throws Exception {
                        return buyChapters(account);
                    }

                    @Override
                    public Boolean buyChapters(Account account) throws Exception {
                        //检查本地有没有购买过记录,没有就重新获取
                    	List<String> ids=DownloadOnLineFreeBookTask.loadBuyedIds(getBookId());
                    	if(ids==null||ids.size()==0){
                            BookApi bookApi = new BookApi();
                    		try {
                    			ids=bookApi.getPurchasedChapterIds(getBookId(),account.name,0);
							} catch (Exception e) {
								e.printStackTrace();
							}
                        	if(ids!=null&&ids.size()>0){
                        		DownloadOnLineFreeBookTask.mergeBuyedIds(ids,getBookId());
                        	}
                    	}
                    	if(ids!=null&&ids.size()>0){//成功获取到已购买章节
                            setStartIndex(0);
                    	}
                        return super.buyChapters(account);
                    }

    	            // Overridden empty, so this purchase shows no progress dialog.
    	            @Override
    	            protected void onPreExecute() throws Exception {
    	                
    	            }
    	            
    	            protected void onResult(Boolean result) throws Exception {
    	            	super.onSuccess(result);
                        User user = AppPreferences.getUser();
                        String userId = "";
                        if (user!=null){
                            userId = user.getUserID();
                        }
                        List<OnLineChapterInfo> mChapters=getChapters();
    	            	// These downloads run with no watcher callback, unlike the batch path.
    	            	for(OnLineChapterInfo info:mChapters){
    	        			ChapterDownloadTask.createTask(
                                BaseApplication.getDefaultMessageSender(), null,
    	        					info, userId, getBook());
    	            	}
    	                Map map=StatisticsEvent.getBfdDefaultParamMap();
    	                map.put("pay_gold_num",""+getStartIndex());
    	                map.put("book_id",getBookId());
    	                if(book!=null){
    	                    map.put("book_title",book.getBookTitle());
    	                }
    	                EventTracker.trackEventWithLabel(SupperApplication.getInstance(), "书籍购买", "BFD_BOOK_BUY_INFO", map);
                        ToastUtil.show(SupperApplication.getInstance(), "购买成功!");
                        R2bActivity.this.onBatchLoaded(getBook(),mChapters);
						SFHelper.addToDB(
								R2bActivity.this.createStatRecord(StatActionType.purchase,null,"金币消耗")
								.addParamForAction("gold",getCoinsUsed())
						);
        	            PlatformUtil.onEventWithParam("Read_Batch_Purchase",""+getCoinsUsed());
    	            }
    	            
    	            @Override
    	            protected void onException(Exception e) throws RuntimeException {
    	                if (e instanceof GoldCoinTooLittleException) {
    	                	R2bActivity.this.showRechargeDialog();
    	                }else{
    	                    // With the error-display flag on, the full stack trace appears in a
    	                    // dialog instead of the default handling.
    	                    if(AppContast.isShowErrMsg()){
    	                        showConfirmDialog(R2bActivity.this, "error", ExceptionUtil.getStackTrace(e), "ok", null, null);
    	                    }else{
    	                        super.onException(e);
    	                    }
    	                }
    	            }
    	
    	            @Override
    	            protected void onFinally() throws RuntimeException {
    	                super.onFinally();
    	            }
    	        };
    	        // The target chapter id must be set before execute.
    	        chapterBuyTask.setTargetChapterId(chapterId);
    	        chapterBuyTask.execute();
    		} 
    	}
	}

	private void resetPayState() {
	}
	
	
	
	private void updatePriceViews(int buyCount){
		// With an item selected and a non-zero count, its prices are shown, and the old price only
		// when it is higher than the new one. Otherwise every price shows 0. Either way
		// chapterBtnView copies buyButton's text.
		if(selectedItem!=null&&buyCount!=0){
			int newPrice=selectedItem.getNewPrice();
			int oldPrice=selectedItem.getOldPrice();
			if(newPrice<oldPrice){
				this.oldPriceView.setVisibility(View.VISIBLE);
			}else{
				this.oldPriceView.setVisibility(View.GONE);
			}
			this.buyPriceView.setText(oldPrice+"金币");
			this.newPriceView.setText(String.valueOf(newPrice));
			this.oldPriceView.setText(oldPrice+"金币");
			chapterBtnView.setText(buyButton.getText());
			// The discount row is shown only for a non-empty discount text.
			String discount=selectedItem.getDiscountText();
			if(StringUtil.isNotEmpty(discount)){
				this.discountView.setText(discount);
				this.discountLayout2.setVisibility(View.VISIBLE);
			}else{
				this.discountView.setText("");
				this.discountLayout2.setVisibility(View.GONE);
			}
		}else{
			this.oldPriceView.setVisibility(View.VISIBLE);
			this.buyPriceView.setText("0金币");
			this.newPriceView.setText(String.valueOf(0));
			this.oldPriceView.setText("0金币");
			chapterBtnView.setText(buyButton.getText());
			this.discountView.setText("");
			this.discountLayout2.setVisibility(View.GONE);
		}
		
	}

	public final StatRecord createStatRecord(StatActionType type, Object obj,String target) {
		// Builds a record for the batch-buy dialog page with the parent page and page params; a
		// non-null obj is stored as Gson JSON. Callers save it with SFHelper.addToDB.
		StatRecord record = StatRecord.getNewInstance();
		record.setPage(StatPageType.batch_buy_dialog.name());
		record.setParentPage(getParentPage());
		record.setPageParams(getCurPageParams());
		if (obj != null) {
			record.setActionParams(GsonUtil.getGson().toJson(obj));
		}
		record.setAction(type.name());
		record.setTarget(target);
		return record;
	}
	
	private final StatRecord createBannerStatRecord(StatActionType type, Object obj){
		// Same pattern for the banner page, fixed to the banner target and tagged with the book id
		// when there is a book.
		StatRecord record = StatRecord.getNewInstance();
		record.setPage(StatPageType.mfyd_banner_advert.name());
		record.setParentPage(getParentPage());
		if(this.showPayTypeList()!=null){
			record.addParamForPage("book_id",this.showPayTypeList().getBookID());
		}
		if (obj != null) {
			record.setActionParams(GsonUtil.getGson().toJson(obj));
		}
		record.setAction(type.name());
		record.setTarget("BANNER_button");
		return record;
	}

}
