/*
 * Shows one reward entry: a name, an amount with a plus sign and an avatar, for data that is
 * either ExcetionalSeries or Grant. Bind and refresh both run bindNameAndGold, which fills the
 * text and then calls bindAvatar. bindAvatar loads the avatar and replaces the avatar's click
 * listener, which opens the person's home page. For data of any other type, the text stays as it
 * was and the avatar falls back to the default image.
 */
package com.pelverix.holder;

import api.ApiClient;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.PersonHomePageActivityNew;
import com.pelverix.model.ExcetionalSeries;
import com.pelverix.model.Grant;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.ImageLoaderUtil;

public class SpecialAppreciateHolder extends BaseItemViewHolder {

	private CircleImageView avatarView;
	
	private TextView nameView;
	
	private TextView goldView;

	public SpecialAppreciateHolder(View rootView, Context context) {
		super(rootView, context);
	}

	@Override
	protected void onInitViews(View itemView) {
		
		avatarView=findView(R.id.item_special_appreciate_words);
		nameView=findView(R.id.item_special_appreciate_name);
		goldView=findView(R.id.item_special_appreciate_goldNum);

	}

	@Override
	protected void onBindItem() {
		bindNameAndGold();
	
	}
	
	private void bindNameAndGold(){
		Object obj=getItem().getData();
		if(obj instanceof ExcetionalSeries){
			ExcetionalSeries excetionalSeries=(ExcetionalSeries)obj;
			nameView.setText(excetionalSeries.getName());
			// The amount gets a leading plus, e.g. 50 becomes "+50".
			goldView.setText("+"+excetionalSeries.getNum());
		}else if(obj instanceof Grant){
			Grant grant=(Grant)obj;
			nameView.setText(grant.getNickName());
			goldView.setText("+"+grant.getGoldNum());
		}
		bindAvatar();
	}
	
	private void bindAvatar(){
		Object obj=getItem().getData();
		// The empty defaults give data of another type the default avatar and a click that opens
		// nothing.
		String icon="";
		String userId="";
		if(obj instanceof ExcetionalSeries){
			ExcetionalSeries excetionalSeries=(ExcetionalSeries)obj;
			icon=excetionalSeries.getIcon();
			userId=excetionalSeries.getId();
		}else if(obj instanceof Grant){
			Grant grant=(Grant)obj;
			icon=grant.getUserIconUrl();
			userId=grant.getUserID();
		}
		// A non-empty icon is loaded in its CDN form. An empty icon, or an exception while
		// loading, gives the default avatar.
		if(StringUtil.isNotEmpty(icon)){
			try{
				icon=ApiClient.appendUrlForCDN(icon);
				ImageLoaderUtil.displayDefaultImage(icon, icon, avatarView, R.drawable.ic_user_default);
			}catch(Exception e){
				avatarView.setImageResource(R.drawable.ic_user_default);
			}
		}else{
			avatarView.setImageResource(R.drawable.ic_user_default);
		}
		// The listener is replaced on every bind and refresh and captures this item's user ID, so
		// a recycled avatar never opens the previous person's page.
		final String fuserId=userId;
		avatarView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The page opens only when the stored config's A2 value is 1 and the user ID is
				// not empty; A2 is read at click time, not at bind.
				if(AppPreferences.getUmengConfig().getA2()==1){
					if(StringUtil.isNotEmpty(fuserId)){
						getContext().startActivity(PersonHomePageActivityNew.createIntent(getContext(), fuserId));
					}
				}
			}
		});
	}

	@Override
	protected void onResetViews() {

	}

	@Override
	protected void onRefreshView() {
		bindNameAndGold();
	}

	@Override
	protected void onRecycleItem() {

	}

}
