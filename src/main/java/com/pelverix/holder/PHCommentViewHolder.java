/*
 * Binds one comment entry without a time line. It shows the body in quotes and a type line built
 * from the comment type (0 to 5). Types 0, 2 and 4 also get like and reply counts. Null data
 * leaves the row unchanged, and onRefreshView does nothing.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.PHCommentInfo;

public class PHCommentViewHolder extends BaseItemViewHolder {

    //评论内容
    private TextView contentView;

    //评论类型
    private TextView typeView;

    //点赞标签
    private TextView praiseView;

    //回复标签
    private TextView replyView;

    //回复布局
    private LinearLayout replyLayout;

    public PHCommentViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        contentView = (TextView) findView(R.id.item_ph_comment_content);
        typeView = (TextView) findView(R.id.item_ph_comment_type_tv);
        praiseView = (TextView) findView(R.id.item_ph_comment_praise_tv);
        replyView = (TextView) findView(R.id.item_ph_comment_reply_tv);
        replyLayout = (LinearLayout) findView(R.id.item_ph_comment_reply_layout);
    }

    @Override
    protected void onBindItem() {
        PHCommentInfo phCommentInfo = (PHCommentInfo) getItem().getData();
        if (phCommentInfo != null) {
            bindComment(phCommentInfo);
        }
    }

    private void bindComment(PHCommentInfo commentInfo) {
        int commentType = commentInfo.getCommentType();
        String praiseText;
        String replyText;
        String typeText = "";
        //需要点赞、回复
        if (commentType == 0 || commentType == 2 || commentType == 4) {
            praiseText = "点赞 " + commentInfo.getRank();
            replyText = "回复 " + commentInfo.getReply();
            praiseView.setText(praiseText);
            replyView.setText(replyText);
        }
        // The odd reply types append the original comment on a second line, indented by two
        // spaces. A type outside 0 to 5 gives an empty type line.
        if (commentType == 0) {//评论书籍
            typeText = "《" + commentInfo.getName() + "》";
        } else if (commentType == 1) {//回复书籍
            typeText = "《" + commentInfo.getName() + "》" + "\n" + "  原评论:" + commentInfo.getOriginalContent();
        } else if (commentType == 2) {//评论书评
            typeText = "  书荒互助";
        } else if (commentType == 3) {//回复书评
            typeText = "  书荒互助" + "\n" + "  原评论:" + commentInfo.getOriginalContent();
        } else if (commentType == 4) {//评论章节
            typeText = "《" + commentInfo.getName() + "》" +
                    " " + commentInfo.getChapterName();
        } else if (commentType == 5) {//回复章节
            typeText = "《" + commentInfo.getName() + "》" +
                    " " + commentInfo.getChapterName() + "\n" +
                    "  原评论:" + commentInfo.getOriginalContent();
        }

        //对内容进行显示
        contentView.setText(String.format("“%s”", commentInfo.getContent()));
        // The body is wrapped in curly quotes. String.format renders a null content as "null".
        typeView.setText(typeText);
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
}
