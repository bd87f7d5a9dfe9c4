package com.pelverix.gallery;

import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Views of RecyclingPagerAdapter pages that were removed, kept per view type for reuse. A view goes back
 * preferably to the same position (it likely still shows that page's data); after a data change the
 * positions no longer say anything and every kept view may serve any page of its type.
 */
class RecycleBin {

    /**
     * Kept views per type, at most this many.
     */
    private static final int MAX_SCRAP = 8;

    /**
     * Indexed by view type; each SparseArray maps a page position to the view last shown there.
     */
    private SparseArray<View>[] scrapByPosition;

    /**
     * Indexed by view type; these views are handed out from the end and dropped from the front, so
     * the oldest goes first.
     */
    private List<View>[] looseScrap;

    RecycleBin() {
        setViewTypeCount(1);
    }

    @SuppressWarnings("unchecked")
    void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        // New arrays replace the old ones, so every view kept so far is discarded.
        scrapByPosition = new SparseArray[viewTypeCount];
        looseScrap = new List[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapByPosition[i] = new SparseArray<View>();
            looseScrap[i] = new ArrayList<View>();
        }
    }

    void addScrapView(View view, int position, int viewType) {
        // A view type outside the range is not kept; the view is dropped without an error.
        if (viewType < 0 || viewType >= scrapByPosition.length) {
            return;
        }
        SparseArray<View> byPosition = scrapByPosition[viewType];
        View old = byPosition.get(position);
        // Any other view kept for this position moves to the loose list, so it stays available for
        // reuse.
        if (old != null && old != view) {
            addLoose(viewType, old);
        }
        byPosition.put(position, view);
        // Over the cap, loose views go first. Only then go position-bound views, lowest position
        // first, since SparseArray keeps its keys sorted.
        while (byPosition.size() + looseScrap[viewType].size() > MAX_SCRAP) {
            if (!looseScrap[viewType].isEmpty()) {
                looseScrap[viewType].remove(0);
            } else {
                byPosition.removeAt(0);
            }
        }
    }

    private void addLoose(int viewType, View view) {
        looseScrap[viewType].add(view);
    }

    /**
     * @return a kept view for the page, the one of the same position if there is one; null when none is kept
     */
    View getScrapView(int position, int viewType) {
        if (viewType < 0 || viewType >= scrapByPosition.length) {
            return null;
        }
        SparseArray<View> byPosition = scrapByPosition[viewType];
        View view = byPosition.get(position);
        if (view != null) {
            byPosition.remove(position);
            return view;
        }
        List<View> loose = looseScrap[viewType];
        if (!loose.isEmpty()) {
            return loose.remove(loose.size() - 1);
        }
        // Last resort: a view kept for another position, the lowest one first.
        if (byPosition.size() > 0) {
            view = byPosition.valueAt(0);
            byPosition.removeAt(0);
            return view;
        }
        return null;
    }

    /**
     * The data changed: kept views are no longer tied to their old positions.
     */
    void scrapActiveViews() {
        for (int type = 0; type < scrapByPosition.length; type++) {
            SparseArray<View> byPosition = scrapByPosition[type];
            for (int i = 0; i < byPosition.size(); i++) {
                addLoose(type, byPosition.valueAt(i));
            }
            byPosition.clear();
        }
    }
}
