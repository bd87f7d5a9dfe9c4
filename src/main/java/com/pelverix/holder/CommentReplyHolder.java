/*
 * Binds one reply row (avatar, nickname, relative time and expandable content) from any of three
 * models: CommentReplyItem, BookPostReplyItem or DiscussResult.ListEntity. onBindItem dispatches
 * by type to a bind method that fills the same views, then stores the replier's id so that an
 * avatar tap can open that user's home page. The content view reports taps back to this holder. A
 * link tap forwards a click to the item, and a highlight tap starts a book search.
 */
package com.pelverix.holder;

import api.ApiClient;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.PersonHomePageActivityNew;
import com.pelverix.model.BookPostReplyItem;
import com.pelverix.model.CommentReplyItem;
import com.pelverix.model.DiscussResult;
import com.pelverix.model.UserItem;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.TextSpanUtil;
import com.pelverix.widget.ExpandableSpanTextView;

public class CommentReplyHolder extends BaseItemViewHolder implements ExpandableSpanTextView.OnHighlightTextListener {

    private CircleImageView iconView;
    private TextView       nameView;
    private TextView       extraView;
    private ExpandableSpanTextView       contentView;
    /**
     * This flag is read only in onInitViews, so setting it after that call does not restyle views
     * that are already set up.
     */
    private boolean compactStyle=false;
    /**
     * When true, a highlight tap starts a search only for text that opens with the 《 book-title
     * mark.
     */
    private boolean bookTitleOnly=false;
    /**
     * Holds the id of the replier from the latest bind, and the avatar listener reads it when it
     * fires. The value carries across binds, so an item that matches none of the three types keeps
     * the previous id.
     */
    private String userId;

    /**
     * Each holder has one span helper, used for every content bind; in compact style it is
     * switched to night mode.
     */
    private TextSpanUtil textSpanUtil =new TextSpanUtil();

    public CommentReplyHolder(View itemView, Context context) {
        super(itemView, context);
    }

    public void setCompactStyle(boolean compactStyle){
        this.compactStyle=compactStyle;
    }

    public void setBookTitleOnly(boolean bookTitleOnly){
        this.bookTitleOnly=bookTitleOnly;
    }

    @Override
    protected void onInitViews(View itemView) {
        this.iconView = findViewById(R.id.layout_comment_banner_icon_id);
        this.nameView = findViewById(R.id.layout_comment_banner_name_id);
        this.extraView = findViewById(R.id.layout_comment_banner_extra_id);
        this.contentView=findViewById(R.id.item_book_club_special_list_content);
        this.contentView.setExpandable(true);
        findViewById(R.id.layout_comment_banner_rating_id).setVisibility(View.GONE);
        // Dark scheme: dims the avatar and applies fixed dark colors to the extra text, the
        // content and the banner background.
        if(this.compactStyle){
            // Dark color scheme
            textSpanUtil.setNightMode(this.compactStyle);
            this.iconView.setAlpha(0.22f);
            this.extraView.setTextColor(0xFF353C46);
            this.contentView.setBackgroundColor(0xFF101418);
            findViewById(R.id.layout_comment_banner_layout).setBackgroundColor(0xFF101418);
        }
    }

