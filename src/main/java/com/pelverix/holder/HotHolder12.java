/*
 * Fills a fixed set of bag cells inside the root view group from a list of bag models, and turns a
 * tap on a cell into a web page plus an analytics event. Each cell is read by child position:
 * index 0 is a group of five cover image views, index 1 the title, index 2 the savings text and
 * index 3 the book count. initView must run before bindText, because bindData reads the stored
 * root. The bag for each cell travels to onClick through the cell's view tag, and curHobbyId picks
 * the event key there.
 */
package com.pelverix.holder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.HotModelByBag;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.PlatformUtil;

import java.util.HashMap;
import java.util.List;

import api.ApiClient;

public class HotHolder12 extends HotHolderBase<List<HotModelByBag>> implements View.OnClickListener{

    /**
     * Defaults to 2 but is always replaced by the constructor; onClick maps it to an analytics
     * key.
     */
    private int curHobbyId =2;

    public HotHolder12(int curHobbyId) {
        this.curHobbyId = curHobbyId;
    }

    /**
     * Root group whose direct children are the bag cells, in list order.
     */
    ViewGroup rv;

    @Override
    public void initView(View v) {
        rv=(ViewGroup)v;
    }

    @Override
    public void bindText() {
        // Any failure while binding, such as a child of an unexpected type, is printed and
        // swallowed, so cells bound before the failure keep their new content.
        try {
            bindData();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void bindData(){
        List<HotModelByBag> bagItems=getData();
        // A null or empty list leaves every cell exactly as it was.
        if(bagItems==null || bagItems.size()==0) return;
        int itemSize=bagItems.size();
        int childCount=rv.getChildCount();
        int originalColor= SupperApplication.getInstance().getResources().getColor(R.color.col_ff9037);
        // Only the first min(childCount, itemSize) cells are bound; extra items or extra cells are
        // skipped.
        for (int i = 0; i < childCount && i<itemSize; i++) {
            HotModelByBag bag=bagItems.get(i);
            int bookSize=bag.getBookCount();
            ViewGroup itemGroup=(ViewGroup)rv.getChildAt(i);
            itemGroup.setOnClickListener(this);
            // onClick reads this tag back to know which bag was tapped.
            itemGroup.setTag(bag);
            TextView bagTitle= (TextView) itemGroup.getChildAt(1);
            TextView bagPrice= (TextView) itemGroup.getChildAt(2);
            TextView itemSizeTV= (TextView) itemGroup.getChildAt(3);
            bagTitle.setText(bag.getTitle());

            // Savings in coins is original minus current, e.g. 100 - 60 gives "40".
            String price=""+(bag.getOriginalCoin()-bag.getCurrentCoin());

            SpannableString spanString = new SpannableString("立省 "+price+" 金币");
            ForegroundColorSpan span = new ForegroundColorSpan(originalColor);
            // For "立省 40 金币" the span runs from index 2 to exclusive end 2 + 2 + 1 = 5, so it
            // colours the space before the number and the two digits.
            spanString.setSpan(span, 2, 2+price.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bagPrice.setText(spanString);

            itemSizeTV.setText("共 "+bookSize+" 本");
            ViewGroup designGroup=(ViewGroup)itemGroup.getChildAt(0);

            List<String> covers=bag.getCovers();
            int coverSize=(bag.getCovers()==null?0:bag.getCovers().size());
            // Three or more covers: the first three slots show the first three covers and slots 3
            // and 4 are hidden.
            if(coverSize>=3){
                for (int j = 0; j < 3 && j<covers.size(); j++) {
                    designGroup.getChildAt(j).setVisibility(View.VISIBLE);
                    ImageLoaderUtil.displayCdnImage(covers.get(j),(ImageView)designGroup.getChildAt(j));
                }
                designGroup.getChildAt(3).setVisibility(View.GONE);
                designGroup.getChildAt(4).setVisibility(View.GONE);
            }else if(coverSize>0){
                designGroup.getChildAt(0).setVisibility(View.GONE);
                designGroup.getChildAt(1).setVisibility(View.GONE);
                designGroup.getChildAt(2).setVisibility(View.GONE);
                designGroup.getChildAt(3).setVisibility(View.VISIBLE);
                designGroup.getChildAt(4).setVisibility(View.VISIBLE);
                for (int j = 0; j < coverSize && j<covers.size() && j+3 <designGroup.getChildCount(); j++) {
                    ImageLoaderUtil.displayCdnImage(covers.get(j),(ImageView)designGroup.getChildAt(j+3));
                }
            }else{
                designGroup.getChildAt(0).setVisibility(View.GONE);
                designGroup.getChildAt(1).setVisibility(View.GONE);
                designGroup.getChildAt(2).setVisibility(View.GONE);
                designGroup.getChildAt(3).setVisibility(View.GONE);
                designGroup.getChildAt(4).setVisibility(View.GONE);
            }
        }
        // Assumes three cells: with two items the third is hidden, with one the second and third
        // are; this method never makes a hidden cell visible again.
        if(itemSize==2){
            rv.getChildAt(2).setVisibility(View.GONE);
        }else if (itemSize==1){
            rv.getChildAt(2).setVisibility(View.GONE);
            rv.getChildAt(1).setVisibility(View.GONE);
        }
    }

    @Override
    public void bindImage() {

    }

    @Override
    public void onClick(View v) {
        HotModelByBag selectedItem=(HotModelByBag)v.getTag();
        // A cell that was never bound has no tag, so the tap is ignored.
        if(selectedItem==null) return;
        String h5Url = ApiClient.getH5Url("/page/spa/bookBag.html?hostsdk=fullscreen&bagId=" + selectedItem.getId());
        v.getContext().startActivity(WebViewActivity.newIntent(v.getContext(), selectedItem.getTitle(), h5Url,false));
        HashMap<String,String> paramters=new HashMap<>();
        String keyTitle="";
        // Only ids 2, 22 and 1 have a key; any other id leaves keyTitle empty, so the page still
        // opens but no event is sent.
        switch (curHobbyId){
            case 2:
                keyTitle="Feature_Bag_WoMan";
                break;
            case 22:
                keyTitle="Feature_Bag_Publish";
                break;
            case 1:
                keyTitle="Feature_Bag_Man";
                break;
        }
        if(StringUtil.isNotEmpty(keyTitle)){
            paramters.put(keyTitle,selectedItem.getTitle());
            PlatformUtil.onEventWithMap(SupperApplication.getInstance(),keyTitle,paramters);
        }
    }
}
