/*
 * Looks up the word passed in the intent on an online dictionary site inside a WebView, with a
 * refresh button and a site chooser in the action bar. The site is chosen by an index into the
 * parallel searchUrls and siteNames arrays. loadSite sets the chooser icon and the title for that
 * index, then loads the site's URL with the word appended. The chooser opens a popup list whose
 * row positions serve as that index, and refresh reloads the last chosen one. Links open inside
 * the same WebView, and a progress dialog covers each page load.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.ActionBarMenu.ItemView;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.util.PlatformUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class TranslationActivity extends SupperActivity implements OnClickListener,OnItemClickListener{
	
	/**
	 * The location extra is the text appended to each search URL; it is read once, when the action
	 * bar is created.
	 */
	public static Intent createIntent(Context context,String location){
		Intent it=new Intent(context,TranslationActivity.class);
		it.putExtra("location", location);
		return it;
	}
	
	@InjectView(R.id.act_translation_web)
	WebView webView;
	
	/**
	 * searchUrls and siteNames are parallel arrays indexed like the popup rows, so row 2 loads the
	 * third URL under the third name.
	 */
	private String[] searchUrls={"http://dict.baidu.com/s?wd=","http://mobile.wikipedia.org/transcode.php?go=","http://translate.google.com/m/translate?sl=auto&tl=zh-CN&hl=zh-CN&q=",
						"http://m.youdao.com/translate?inputtext=","http://www.iciba.com/"};
	private String[] siteNames={"-Baidu","-维基百科","-Google","-Youdao","-金山词霸"};
	
	private final String dictionaryTitle="在线字典";
	
	private String location;
	
	@Override
	protected int getContentView() {
		return R.layout.act_translation;
	}
	
	@Override
	protected ActionBarMenu onActionBarCreate() {
		location=getIntent().getStringExtra("location");
		ActionBarMenu m=new ActionBarMenu(dictionaryTitle+siteNames[0]);
		
		// Item order matters: onActionBarClick and loadSite find the refresh button at child index
		// 0 and the site chooser at index 1.
		List<ItemView> items = new ArrayList<ItemView>();
		ImageView refresh=createRefreshIcon();
		ImageView way=createBingIcon();
		
		ItemView ref=new ItemView(refresh);
		ref.setClickable(true);
		ItemView wayItem=new ItemView(way);
		wayItem.setClickable(true);
		
		items.add(ref);
		items.add(wayItem);
		m.setItems(items);
		
		
		return m;
	}
	
	private ImageView createRefreshIcon(){
		ImageView backView_Union=new ImageView(this);
		
		int wh= ScreenUtil.dip2px(this, 40);
		// Padding is one eighth of the 40 dp side, e.g. 15 px when the side is 120 px; the chooser
		// icon below uses one twentieth, 6 px.
		int padding=wh/8;
		
		ViewGroup.LayoutParams backParams_Union=new ViewGroup.LayoutParams(wh,wh);
		backView_Union.setPadding(padding, padding, padding, padding);
		
		backView_Union.setScaleType(ScaleType.CENTER_INSIDE);
		backView_Union.setLayoutParams(backParams_Union);
		backView_Union.setImageResource(R.drawable.ic_refresh_white);
		// The icon is tinted with the skin's action bar icon colour.
		backView_Union.setColorFilter(getResources().getColor(R.color.skin_action_bar_icon_col));
		backView_Union.setTag("skin:skin_action_bar_icon_col:tint");
		
		if (PlatformUtil.isAtLeastJellyBean()) {
            setBackClickRipple(backView_Union);
        } else {
            backView_Union.setBackgroundResource(R.drawable.sl_back_bg);
        }
		return backView_Union;
	}
	
	private ImageView createBingIcon(){
		ImageView backView=new ImageView(this);
		int wh= ScreenUtil.dip2px(this, 40);
		int padding=wh/20;
		ViewGroup.LayoutParams backParams=new ViewGroup.LayoutParams(wh,wh);
		backView.setPadding(padding, padding, padding, padding);
		
		backView.setScaleType(ScaleType.CENTER_CROP);
		backView.setLayoutParams(backParams);
		backView.setImageResource(R.drawable.icon_bing_tl_selector);
		if (PlatformUtil.isAtLeastJellyBean()) {
            setBackClickRipple(backView);
        } else {
            backView.setBackgroundResource(R.drawable.sl_back_bg);
        }
		return backView;
	}
	
	@Override
	public void onActionBarClick(View v) {
		super.onActionBarClick(v);
		if(v==this.getActionBarMenu().getChildItemView(0)){
			loadSite(selectedIndex);
		}else if(v==this.getActionBarMenu().getChildItemView(1)){
			showWayPopup();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebSettings config=webView.getSettings();
		config.setCacheMode(WebSettings.LOAD_NO_CACHE);
		config.setJavaScriptEnabled(true);
		config.setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(new TranslationWebViewClient());
		
		// loadSite reads the action bar's item views, so it relies on the menu from
		// onActionBarCreate having been built during super.onCreate.
		loadSite(0);
		initViews();
	}
	
	private class TranslationWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every non-blank URL is loaded in this same WebView and true is returned, so links
			// stay in the activity; a blank URL is dropped.
			super.shouldOverrideUrlLoading(view, url);
			if(url!=null&&url.trim().length()!=0){
				view.loadUrl(url);
			}
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The dialog stays up from each page start until onPageFinished closes it.
			showProgressDialog("努力加载中...");
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			closeProgressDialog();
		}
	}
	
	private int selectedIndex=0;
	
	private void loadSite(int siteIndex){
		// Any open chooser popup is closed before the switch, so picking a row also dismisses the
		// list.
		if(mPopupWindow!=null&&mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
		
		 ImageView imageView=(ImageView)getActionBarMenu().getChildItemView(1);
		 TextView titleView=getActionBarMenu().getTitleView();
		 // Indices 0 to 3 each set their own icon; any other index keeps the current icon.
		 switch (siteIndex) {
			case 0:
				imageView.setImageResource(R.drawable.icon_baidu_tl_selector);
				break;
			case 1:
				imageView.setImageResource(R.drawable.icon_wikipedia_tl_selector);
				break;
			case 2:
				imageView.setImageResource(R.drawable.icon_google_tl_selector);
				break;
			case 3:
				imageView.setImageResource(R.drawable.icon_youdao_tl_selector);
				break;
			default:
				break;
		}
		titleView.setText(dictionaryTitle+siteNames[siteIndex]);
		// The request URL is the chosen site prefix followed directly by the location text.
		webView.loadUrl(searchUrls[siteIndex]+location);
	}
	
	private void initViews(){
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row's position is stored so the refresh button reloads the same site.
		selectedIndex=position;
		loadSite(selectedIndex);
	}
	
	private void showWayPopup(){
		loadInflater();
		View contentView=inflater.inflate(R.layout.popup_translation_way, null);
		
		// The popup is half the display width, e.g. 540 px on a 1080-pixel-wide screen.
		int w=getWindowManager().getDefaultDisplay().getWidth()/2;
		String[]ways={"百度翻译","维基百科","谷歌翻译","有道"};
		ListView lv=(ListView)contentView.findViewById(R.id.pop_translation_way_lv);
		
		lv.setOnItemClickListener(this);
		
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.popup_translation_lv_item, R.id.popup_translation_item_tv, ways));
		
		// An earlier popup is dismissed and dropped, so mPopupWindow holds at most one popup.
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
			mPopupWindow=null;
		}
		
		// The last argument makes the popup focusable, so it receives key events such as back.
		mPopupWindow=new PopupWindow(contentView, w, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				closePopupWindow();
			}
		});
		// A non-null background lets taps outside the popup and the back key dismiss it on older
		// platform versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        int offsetY=ScreenUtil.dip2px(this, 2);
       
		// Shows the popup below the site chooser icon, 2 dp lower.
		mPopupWindow.showAsDropDown(this.getActionBarMenu().getChildItemView(1), 0, offsetY);
	}

}
