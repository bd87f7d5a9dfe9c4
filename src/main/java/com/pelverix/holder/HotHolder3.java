/*
 * Binds a card-title row. bindText writes the title and right-hand text, paints a see-through
 * rounded divider, tints a left badge with the model's text color and sizes that badge to fit the
 * title, then chooses which right-hand controls show. Both text and colors come from getData(),
 * and the views come from initView, so initView must run first; bindImage does nothing.
 */
package com.pelverix.holder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.HotModelByCardTitle;

public class HotHolder3 extends HotHolderBase<HotModelByCardTitle> {

    TextView tvTitle;
    TextView tvMore;
    View tvLine;
    ImageView ivChangeBag;
    ImageView tvArrow;
    View leftLayout;

    @Override
    public void initView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.item_hot_3_title_tv);
        tvMore = (TextView) view.findViewById(R.id.item_hot_3_tv_right_text);
        tvLine = view.findViewById(R.id.item_hot_3_tmp_1);
        ivChangeBag= (ImageView) view.findViewById(R.id.item_hot_3_tv_right_change);
        tvArrow= (ImageView) view.findViewById(R.id.item_hot_3_tv_right_iv);
        leftLayout=view.findViewById(R.id.item_hot_3_left_layout);
    }

    @Override
    public void bindText() {
        HotModelByCardTitle model = this.getData();

        tvTitle.setText(model.getTitle());
        tvMore.setText(model.getRightText());
        // Divider background: white at alpha 50 of 255 for both the fill and the 1px stroke, with
        // 5px corners.
        GradientDrawable d = new GradientDrawable();
        int argb= Color.argb(50,255,255,255);
        d.setCornerRadius(5f);
        d.setStroke(1,argb);
        d.setColor( argb);

        // -1 is 0xFFFFFFFF, opaque white.
        tvTitle.setTextColor(-1);
        tvLine.setBackgroundDrawable(d);

        // The drawable from resources is mutated so setColor here tints only this instance.
        GradientDrawable lftDrawable=(GradientDrawable)tvTitle.getContext().getResources().getDrawable(R.drawable.sh_card_title_left).mutate();

        lftDrawable.setColor(model.getTextColor());
        leftLayout.setBackgroundDrawable(lftDrawable);

        TextPaint paint=tvTitle.getPaint();

        // Badge width is the title's drawn width, cut to an int, plus 22dp of padding plus 1px;
        // e.g. a 120.6px title where 22dp is 66px gives 120+66+1 = 187px.
        float tvWidth= paint.measureText(model.getTitle());

        int extraWidth= ScreenUtil.dip2px(SupperApplication.getInstance(), 22f);

        ViewGroup.LayoutParams pm=leftLayout.getLayoutParams();
        pm.width= (int) tvWidth +extraWidth+1;
        leftLayout.setLayoutParams(pm);

        tvMore.setTextColor(model.getTextColor());
        tvArrow.setColorFilter(model.getTextColor());
        ivChangeBag.setColorFilter(model.getTextColor());
        // Hidden when disabled or empty, including ivChangeBag.
        if(!model.isShowRightText() || StringUtil.isEmpty(model.getRightText())){
            tvMore.setVisibility(View.GONE);
            tvArrow.setVisibility(View.GONE);
            ivChangeBag.setVisibility(View.GONE);
        }else{
            // The literal 换一换 shows the ivChangeBag icon instead of the arrow; any other non-empty
            // text shows the text with the arrow.
            if("换一换".equals(model.getRightText()))
            {
                ivChangeBag.setVisibility(View.VISIBLE);
                tvArrow.setVisibility(View.GONE);
            }
            else {
                tvMore.setVisibility(View.VISIBLE);
                tvArrow.setVisibility(View.VISIBLE);
                ivChangeBag.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void bindImage() {

    }


}
