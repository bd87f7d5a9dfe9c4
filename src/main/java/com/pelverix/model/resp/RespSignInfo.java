/*
 * Carries one page of sign cards split into three separate lists, together with a page total and
 * an end flag for paging through them.
 */
package com.pelverix.model.resp;

import com.pelverix.http.resp.RespSignCard;

import java.io.Serializable;
import java.util.List;

public class RespSignInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int pageSum;
    /**
     * Its accessors are isEnd and setEnd, so a JavaBean view names the property end while the
     * field itself is isEnd.
     */
    private boolean isEnd;
    /**
     * The three lists are independent of each other; any list that is never set stays null rather
     * than empty.
     */
    private List<RespSignCard> fixedCards;
    private List<RespSignCard> todayActivityCards;
    private List<RespSignCard> moreWonderfulCards;

    public int getPageSum() {
        return pageSum;
    }

    public void setPageSum(int pageSum) {
        this.pageSum = pageSum;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public List<RespSignCard> getFixedCards() {
        return fixedCards;
    }

    public void setFixedCards(List<RespSignCard> fixedCards) {
        this.fixedCards = fixedCards;
    }

    public List<RespSignCard> getTodayActivityCards() {
        return todayActivityCards;
    }

    public void setTodayActivityCards(List<RespSignCard> todayActivityCards) {
        this.todayActivityCards = todayActivityCards;
    }

    public List<RespSignCard> getMoreWonderfulCards() {
        return moreWonderfulCards;
    }

    public void setMoreWonderfulCards(List<RespSignCard> moreWonderfulCards) {
        this.moreWonderfulCards = moreWonderfulCards;
    }
}
