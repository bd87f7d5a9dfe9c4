/*
 * Loads one page of a community discussion and turns it into a DiscussResult with a header and a
 * reply list. The source depends on discussType: post replies, comment replies, or chapter
 * discussion replies. onSuccess casts the result and calls dispatchResult, which calls
 * onEndLoaded, then onHeaderLoaded on the first page only, then onListLoaded. These hooks do
 * nothing here and are meant to be overridden.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.BookPostItem;
import com.pelverix.model.BookPostReply;
import com.pelverix.model.BookPostReplyItem;
import com.pelverix.model.ChapterDiscussModel;
import com.pelverix.model.ChapterReply;
import com.pelverix.model.CommentReplyItem;
import com.pelverix.model.CommentReplyNew;
import com.pelverix.model.DiscussResult;
import com.pelverix.model.DiscussResult.ListEntity;

import java.util.ArrayList;
import java.util.List;

import api.CommunityApi;
import api.UserApi;

/**
 * 社区中几种讨论内容加载通用Task
 */
public class DiscussTask extends BaseTask {

    public DiscussTask(Context context, String discussId, int discussType, int page) {
        super(context);
        this.discussId = discussId;
        this.discussType = discussType;
        this.page = page;
    }

    private String discussId;

    /**
     * Type 0 is post replies, 1 and 2 are comment replies, and 3 is chapter discussion replies;
     * any other value yields an empty result that carries DiscussResult's default end flag.
     */
    private int discussType = 0;

    private int page = 1;


