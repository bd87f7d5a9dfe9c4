/*
 * Shows an author match from a keyword search as a name with a circular avatar. Binding sets the
 * name and then loads the icon through ImageLoaderUtil, while a refresh resets only the name. Both
 * steps do nothing unless the data is a KeyWordSearchAuthor.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.KeyWordSearchAuthor;
import com.pelverix.util.ImageLoaderUtil;

public class SearchAuthorHolder extends BaseItemViewHolder {

    public SearchAuthorHolder(View parentView, Context context) {
        super(parentView, context);
    }

    private CircleImageView iconView;
    private TextView titleView;

    @Override
    protected void initViews(View rootView) {
        // The cast assumes the layout declares a CircleImageView under this id.
        iconView = (CircleImageView) findView(R.id.item_book_search_author_icon);
        titleView = findView(R.id.item_book_search_author_title);
    }

    @Override
    protected void onBindItem() {
        bindAuthorTitle();
        loadIcon();
    }

    private void loadIcon() {
        if ((getItem().getData() instanceof KeyWordSearchAuthor)) {
            KeyWordSearchAuthor user = (KeyWordSearchAuthor) getItem().getData();
            String icon = user.getIcon();
            // An empty icon skips the load; the icon value is passed as it is, without the
            // appendUrlForCDN step that the banner and book holders use.
            if (StringUtil.isNotEmpty(icon))
                ImageLoaderUtil.displayCdnImage(icon, iconView);
        }
    }

    private void bindAuthorTitle() {
        if ((getItem().getData() instanceof KeyWordSearchAuthor)) {
            KeyWordSearchAuthor user = (KeyWordSearchAuthor) getItem().getData();
            titleView.setText(user.getAuthor());
        }
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindAuthorTitle();
    }

    @Override
    protected void onDestroyItem() {

    }

}
