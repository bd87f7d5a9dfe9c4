/*
 * Reserves space around RecyclerView items and paints two Drawables as divider strips between
 * them, for linear (type 0), grid (type 1) and staggered grid (type 2) layouts. The header and
 * footer counts of a WrapRecyclerView are handled apart from data items. The constructor reads the
 * layout type, orientation and span count once. computeSpanRemainder then derives how the
 * cross-axis divider splits across spans, and the size setters rerun it. getItemOffsets reserves
 * the gaps and onDraw paints into the same gaps. Both rely on the shared helpers that place an
 * adapter position in the header, data or footer range and in a first or last row or column.
 */
package com.pelverix.divider;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class OnlineCache extends
		RecyclerView.ItemDecoration implements
		ReadDateFile {
	/**
	 * 0, 1 and 2 select the LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager
	 * branches, as the casts in resolveLayout show; any other value is reset to 0 there.
	 */
	private int layoutType = 0;
	private int orientation = OrientationHelper.VERTICAL;
	private int spanCount = 0;
	/**
	 * Fractional part of the cross-axis divider size divided by spanCount; for example, size 10
	 * over 4 spans gives 2.5, so this is 0.5.
	 */
	private float spanRemainder = 0;
	/**
	 * False only when spanCount is positive and the cross-axis divider size is not a multiple of
	 * it; applyGridOffsets then rounds with spanRemainder instead of truncating.
	 */
	private boolean evenSpacing = true;
	private int sideMargin;
	/**
	 * Painted as a strip verticalDividerSize wide, to the left or right of a child.
	 */
	private Drawable verticalDivider;
	/**
	 * Painted as a strip horizontalDividerSize tall, above or below a child.
	 */
	private Drawable horizontalDivider;
	private int verticalDividerSize;
	private int horizontalDividerSize;
	private boolean includeHeader;
	private boolean includeFooter;
	private boolean skipLastLine;

	/**
	 * Takes its layout type from the WrapRecyclerView, so that view's layout manager must already
	 * be set and must match that type. Orientation and span count are read only here, so a later
	 * change of layout manager is not picked up.
	 */
	public OnlineCache(WrapRecyclerView recyclerView,
			Drawable verticalDivider, Drawable horizontalDivider,
			int verticalDividerSize, int horizontalDividerSize) {
		layoutType = recyclerView.getCurLayoutManagerType();
		this.verticalDivider = verticalDivider;
		this.horizontalDivider = horizontalDivider;
		this.verticalDividerSize = verticalDividerSize;
		this.horizontalDividerSize = horizontalDividerSize;
		resolveLayout(recyclerView.getLayoutManager());
	}

	/**
	 * Casts the manager by layoutType; a mismatched manager throws ClassCastException. For linear
	 * layouts spanCount stays 0, which computeSpanRemainder treats as even spacing.
	 */
	private void resolveLayout(RecyclerView.LayoutManager manager) {
		switch (layoutType) {
		case 0:
			if (((LinearLayoutManager) manager).getOrientation() == OrientationHelper.HORIZONTAL) {
				orientation = OrientationHelper.HORIZONTAL;
			} else {
				orientation = OrientationHelper.VERTICAL;
			}
			break;
		case 1:
			GridLayoutManager gridManager = (GridLayoutManager) manager;
			spanCount = gridManager.getSpanCount();
			if (gridManager.getOrientation() == OrientationHelper.HORIZONTAL) {
				orientation = OrientationHelper.HORIZONTAL;
			} else {
				orientation = OrientationHelper.VERTICAL;
			}
			break;
		case 2:
			StaggeredGridLayoutManager staggeredManager = (StaggeredGridLayoutManager) manager;
			spanCount = staggeredManager.getSpanCount();
			if (staggeredManager.getOrientation() == OrientationHelper.HORIZONTAL) {
				orientation = OrientationHelper.HORIZONTAL;
			} else {
				orientation = OrientationHelper.VERTICAL;
			}
			break;
		default:
			layoutType = 0;
			break;
		}
		computeSpanRemainder();
	}

	/**
	 * The divider that separates spans is the vertical one in vertical layouts and the horizontal
	 * one in horizontal layouts. Example: size 12 over 4 spans has remainder 0 and is even; size
	 * 10 over 4 spans gives 0.5 and is uneven.
	 */
	private void computeSpanRemainder() {
		float remainder;
		int sideDividerSize;
		if (orientation == OrientationHelper.VERTICAL) {
			sideDividerSize = verticalDividerSize;
		} else {
			sideDividerSize = horizontalDividerSize;
		}
		// spanCount <= 0 covers the linear case and avoids the division by zero below.
		if (spanCount <= 0 || sideDividerSize % spanCount == 0) {
			spanRemainder = 0;
			evenSpacing = true;
		} else {
			remainder = (float) sideDividerSize / spanCount;
			spanRemainder = remainder - (int) remainder;
			evenSpacing = false;
		}
	}

	/**
	 * 设置上下divider
	 * @param verticalDivider
	 */
	public void setVerticalDivider(Drawable verticalDivider) {
		this.verticalDivider = verticalDivider;
	}

	/**
	 * 设置左右divider
	 * @param horizontalDivider
	 */
	public void setHorizontalDivider(Drawable horizontalDivider) {
		this.horizontalDivider = horizontalDivider;
	}

	/**
	 * Both size setters rerun computeSpanRemainder because the remainder depends on the size; the
	 * Drawable setters do not need to.
	 */
	public void setVerticalDividerSize(int verticalDividerSize) {
		this.verticalDividerSize = verticalDividerSize;
		computeSpanRemainder();
	}

	public void setHorizontalDividerSize(int horizontalDividerSize) {
		this.horizontalDividerSize = horizontalDividerSize;
		computeSpanRemainder();
	}

	/**
	 * 设置两侧的间距
	 * @param sideMargin
	 */
	public void setSideMargin(int sideMargin) {
		this.sideMargin = sideMargin;
	}

	/**
	 * 是否显示header的divider
	 * @param includeHeader
	 */
	public void setIncludeHeader(boolean includeHeader) {
		this.includeHeader = includeHeader;
	}

	/**
	 * 是否显示footer的divider
	 * @param includeFooter
	 */
	public void setIncludeFooter(boolean includeFooter) {
		this.includeFooter = includeFooter;
	}

	/**
	 * 是否跳过最后一行的divider
	 * @param skipLastLine
	 */
	public void setSkipLastLine(boolean skipLastLine) {
		this.skipLastLine = skipLastLine;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		 // With no adapter there are no positions to classify, and with neither Drawable set there
		 // is nothing to paint.
		 if (parent.getAdapter() == null || (verticalDivider==null && horizontalDivider==null)) {
	            return;
	        }
		 drawDividers(c,parent);
	}

	/**
	 * Walks only the currently attached children, maps each to its adapter layout position, and
	 * paints strips just outside the child's margins into the space getItemOffsets reserved.
	 * Header and footer counts come only from a WrapRecyclerView; a plain RecyclerView treats
	 * every position as a data item.
	 */
	private void drawDividers(Canvas c, RecyclerView parent) {
		int itemCount;
		int headerCount=0;
		int footerCount=0;
		int childCount;
		if(parent instanceof WrapRecyclerView){
			WrapRecyclerView wrr = (WrapRecyclerView) parent;
			headerCount = wrr.getHeaderViewCount();
			footerCount = wrr.getFooterViewCount();
			itemCount = wrr.getAdapter().getItemCount()-headerCount-footerCount;
		}else{
			itemCount = parent.getAdapter().getItemCount();
		}
		// The content area inside the padding, used as the full-length extent of header, footer
		// and linear dividers.
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		int top = parent.getPaddingTop();
		int bottom = parent.getHeight() - parent.getPaddingBottom();
		childCount  = parent.getChildCount();
		// Set only in the grid branch once the child at the last data position is seen, and it
		// stays true for the children that follow in this pass.
		boolean isLastRow = false;
		for(int i=0;i<childCount;i++){
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			int childIndex = params.getViewLayoutPosition();
			// In linear layouts the first data item gets no leading divider unless headers are
			// included and exist, which matches the zero divWidth in getItemOffsets.
			if (isExcluded(childIndex, headerCount, footerCount, itemCount) || (layoutType == 0 && !(includeHeader && headerCount != 0) && childIndex - headerCount == 0)) {
				continue;
	        }
			int childLeft;
            int childTop;
            int childRight;
            int childBottom;
            int dividerLeft;
            int dividerTop;
            int dividerRight;
            int dividerBottom;
            // Adding the child's translation keeps each strip moving with its child during item
            // animations.
            int offsetX = (int) ViewCompat.getTranslationX(child);
            int offsetY = (int) ViewCompat.getTranslationY(child);
            // Included headers and footers get one full-length strip before them, matching the
            // single leading offset set in getItemOffsets.
            if (isInHeaderRange(headerCount, childIndex) || isInFooterRange(headerCount,footerCount,itemCount,childIndex)) {
                if (orientation == OrientationHelper.HORIZONTAL) {
                    childLeft = child.getLeft() - params.leftMargin - verticalDividerSize;
                    childRight = childLeft + verticalDividerSize;
                    verticalDivider.setBounds(childLeft + offsetX, top + offsetY, childRight + offsetX, bottom + offsetY);
                    verticalDivider.draw(c);
                } else {
                    childTop = child.getTop() - params.topMargin - horizontalDividerSize;
                    childBottom = childTop + horizontalDividerSize;
                    horizontalDivider.setBounds(left + offsetX, childTop + offsetY, right + offsetX, childBottom + offsetY);
                    horizontalDivider.draw(c);
                }

                continue;
			}
			switch(layoutType){
			case 0:
				if (orientation == OrientationHelper.VERTICAL) {
					// Data items after the first are inset by sideMargin at both ends, while the
					// first one spans the full padded width.
					if(sideMargin>0&&childIndex-headerCount>0){
						dividerLeft =left + sideMargin;
						dividerRight = right - sideMargin;
					}else{
						dividerLeft = left;
						dividerRight =right;
					}
                    childTop = child.getTop() - params.topMargin - horizontalDividerSize;
                    childBottom = childTop + horizontalDividerSize;
                    horizontalDivider.setBounds(dividerLeft + offsetX, childTop + offsetY, dividerRight + offsetX, childBottom + offsetY);
                    horizontalDivider.draw(c);
                } else {
                	if(sideMargin>0&&childIndex-headerCount>0){
						dividerTop =top + sideMargin;
						dividerBottom = bottom - sideMargin;
					}else{
						dividerTop = top;
						dividerBottom =bottom;
					}
                    childLeft = child.getLeft() - params.leftMargin - verticalDividerSize;
                    childRight = childLeft + verticalDividerSize;
                    verticalDivider.setBounds(childLeft + offsetX, dividerTop + offsetY, childRight + offsetX, dividerBottom + offsetY);
                    verticalDivider.draw(c);
                }
				break;
			case 1:
			case 2:
				boolean isInLastRow = isInLastRow(childIndex,itemCount,headerCount);
				boolean isLastInRow = isLastInRow(childIndex,headerCount,child);
				boolean isFirstRowOrColumn = isFirstRowOrColumn(childIndex,headerCount);
				// Only grid layouts set isLastRow, and only when the child at position headerCount
				// + itemCount - 1 is reached.
				if(layoutType == 1 && childIndex+1 == headerCount+itemCount){
					isLastRow = true;
				}
				if(orientation == OrientationHelper.HORIZONTAL){
					//画上下的线
					if(!skipLastLine || !isLastRow && !isLastInRow){
						childLeft = child.getLeft() - params.leftMargin;
						childTop = child.getBottom() + params.bottomMargin;
						dividerRight = child.getRight() + params.rightMargin;
						dividerBottom = childTop + horizontalDividerSize;
						// Outside the last row, a staggered strip is extended by
						// verticalDividerSize to cover the crossing with the next vertical strip.
						if(layoutType == 2 && !isInLastRow){
							dividerRight += verticalDividerSize;
						}
						horizontalDivider.setBounds(childLeft + offsetX, childTop + offsetY, dividerRight + offsetX, dividerBottom + offsetY);
						horizontalDivider.draw(c);
					}
					// The leading vertical strip is skipped for the first column unless headers
					// are included and present.
					if((includeHeader && headerCount != 0) || !isFirstRowOrColumn){
						// In the first column, only the first data item paints, using the parent's
						// own top and bottom; `break` leaves the switch, so other first-column
						// children paint nothing further.
						if(isFirstRowOrColumn){
							if(childIndex-headerCount == 0){
								dividerTop = parent.getTop();
								dividerBottom = parent.getBottom();
							}else{
								break;
							}
						}else if(layoutType == 1 && isInLastRow){
							if (isFirstInRow(childIndex, headerCount, child)) {
		                        dividerTop = parent.getTop() + sideMargin;
		                        dividerBottom = parent.getBottom() - sideMargin;
		                    } else {
		                        break;
		                    }
						}else{
							dividerTop = child.getTop()-params.topMargin;
							dividerBottom = child.getBottom()+params.bottomMargin;
							// Grid strips not in the last span grow by horizontalDividerSize to
							// fill the corner where the row and column gaps meet.
							if(layoutType == 1 && !isLastInRow){
								dividerBottom += horizontalDividerSize;
							}
						}
						childLeft = child.getLeft() - params.leftMargin - verticalDividerSize;
						childRight = childLeft + verticalDividerSize;
						verticalDivider.setBounds(childLeft + offsetX, dividerTop + offsetY, childRight + offsetX, dividerBottom + offsetY);
	                    verticalDivider.draw(c);
					}
				}else{//竖直方向，竖线
					// With skipLastLine, the right-hand strip is painted only for children not in
					// the last span, and in grids only before isLastRow is set.
					if(!skipLastLine || !isLastInRow && (layoutType == 1 && !isLastRow || layoutType == 2)){
						childLeft =  child.getRight()+params.rightMargin;
						childTop=  child.getTop() - params.topMargin;
						dividerRight =  childLeft+verticalDividerSize;
						dividerBottom =   child.getBottom() + params.bottomMargin;
						if(layoutType == 2 && !isInLastRow){
							dividerBottom += horizontalDividerSize;
						}
						verticalDivider.setBounds(childLeft + offsetX, childTop + offsetY, dividerRight + offsetX, dividerBottom + offsetY);
	                    verticalDivider.draw(c);
					}
					
					// Mirrors the horizontal-orientation case, with a strip above the child in
					// place of one to its left.
					if((includeHeader && headerCount != 0) || !isFirstRowOrColumn){
						if(isFirstRowOrColumn){
							if(childIndex-headerCount == 0){
								dividerLeft = parent.getLeft();
								dividerRight = parent.getRight();
							}else{
								break;
							}
						}else if(layoutType == 1 && isInLastRow){
							if (isFirstInRow(childIndex, headerCount, child)) {
								dividerLeft = parent.getLeft() + sideMargin;
		                        dividerRight = parent.getRight() - sideMargin;
		                    } else {
		                        break;
		                    }
						}else{
							dividerLeft = child.getLeft()-params.leftMargin;
							dividerRight = child.getRight() + params.rightMargin;
							if(layoutType == 1 && !isLastInRow){
								dividerRight += verticalDividerSize;
							}
						}
						// In the last row, a child that is not last in its row has its strip start
						// at x = 0.
						if(isInLastRow && !isLastInRow){
							dividerLeft =0;
						}
						childTop = child.getTop() - params.topMargin - horizontalDividerSize;
                        childBottom = childTop + horizontalDividerSize;
                        horizontalDivider.setBounds(dividerLeft + offsetX, childTop + offsetY, dividerRight + offsetX, childBottom + offsetY);
						horizontalDivider.draw(c);
					}
				}
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		 // When neither size is positive, outRect is left as passed.
		 if(horizontalDividerSize<=0&&verticalDividerSize<=0){
			 return;
		 }
		 RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
		 int childIndex = params.getViewLayoutPosition();
		 int headerCount = 0;
		 int footerCount = 0;
		 int itemCount =0;
		 if(parent instanceof WrapRecyclerView){
			 WrapRecyclerView wrr = (WrapRecyclerView) parent;
			 headerCount = wrr.getHeaderViewCount();
			 footerCount = wrr.getFooterViewCount();
			 itemCount = wrr.getAdapter().getItemCount()-headerCount-footerCount;
		 }else{
			 itemCount  = parent.getAdapter().getItemCount();
		 }
		 if(isExcluded(childIndex,headerCount,footerCount,itemCount)){
			 return;
		 }
		 
		 if(isInHeaderRange(headerCount,childIndex)){
			 if(orientation == OrientationHelper.HORIZONTAL){
				 outRect.set(verticalDividerSize, 0, 0, 0);
			 }else{
				 outRect.set(0, horizontalDividerSize, 0, 0);
			 }
			 return;
		 }
		 
		if (isInFooterRange(headerCount,footerCount,itemCount,childIndex)) {

            if (orientation == OrientationHelper.HORIZONTAL) {
                outRect.set(verticalDividerSize, 0, 0, 0);
            } else {
                outRect.set(0, horizontalDividerSize, 0, 0);
            }

            return;
        }

        switch (layoutType) {
            case 0:
                // Example: with 2 headers and includeHeader false, position 2 is data index 0 and
                // gets 0, while position 3 gets the full divider size.
                int divWidth= (includeHeader && headerCount != 0) || (childIndex - headerCount != 0) ? (orientation == OrientationHelper.VERTICAL ? horizontalDividerSize : verticalDividerSize):0;
                
                if (orientation == OrientationHelper.HORIZONTAL) {
                	 // sideMargin pads both cross-axis edges of every linear item; in horizontal
                	 // layouts the Rect's top and bottom are the cross axis.
                	 outRect.set(divWidth, sideMargin, 0, sideMargin);//分割条的宽度
                 } else {
                	 outRect.set(sideMargin, divWidth, sideMargin, 0);//分割条的宽度
                 }
 
                break;
            case 1:
            case 2:
                applyGridOffsets(outRect,childIndex,headerCount,view);
                break;
        }
	}

	/**
	 * Splits each cross-axis gap between the columns on either side of it. Without sideMargin,
	 * left = size/span·col and right = size/span·(span−col−1). Example: size 12 over 3 spans gives
	 * 0/8, 4/4 and 8/0, so adjacent columns always add up to 12 and every column loses 8.
	 */
	private void applyGridOffsets(Rect outRect, int childIndex, int headerCount, View view) {
		int columnPos ;
		if(layoutType == 1){
			// Grid columns come from the data index modulo spanCount; staggered columns come from
			// the span index the layout manager assigned.
			columnPos = (childIndex-headerCount)%spanCount;
		}else{
			columnPos = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
		}
		int dividerSize = orientation == OrientationHelper.HORIZONTAL ? horizontalDividerSize : verticalDividerSize;
		float leftRatio;
        float rightRatio;
		if (sideMargin > 0) {
            // Here (sideMargin * 2) / spanCount is integer division; for example, sideMargin 10
            // over 3 spans contributes 6 per column step.
            leftRatio = ((float) dividerSize / spanCount) * columnPos - ((sideMargin * 2) / spanCount) * columnPos + sideMargin;
            rightRatio = ((float) (dividerSize) / spanCount) * (spanCount - (columnPos + 1)) + ((sideMargin * 2) / spanCount) * (columnPos + 1) - sideMargin;
        } else {
            leftRatio = ((float) dividerSize / spanCount) * columnPos;
            rightRatio = ((float) dividerSize / spanCount) * (spanCount - (columnPos + 1));
        }
		int left , right;
		// When spacing is uneven, rounding shifts spanRemainder·(col+1) from left to right.
		// Example: size 10 over 4 spans gives left/right of 0/8, 2/6, 4/4 and 6/2, so each
		// adjacent pair still adds up to 10.
		if(!evenSpacing&&spanRemainder>0){
			left = Math.round(leftRatio - spanRemainder * (columnPos + 1));
	        right = Math.round(rightRatio + spanRemainder * (columnPos + 1));
		}else{
			left = (int) leftRatio;
			right = (int) rightRatio;
		}
		
		// The leading offset along the scroll axis is the divider size, except for the first row
		// or column when headers are not included or absent.
		int leftRemainder = (includeHeader && headerCount != 0) || !isFirstRowOrColumn(childIndex,headerCount) ? (orientation == OrientationHelper.HORIZONTAL ? verticalDividerSize : horizontalDividerSize):0;
		// The last column takes sideMargin as its trailing cross gap and the first column takes it
		// as its leading cross gap; the last-column check comes first, so a child that is both
		// gets the last-column Rect. In horizontal layouts the Rect's top and bottom hold the
		// cross-axis values.
		if(isLastInRow(childIndex,headerCount,view)){
			if (orientation == OrientationHelper.HORIZONTAL) {
                outRect.set(leftRemainder, left, 0, sideMargin);
            } else {
                outRect.set(left, leftRemainder, sideMargin, 0);
            }
		}else if (isFirstInRow(childIndex,headerCount,view)){
			if (orientation == OrientationHelper.HORIZONTAL) {
                outRect.set(leftRemainder, sideMargin, 0, right);
            } else {
                outRect.set(sideMargin, leftRemainder, right, 0);
            }
		}else{
			if (orientation == OrientationHelper.HORIZONTAL) {
                outRect.set(leftRemainder, left, 0, right);
            } else {
                outRect.set(left, leftRemainder, right, 0);
            }
		}
	}
	
	
	/**
	 * Header positions count as a range only while includeHeader is set and headers exist.
	 */
	private boolean isInHeaderRange(int headerCount,int index){
		 return includeHeader&&headerCount > 0 && index < headerCount;
	}

	private boolean isInFooterRange(int headerCount,int footerCount,int itemCount, int index) {
        return includeFooter&&footerCount > 0 && index >= itemCount + headerCount;
    }
	
	/**
	 * Excluded positions get no offset and no strip. These are position 0 when headers are
	 * included, every header when they are not, and footer positions when footers are not included
	 * or there are none.
	 */
	private boolean isExcluded(int childIndex,int headerCount,int footerCount, int itemCount) {
        return (includeHeader && headerCount > 0 && childIndex == 0) ||
                (!includeHeader && childIndex < headerCount) ||
                ((!includeFooter || footerCount == 0) && childIndex >= headerCount + itemCount);
    }
	/**
	 * Compares 1-based row numbers. Example: with 7 items over 3 spans there are 3 rows, and data
	 * index 6 gives ceil(7/3) = ceil(7/3) = 3, so it is in the last row. Staggered layouts also
	 * use the data index here, not the span index.
	 */
	private boolean isInLastRow(int childIndex,int itemCount,int headerCount){
        return layoutType != 0 && Math.ceil((float) itemCount / spanCount) == Math.ceil((float) (childIndex - headerCount + 1) / spanCount);
    }
	private boolean isFirstRowOrColumn(int childIndex,int headerCount){
        return childIndex - headerCount < spanCount;
    }

    /**
     * Grid example: with 3 spans and 1 header, position 3 gives (3+1−1) % 3 = 0, so it is last in
     * its row; with 1 span every item is last.
     */
    private boolean isLastInRow(int childIndex,int headerCount,View view) {
        if (layoutType == 1) {
            if ((childIndex+1 - headerCount ) % spanCount  == 0) {
                return true;
            }
        } else if (layoutType == 2) {
            if (((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex() == spanCount - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * With 1 span, x % 1 is always 0, so no grid item counts as first in its row.
     */
    private boolean isFirstInRow(int childIndex,int headerCount,View view) {
        if (layoutType == 1) {
            if ((childIndex+1 - headerCount ) % spanCount == 1) {
                return true;
            }
        } else if (layoutType == 2) {
            if (((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex() == 0) {
                return true;
            }
        }
        return false;
    }
    
}
