/*
 * Renders one landscape column of a cartoon chapter directory as a nested recycler list and
 * forwards taps on its chapters to the outer item's click listener. Each bind builds a fresh
 * CartoonDirAdapter, fills it from the CartoonDirLandInfo chapter list, and records it in
 * adapters; recycleItem releases and clears every recorded adapter. Taps arrive in onItemClick
 * with the inner position, which is passed on together with this holder's own position.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.CartoonDirAdapter;
import com.pelverix.core.ChapterInfo;
import com.pelverix.model.CartoonDirLandInfo;

import java.util.ArrayList;
import java.util.List;
import com.pelverix.adapter.AdapterItem2;
import com.pelverix.adapter.ItemClickListener;


public class CartoonDirLandHolder extends AbstractBookItemHolder  implements FamiliarRecyclerView.OnItemClickListener{

	private FamiliarRecyclerView recyclerView;

	/**
	 * Static, so every instance shares one value; each initViews rewrites it with 245 dp converted
	 * to pixels.
	 */
	public static int itemWidth=0;

	/**
	 * Every adapter created by a bind or refresh stays here until recycleItem releases it.
	 */
	List<CartoonDirAdapter> adapters=new ArrayList<CartoonDirAdapter>();

	private int layoutMode=0;

	private final String bookId;

	public CartoonDirLandHolder(View convertView, Context context,int layoutMode,String bookId) {
		super(convertView, context);
		this.layoutMode=layoutMode;
		this.bookId=bookId;
	}

	@Override
	protected void initViews(View convertView) {
		recyclerView=findView(R.id.item_cartoon_dir_land_recycle);
		recyclerView.setOnItemClickListener(this);
		// 245 dp in pixels, about 490 px on a screen with density 2.0.
		itemWidth=ScreenUtil.dip2px(getContext(),245);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(itemWidth,ViewGroup.LayoutParams.MATCH_PARENT);
		convertView.setLayoutParams(layoutParams);
	}

	@Override
	protected void bindItem() {
		bindChapters();
	}
	
	private void bindChapters(){
		if(getAdapterItem().getData() instanceof CartoonDirLandInfo){
			CartoonDirLandInfo info=(CartoonDirLandInfo) getAdapterItem().getData();
			// A new adapter is created on each bind; the earlier one stays in adapters for later
			// release.
			CartoonDirAdapter adapter=new CartoonDirAdapter(getContext(),layoutMode,bookId);
			recyclerView.setAdapter(adapter);
			adapters.add(adapter);
			for (int i = 0; i < info.getChapterInfoList().size(); i++) {
				adapter.addItem(info.getChapterInfoList().get(i));
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void resetViews() {
		
	}

	@Override
	protected void refreshView() {
		bindChapters();
	}

	@Override
	protected void recycleItem() {
		if(adapters.size()!=0){
			for (CartoonDirAdapter crtAdapter : adapters) {
				crtAdapter.release();
			}
			// Cleared after releasing so a second recycle does not release the same adapters
			// again.
			adapters.clear();
		}
	}

	@Override
	public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
		if(getAdapterItem().getData() instanceof CartoonDirLandInfo){
			CartoonDirLandInfo landInfo=(CartoonDirLandInfo) getAdapterItem().getData();
			if(landInfo!=null) {
				List<AdapterItem2> highPraiseBookItemList = landInfo.getChapterInfoList();
				if (highPraiseBookItemList != null && highPraiseBookItemList.size() != 0) {
					// The inner position indexes the same list the adapter was filled from, and
					// each entry's data is cast to ChapterInfo.
					ChapterInfo chapterInfo = (ChapterInfo) highPraiseBookItemList.get(position).getData();
					ToastUtil.show(getContext(), chapterInfo.getTitle());
					ItemClickListener itemClickListener=getAdapterItem().getItemClickListener();
					if(itemClickListener!=null){
						// Passes the outer row position and the tapped chapter's inner position,
						// for example row 2 and chapter 7.
						itemClickListener.onItemClick(getAdapterItem(),view,getItemPosition(),position);
					}
				}
			}
		}
	}
}
