package com.pelverix.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.GuideActivity2;
import com.pelverix.base.SuperFragment;

import roboguice.inject.InjectView;

/**
 * One page of the first-run guide. Arguments: "index" (1-based) and "total_count"; the last page
 * shows the button that ends the guide.
 */
public class GuideFragment extends SuperFragment implements View.OnClickListener {

    @InjectView(R.id.fg_guide_iv)
    ImageView guideImageView;

    @InjectView(R.id.fg_guide_index_tv)
    TextView indexView;

    @InjectView(R.id.fg_guide_start_tv)
    TextView startView;

    /**
     * Both defaults are 1, so a fragment without arguments is a single page that is also the last
     * and shows the end button.
     */
    private int index = 1;

    private int totalCount = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            index = args.getInt("index", 1);
            totalCount = args.getInt("total_count", 1);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.act_guide_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The page image is the drawable guide_<index> when the app ships one.
        int resId = getResources().getIdentifier("guide_" + index, "drawable", getActivity().getPackageName());
        // getIdentifier gives 0 when no such drawable exists; the image then keeps whatever the
        // layout sets.
        if (resId != 0) {
            guideImageView.setImageResource(resId);
        }
        indexView.setText(index + "/" + totalCount);
        // ">=" rather than "==", so an index past the count (e.g. 4 of 3) still shows the end
        // button.
        boolean last = index >= totalCount;
        startView.setVisibility(last ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is GONE; a GONE view gets no clicks.
        startView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The guide ends only when the host is a GuideActivity2; in any other activity the click
        // does nothing.
        if (v.getId() == R.id.fg_guide_start_tv && getActivity() instanceof GuideActivity2) {
            ((GuideActivity2) getActivity()).onGuideFinished();
        }
    }
}