    protected DiscussResult buildResult() throws Exception {
        DiscussResult result = new DiscussResult();
        DiscussResult.HeaderEntity headerEntity = null;
        List<ListEntity> listEntity = null;
        switch (discussType) {
            case 0:
                BookPostReply postReply = new CommunityApi().getPostReplies(discussId, page);
                BookPostItem bp = postReply.getPost();
                // The header is built only when the post is present, and the post's user must be
                // non-null, otherwise a NullPointerException propagates out of run.
                if (bp != null) {
                    headerEntity = new DiscussResult.HeaderEntity();
                    headerEntity.setUserId(bp.getUser().getId());
                    headerEntity.setIcon(bp.getUser().getIcon());
                    headerEntity.setNick(bp.getUser().getNick());
                    headerEntity.setIntro(bp.getUser().getIntro());
                    headerEntity.setDate(bp.getAddTime());
                    headerEntity.setContent(bp.getIntro());
                    headerEntity.setPraiseCount(bp.getPraiseCount());
                    headerEntity.setCommentCount(bp.getReplyCount());
                    headerEntity.setUsers(postReply.getPraiseUsers());
                }
                List<BookPostReplyItem> bpis = postReply.getReplies();
                // A null or empty reply list leaves listEntity null, so no list is set on the
                // result.
                if (bpis != null && bpis.size() > 0) {
                    listEntity = new ArrayList<ListEntity>(bpis.size());
                    for (BookPostReplyItem bpi : bpis) {
                        ListEntity le = new ListEntity();
                        le.setId(bpi.getReplyId());
                        le.setDate(bpi.getAddTime());
                        le.setContent(bpi.getIntro());
                        le.setReplyUser(bpi.getUser());
                        le.setFollowUser(bpi.getFloorUser());
                        listEntity.add(le);
                    }
                }
                // The end flag comes from the API response and tells the caller whether more pages
                // exist.
                result.setEnd(postReply.isEnd());
                break;
            case 1:
            // Types 1 and 2 share one comment-reply endpoint; compared with a post, this header
            // also carries the star rating and the book, and its praise count comes from getRank.
            case 2:
                CommentReplyNew cr = new CommunityApi().getCommentReplies(discussId, page);
                BookCommentItem bci = cr.getComment();
                if (bci != null) {
                    headerEntity = new DiscussResult.HeaderEntity();
                    headerEntity.setUserId(bci.getUser().getId());
                    headerEntity.setIcon(bci.getUser().getIcon());
                    headerEntity.setNick(bci.getUser().getNick());
                    headerEntity.setDate(bci.getDate());
                    headerEntity.setContent(bci.getContent());
                    headerEntity.setStars(bci.getRanking());
                    headerEntity.setBook(bci.getBook());
                    headerEntity.setPraiseCount(bci.getRank());
                    headerEntity.setCommentCount(bci.getReply());
                    headerEntity.setUsers(cr.getPraises());
                }
                List<CommentReplyItem> cri = cr.getReplys();
                if (cri != null && cri.size() > 0) {
                    listEntity = new ArrayList<ListEntity>(cri.size());
                    for (CommentReplyItem ri : cri) {
                        ListEntity le = new ListEntity();
                        le.setId(ri.getId());
                        le.setDate(ri.getDate());
                        le.setContent(ri.getContent());
                        le.setReplyUser(ri.getUser());
                        le.setFollowUser(ri.getFloorUser());
                        listEntity.add(le);
                    }
                }
                result.setEnd(cr.isEnd());
                break;
            case 3:
                // The chapter discussion replies are requested with a fixed page size of 40.
                ChapterReply cpr = new UserApi().getChapterDiscussReply(discussId,
                        page, 40);
                ChapterDiscussModel cdm = cpr.getDiscuss();
                if (cdm != null) {
                    headerEntity = new DiscussResult.HeaderEntity();
                    headerEntity.setUserId(cdm.getUser().getId());
                    headerEntity.setIcon(cdm.getUser().getIcon());
                    headerEntity.setNick(cdm.getUser().getNick());
                    headerEntity.setDate(cdm.getCreateDate());
                    headerEntity.setContent(cdm.getContent());
                    headerEntity.setPraiseCount(cdm.getPariseNum());
                    headerEntity.setCommentCount(cdm.getReplyNum());
                    headerEntity.setUsers(cpr.getPraises());
                }
                List<CommentReplyItem> cpri = cpr.getReplys();
                if (cpri != null && cpri.size() > 0) {
                    listEntity = new ArrayList<ListEntity>(cpri.size());
                    for (CommentReplyItem ri : cpri) {
                        ListEntity le = new ListEntity();
                        le.setId(ri.getId());
                        le.setDate(ri.getDate());
                        le.setContent(ri.getContent());
                        le.setReplyUser(ri.getUser());
                        le.setFollowUser(ri.getFloorUser());
                        listEntity.add(le);
                    }
                }
                result.setEnd(cpr.isEnd());
                break;
        }
        // Only non-null parts are set, so missing parts keep whatever DiscussResult holds by
        // default.
        if (headerEntity != null) {
            result.setHeaderEntity(headerEntity);
        }
        if (listEntity != null) {
            result.setListEntity(listEntity);
        }
        return result;
    }

    public int getPage() {
        return page;
    }

    /**
     * super.onSuccess runs before the null check, so base handling happens even when a null result
     * then throws. The header hook fires only for page 1, and the list passed to onListLoaded may
     * be null.
     */
    protected void dispatchResult(DiscussResult result)
            throws Exception {
        super.onSuccess(result);
        if (result == null) {
            throw new IllegalArgumentException("This discussResult is null");
        }
        boolean isEnd = result.isEnd();
        onEndLoaded(isEnd);
        if (page == 1) {
            DiscussResult.HeaderEntity headerEntity = result.getHeaderEntity();
            onHeaderLoaded(headerEntity);
        }
        List<DiscussResult.ListEntity> listEntity = result.getListEntity();
        onListLoaded(listEntity);
    }

    protected void onHeaderLoaded(DiscussResult.HeaderEntity headerEntity) {

    }

    protected void onListLoaded(List<DiscussResult.ListEntity> listEntity) {

    }

    protected void onEndLoaded(boolean isEnd) {

    }

    @Override
    protected void onSuccess(Object t) throws Exception {
        // run always returns a DiscussResult, so this cast holds for results produced by this
        // task.
        dispatchResult((DiscussResult) t);
    }

    @Override
    protected Object run() throws Exception {
        return buildResult();
    }
}