    @Override
    protected void onBindItem() {
        Object o=getItem().getData();
        if (o==null){
            return;
        }
        // Clears the time text so that a recycled row does not keep the previous item's time when
        // no type branch below sets it.
        extraView.setText("");
        // Registers this holder on each bind so that onLinkClick and onHighlightClick receive taps
        // on the content spans.
        contentView.setOnHighlightTextListener(CommentReplyHolder.this);
        if (o instanceof CommentReplyItem){
            CommentReplyItem commentReplyItem= (CommentReplyItem) o;
            bindCommentReply(commentReplyItem);
            userId=commentReplyItem.getUser().getId();
        }else if (o instanceof BookPostReplyItem){
            BookPostReplyItem bookPostReplyItem=(BookPostReplyItem) o;
            bindBookPostReply(bookPostReplyItem);
            userId=bookPostReplyItem.getUser().getId();
        } else if(o instanceof DiscussResult.ListEntity){
            DiscussResult.ListEntity listEntity=(DiscussResult.ListEntity) o;
            bindDiscussEntity(listEntity);
            userId=listEntity.getReplyUser().getId();
        }
        // A listener is attached only when the id is non-empty. It reads the userId field when
        // tapped, so it always uses the id from the latest bind.
        if(!StringUtil.isEmpty(userId)){
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A config flag gates navigation: the profile page opens only when getA2()
                    // returns 1.
                    if(AppPreferences.getUmengConfig().getA2()==1){
                        getActivityContext().startActivity(PersonHomePageActivityNew.createIntent(getActivityContext(),userId));
                    }
                }
            });
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onDestroy() {

    }

    @Override
    public void onLinkClick(String text, String tag) {
        // Any link tap in the content is forwarded as a click on the whole item at this holder's
        // position; the text and tag are not used.
        getItem().dispatchClick(contentView,position);
    }

    @Override
    public void onHighlightClick(String text) {
        // With bookTitleOnly off, every highlight starts a search. The substring drops the first
        // and last characters, so 《Name》 searches for Name; the text must carry one wrapping
        // character at each end.
        if(!bookTitleOnly || text.startsWith("《")){
            getActivityContext().startActivity(BookListActivity.createSearchIntent(getActivityContext(), text.substring(1, text.length() - 1)));
        }
    }

    /**
     * Fills the row from a post reply. The decoded intro goes to the span helper together with the
     * floor user's id and nick. An empty avatar URL falls back to the default drawable instead of
     * starting a load.
     */
    private void bindBookPostReply(BookPostReplyItem bookPostReplyItem){
        UserItem userItem=bookPostReplyItem.getUser();
        UserItem floorUserItem=bookPostReplyItem.getFloorUser();
        String nick=userItem.getNick();
        nameView.setText(nick);
        TextSpanUtil.setRelativeTime(bookPostReplyItem.getAddTimeMills(), extraView);
        textSpanUtil.setDescription(StringUtil.decode(bookPostReplyItem.getIntro()),floorUserItem.getId(),floorUserItem.getNick(), contentView);
        String icon= userItem.getIcon();
        if (StringUtil.isEmpty(icon)) {
            iconView.setImageResource(R.drawable.ic_user_default);
        }else{
            icon= ApiClient.appendUrlForCDN(icon);
            ImageLoaderUtil.displayUserItemImage(icon,userItem, iconView);
        }
    }

    /**
     * Follows the same steps as bindBookPostReply, but takes the body from getContent and the time
     * from getDateMills.
     */
    private void bindCommentReply(CommentReplyItem commentReplyItem){
        UserItem userItem=commentReplyItem.getUser();
        UserItem floorUserItem=commentReplyItem.getFloorUser();
        String nick=userItem.getNick();
        nameView.setText(nick);
        TextSpanUtil.setRelativeTime(commentReplyItem.getDateMills(), extraView);
        textSpanUtil.setDescription(StringUtil.decode(commentReplyItem.getContent()),floorUserItem.getId(),floorUserItem.getNick(), contentView);
        String icon= userItem.getIcon();
        if (StringUtil.isEmpty(icon)) {
            iconView.setImageResource(R.drawable.ic_user_default);
        }else{
            icon=ApiClient.appendUrlForCDN(icon);
            ImageLoaderUtil.displayUserItemImage(icon,userItem, iconView);
        }
    }

    /**
     * For discussion entries, the replier comes from getReplyUser and the addressed user from
     * getFollowUser.
     */
    private void bindDiscussEntity(DiscussResult.ListEntity discussResult){
        UserItem userItem=discussResult.getReplyUser();
        UserItem floorUserItem=discussResult.getFollowUser();
        String nick=userItem.getNick();
        nameView.setText(nick);
        TextSpanUtil.setRelativeTime(discussResult.getDateMills(), extraView);
        textSpanUtil.setDescription(StringUtil.decode(discussResult.getContent()),floorUserItem.getId(),floorUserItem.getNick(), contentView);
        String icon= userItem.getIcon();
        if (StringUtil.isEmpty(icon)) {
            iconView.setImageResource(R.drawable.ic_user_default);
        }else{
            icon=ApiClient.appendUrlForCDN(icon);
            ImageLoaderUtil.displayUserItemImage(icon,userItem, iconView);
        }
    }



}
