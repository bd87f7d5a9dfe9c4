/*
 * Shows up to four image tiles of equal size, and turns a tap on a tile into navigation plus stat
 * and analytics records. initView sizes every tile from the screen width and keeps the context.
 * setData then attaches one ItemClickListener per tile, carrying the item, curHobbyId, freeTagId
 * and the source page name, so initView must run first. bindImage loads each item's image into the
 * matching tile. On a click, the listener picks an SF code and channel from the ids, attaches them
 * to the item's land model, navigates through LandUtil and stores a stat record.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.activity.HotActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.JXImageItem;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.LandUtil;
import com.pelverix.util.PlatformUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotHolder2 extends HotHolderBase<List<JXImageItem>> {

    ImageView iv1,iv2,iv3,iv4;
    /**
     * Both ids default here but are always replaced by the constructor; the click listener reads
     * them.
     */
    private int curHobbyId=2;
    private int freeTagId = 0;
    Context ctx;

    public HotHolder2(int curHobbyId,int freeTagId) {
        this.curHobbyId = curHobbyId;
        this.freeTagId=freeTagId;
    }

    @Override
    public void initView(View v) {
        ctx=v.getContext();
        iv1 = (ImageView) v.findViewById(R.id.item_hot_2_iv_1);
        iv2 = (ImageView) v.findViewById(R.id.item_hot_2_iv_2);
        iv3 = (ImageView) v.findViewById(R.id.item_hot_2_iv_3);
        iv4 = (ImageView) v.findViewById(R.id.item_hot_2_iv_4);
        int pxTotal = ScreenUtil.dip2px(v.getContext(), 15+15+15);
        int width= SupperApplication.getScreenWidth();
        // Two tiles per row with three 15dp margins; e.g. 1080 px at density 3 gives round(945 /
        // 2) = 473 px wide, and height is 473 * 85 / 165 = 243 by integer division (before the
        // round) plus 1, so 244 px.
        int targetWidth =Math.round((float) (width - pxTotal) / 2);
        int targetHeight=Math.round(targetWidth * 85 / 165)+1;
        ImageUtil.setLayoutParamsByPX(iv1, targetWidth,targetHeight);
        ImageUtil.setLayoutParamsByPX(iv2, targetWidth, targetHeight);
        ImageUtil.setLayoutParamsByPX(iv3, targetWidth, targetHeight);
        ImageUtil.setLayoutParamsByPX(iv4, targetWidth, targetHeight);
    }

    @Override
    public void setData(List<JXImageItem> data) {
        super.setData(data);
        List<JXImageItem> imgItems=getData();
        ImageView[] imageViews=new ImageView[]{
                iv1,iv2,iv3,iv4
        };
        String fromPageName=null;
        // The parent page name is set only when hosted by HotActivity; otherwise stat records get
        // a null parent page.
        if(ctx instanceof HotActivity) {
            fromPageName = StatPageType.jin_xuan.name();
        }
        // Items beyond four are ignored, and tiles beyond the list size get no new listener from
        // this call.
        for (int i = 0; i < imgItems.size() && i<imageViews.length; i++) {
            JXImageItem jxImageItem=imgItems.get(i);
            imageViews[i].setOnClickListener(
                    new ItemClickListener(jxImageItem,curHobbyId,this.freeTagId,fromPageName));
        }
    }

    @Override
    public void bindText() {

    }

    @Override
    public void bindImage() {
        List<JXImageItem> imgItems=getData();
        ImageView[] imageViews=new ImageView[]{
                iv1,iv2,iv3,iv4
        };
        // Like setData, only the first min(list size, 4) tiles are filled.
        for (int i = 0; i < imgItems.size() && i<imageViews.length; i++) {
            JXImageItem jxImageItem=imgItems.get(i);
            ImageLoaderUtil.displayJXImage(jxImageItem.getImg(),jxImageItem,imageViews[i]);
        }
    }

    public static class ItemClickListener implements View.OnClickListener{
        private JXImageItem item;
        private int hobbyId;
        private String parentPage;
        // 点击时按频道设置，随落地页参数传出
        private String channel="";
        private int freeTagId;
        public ItemClickListener(JXImageItem item,int hobbyId,int freeTagId,String parentPage){
            this.item=item;
            this.hobbyId=hobbyId;
            this.freeTagId=freeTagId;
            this.parentPage=parentPage;
        }
        @Override
        public void onClick(View v) {
            // The event name is "Feature_Second_" plus M, W, F or P for ids 1, 2, 3 or 22; any
            // other id gives the bare prefix.
            PlatformUtil.onEventWithParam(getFeaturePrefix(hobbyId),item.getTitle());
            SF sf=null;
            // For id 3 the code depends on freeTagId 4, 5 or 6. Any other free tag, or an unknown
            // id, leaves sf null and keeps channel at its last value, which starts empty.
            switch (hobbyId){
                case 1:
                    sf=SF.create("054");
                    channel="男频";
                    break;
                case 2:
                    sf=SF.create("053");
                    channel="女频";
                    break;
                case 3:
                    if (freeTagId == 4) {
                        sf = SF.create("057");
                        channel="男频";
                    } else if (freeTagId == 5) {
                        sf = SF.create("056");
                        channel="女频";
                    } else if (freeTagId == 6) {
                        sf = SF.create("058");
                        channel="出版";
                    }
                    break;
                case 22:
                    sf=SF.create("055");
                    channel="出版";
                    break;
            }
            MsgLandModel landModel = item.getLand();
            // With no land model, no sf or params are attached, but handLand is still called with
            // null.
            if (landModel != null) {
                landModel.setSf(sf);
                landModel.setTempIntentData(buildPageParams());
            }
            LandUtil.handLand(v.getContext(), landModel);
            // The record is stored after navigation starts, and its action params are the whole
            // item serialised to JSON.
            SFHelper.addToDB(buildStatRecord(StatActionType.click, item,"二级频道_item",parentPage));
        }

        private static String getFeaturePrefix(int hobbyId){
            return appendFeatureSuffix(new StringBuilder("Feature_Second_"),hobbyId);
        }

        /**
         * The source page name and a JSON channel object such as {"channel":"男频"} are handed to
         * the landing page as intent data.
         */
        private Map<String,String> buildPageParams(){
            Map<String, String> pParams = new HashMap<>();
            String out_page_trace = StatPageType.jin_xuan.name();
            pParams.put("_s_from_m_address_e_",out_page_trace);
            pParams.put("KEY_FROM_URL_PARAMS",buildChannelParams());
            return pParams;
        }

        private String buildChannelParams(){
            Map<String,String> aParams=new HashMap<>();
            aParams.put("channel",channel);
            return GsonUtil.getGson().toJson(aParams);
        }

        private static String appendFeatureSuffix(final StringBuilder stringBuilder,int hobbyId){
            if(hobbyId==1){
                stringBuilder.append("M");
            }else if(hobbyId==2){
                stringBuilder.append("W");
            }else if(hobbyId==3){
                stringBuilder.append("F");
            }else if(hobbyId==22){
                stringBuilder.append("P");
            }
            return stringBuilder.toString();
        }

        private StatRecord buildStatRecord(StatActionType actionType, Object action, String target,String parentPage) {
            StatRecord record = StatRecord.getNewInstance();
            record.setPage(StatPageType.jin_xuan.name());
            record.setParentPage(parentPage);
            record.setPageParams(buildPageChannelJson());
            record.setAction(actionType.name());
            if (action != null) {
                record.setActionParams(GsonUtil.getGson().toJson(action));
            }
            record.setTarget(target);
            return record;
        }

        /**
         * The stat channel differs from the click channel: id 3 always maps to "免费" here, while
         * the click channel for id 3 follows freeTagId.
         */
        private String buildPageChannelJson(){
            String channelName = "";
            if(hobbyId==1){
                channelName="男频";
            }else if(hobbyId==2){
                channelName="女频";
            }else if(hobbyId==3){
                channelName="免费";
            }else if(hobbyId==22){
                channelName="出版";
            }
            Map<String, String> pParams = new HashMap<>();
            pParams.put("channel", channelName);
            return GsonUtil.getGson().toJson(pParams);
        }
    }
}
