/*
 * A vertical wheel picker built on RecyclerView. It accepts only its own LinearLayoutManager, a
 * WheelAdapter and PickerItemDecoration, and WheelSnapHelper snaps the row nearest the middle into
 * the centre. A scroll listener tracks which row sits at the centre, tells the adapter to
 * highlight it and clear the previous one, and reports its position to the
 * OnSelectionChangedListener. selection and selectedView are shared state: onScrolled, onLayout
 * and setSelection keep the highlighted view in step with the selected position as rows are laid
 * out and recycled. A touch down asks the parent not to intercept, so an enclosing scrolling
 * container leaves the drag to the wheel.
 */
package com.zenbefen.android.widget.wheel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.SnapHelper;

import com.zenbefen.android.DimenRes;

public final class WheelRecyclerView extends RecyclerView {

    /**
     * Set only through setAdapter and null until then; the listeners skip their work while it is
     * null.
     */
    private WheelAdapter adapter;

    private LinearLayoutManager layoutManager;
    private WheelSnapHelper snapHelper;

    private OnSelectionChangedListener selectionListener;
    /**
     * Adapter position of the selected row. It becomes NO_POSITION when the centre view has no
     * adapter position.
     */
    private int selection = 0;
    /**
     * The view currently drawn in the selected colour, or null. It is cleared on detach and found
     * again by onLayout or onScrolled.
     */
    private View selectedView = null;

    public WheelRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public WheelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Order matters: layoutManager is assigned before setLayoutManager, whose override rejects any
     * other instance. The decoration must be a PickerItemDecoration, or the addItemDecoration
     * override throws.
     */
    private void init(Context context) {
        layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false /* reverse layout */);
        setLayoutManager(layoutManager);

        PickerItemDecoration pickerItemDecoration = new PickerItemDecoration(context.getResources());
        addItemDecoration(pickerItemDecoration);

        setHasFixedSize(true);

        // disable change animations
        RecyclerView.ItemAnimator itemAnimator = getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        snapHelper = new WheelSnapHelper();
        // Attaching also gives the helper this view, which it uses to look up adapter positions
        // and the item count.
        snapHelper.attachToRecyclerView(this);

        // A recycled row gets the normal text colour back, so a view reused for another position
        // does not keep the highlight.
        this.setRecyclerListener(new RecyclerListener() {
            @Override
            public void onViewRecycled(ViewHolder holder) {
                if (adapter != null) {
                    adapter.resetColor(holder.itemView);
                }
            }
        });

        this.addOnScrollListener(new OnScrollListener() {
            // Set by every scroll step that moves the list, so a single final update with
            // userScrolled true runs once scrolling comes to rest.
            boolean pendingUpdate = false;

            // Finds the view nearest the centre through the snap helper. If it is not
            // selectedView, the old view loses its highlight and the new one gets it. The listener
            // is called whenever a centre view is found, even if the selection did not change, so
            // one scroll can notify it many times.
            private void updateSelection(RecyclerView recyclerView, boolean userScrolled) {
                View centerView = snapHelper.findSnapView(layoutManager);

                if (centerView == null) {
                    return;
                }

                if (adapter == null) {
                    return;
                }

                if (selectedView != centerView) {
                    if (selectedView != null) {
                        adapter.setItemSelected(selectedView, selection, false);
                    }

                    // A centre view without an adapter position, for example one that is being
                    // removed, leaves selection at NO_POSITION with nothing highlighted.
                    selection = recyclerView.getChildAdapterPosition(centerView);
                    if (selection != RecyclerView.NO_POSITION) {
                        adapter.setItemSelected(centerView, selection, true);
                        selectedView = centerView;
                    } else {
                        selectedView = null;
                    }
                }

                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(selection, userScrolled);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only a stop that follows movement reports again, this time with userScrolled
                // true; a stop without movement reports nothing.
                if (newState == SCROLL_STATE_IDLE) {
                    if (pendingUpdate) {
                        pendingUpdate = false;
                        updateSelection(recyclerView, true);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // RecyclerView reports onScrolled with dx and dy of 0 when the visible range
                // changes after a layout. Here the row at the selected position is highlighted
                // again, and the selection is not recomputed.
                if (dy == 0) {
                    // restore highlight of the selected item
                    if (adapter != null && selection != RecyclerView.NO_POSITION) {
                        for (int i = 0; i < recyclerView.getChildCount(); i++) {
                            View child = recyclerView.getChildAt(i);
                            int childPosition = recyclerView.getChildAdapterPosition(child);
                            if (selection == childPosition) {
                                adapter.setItemSelected(child, selection, true);
                                selectedView = child;
                                break;
                            }
                        }
                    }
                } else {
                    // Each step of movement recomputes the centre row and reports it with
                    // userScrolled false, then marks an update as pending for when scrolling goes
                    // idle.
                    updateSelection(recyclerView, false);
                    pendingUpdate = true;
                }
            }
        });
    }

    @Override
    public void addItemDecoration(ItemDecoration decor) {
        // Any decoration other than PickerItemDecoration throws, so only the picker's edge padding
        // is applied.
        if (!(decor instanceof PickerItemDecoration)) {
            throw new RuntimeException("Unsupported decoration");
        }

        super.addItemDecoration(decor);
    }

    @Override
    public void addItemDecoration(ItemDecoration decor, int index) {
        if (!(decor instanceof PickerItemDecoration)) {
            throw new RuntimeException("Unsupported decoration");
        }

        super.addItemDecoration(decor, index);
    }

    public int getSelection() {
        return selection;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping selectedView on detach releases the reference to a row view that may be reused;
        // the selected position itself is kept.
        super.onDetachedFromWindow();

        selectedView = null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // After each layout, the attached child at the selected position gets the highlight and
        // becomes selectedView. If that row is not attached, nothing changes and selectedView
        // keeps its old value.
        super.onLayout(changed, l, t, r, b);

        if (adapter == null || selection == RecyclerView.NO_POSITION) {
            return;
        }

        // called on visible area changes
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childPosition = getChildAdapterPosition(child);
            if (selection == childPosition) {
                adapter.setItemSelected(child, selection, true);
                selectedView = child;
                break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down asks the parent not to intercept the touch stream, and up or cancel allows it
        // again, so an enclosing scroll container does not take the gesture mid-drag.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // disable scrolling
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // enable scrolling
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Any other adapter throws. The typed field gives the listeners access to setItemSelected
        // and resetColor.
        if (!(adapter instanceof WheelAdapter)) {
            throw new RuntimeException("Unsupported adapter");
        }

        this.adapter = (WheelAdapter) adapter;

        super.setAdapter(adapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // Only the manager created in init is accepted; any other argument, null included, throws.
        if (layout != layoutManager) {
            throw new RuntimeException("Unsupported layout");
        }

        super.setLayoutManager(layout);
    }

    public void setOnSelectionChanged(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    public void setSelection(int newSelection) {
        // The old view loses its highlight only when the old selection is still below the item
        // count, for example after the list has shrunk.
        if (selectedView != null && selection < adapter.getItemCount()) {
            adapter.setItemSelected(selectedView, selection, false);
        }

        this.selection = newSelection;

        Resources resources = getResources();
        int height = resources.getDimensionPixelOffset(DimenRes.picker_height);
        int itemHeight = resources.getDimensionPixelOffset(DimenRes.picker_item_height);

        // trying to center selected item
        int offset = height / 2 - itemHeight / 2;
        layoutManager.scrollToPositionWithOffset(newSelection, offset);
    }

    /**
     * SnapHelper that snaps to the child whose centre is nearest the centre of the list. On a
     * fling it moves by a number of items: the projected fling distance divided by the average row
     * size. It keeps the RecyclerView from attachToRecyclerView to read adapter positions.
     */
    private static class WheelSnapHelper extends SnapHelper {

        private OrientationHelper verticalHelper;
        private OrientationHelper horizontalHelper;

        private RecyclerView recyclerView;

        /**
         * Divides the span from the lowest-position child to the highest-position child by the
         * number of positions between them. Example: positions 3 to 7 covering 0 to 250 px give
         * 250 / 5 = 50 px. It returns 1 when there are no children, no positioned children or a
         * zero span, so callers never divide by zero.
         */
        private float getAverageChildSize(LayoutManager layoutManager, OrientationHelper helper) {
            int childCount = layoutManager.getChildCount();
            if (childCount == 0) {
                return 1.0f;
            }

            int first = Integer.MAX_VALUE;
            int last = Integer.MIN_VALUE;
            View firstView = null;
            View lastView = null;

            for (int i = 0; i < childCount; i++) {
                final View child = layoutManager.getChildAt(i);
                int position = layoutManager.getPosition(child);
                if (position == RecyclerView.NO_POSITION) {
                    continue;
                }
                if (position < first) {
                    first = position;
                    firstView = child;
                }
                if (position > last) {
                    last = position;
                    lastView = child;
                }
            }

            if (firstView == null || lastView == null) {
                return 1.0f;
            }

            int start = Math.min(helper.getDecoratedStart(firstView), helper.getDecoratedStart(lastView));
            int end = Math.max(helper.getDecoratedEnd(firstView), helper.getDecoratedEnd(lastView));

            int totalSpace = end - start;
            if (totalSpace == 0) {
                return 1.0f;
            }
            return (totalSpace * 1.0f) / (last - first + 1);
        }

        /**
         * Signed distance from the container centre to the child's centre, positive when the child
         * lies past the centre. For the first and last adapter positions the centre comes from
         * getTop and the measured height, which leave out the padding PickerItemDecoration adds to
         * those rows; other rows use decorated bounds. Example: with a centre of 100, a middle row
         * spanning 120 to 160 gives 140 - 100 = 40.
         */
        private int distanceToCenter(LayoutManager layoutManager, View targetView, OrientationHelper helper) {
            int childCenter;
            int position = recyclerView.getChildAdapterPosition(targetView);
            if (position == 0) {
                childCenter = targetView.getTop();
                childCenter += targetView.getMeasuredHeight() / 2;
            } else if (position == recyclerView.getAdapter().getItemCount() - 1) {
                childCenter = targetView.getTop();
                childCenter += targetView.getMeasuredHeight() / 2;
            } else {
                int childStart = helper.getDecoratedStart(targetView);
                int childSize = helper.getDecoratedMeasurement(targetView);
                childCenter = childStart + childSize / 2;
            }

            int containerCenter;
            // With clipToPadding the centre is measured inside the padded area; otherwise it is
            // half the end coordinate.
            if (layoutManager.getClipToPadding()) {
                containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
            } else {
                containerCenter = helper.getEnd() / 2;
            }
            return childCenter - containerCenter;
        }

        /**
         * calculateScrollDistance projects the fling in pixels on both axes, and the larger
         * magnitude is divided by the average child size and rounded into a signed count of items.
         * Example: a projected 520 px with 50 px rows gives round(10.4) = 10 items.
         */
        private int getScrollDistance(LayoutManager layoutManager, OrientationHelper helper,
                                      int velocityX, int velocityY) {
            final int[] distances = calculateScrollDistance(velocityX, velocityY);
            float averageChildSize = getAverageChildSize(layoutManager, helper);
            if (averageChildSize <= 0) {
                return 0;
            }
            // Calculate how many items we need to move with this velocity
            int distance =
                    Math.round((Math.abs(distances[0]) > Math.abs(distances[1])
                            ? distances[0] : distances[1]) / averageChildSize);
            return distance;
        }

        /**
         * Uses the same centre rule as distanceToCenter and returns the attached child whose
         * centre is nearest. On a tie the earlier child in layout order wins, because only a
         * strictly smaller distance replaces the current choice. It returns null when there are no
         * children.
         */
        private View findCenterView(LayoutManager layoutManager, OrientationHelper helper) {
            int childCount = layoutManager.getChildCount();
            if (childCount == 0) {
                return null;
            }

            View closestChild = null;
            int center;

            if (layoutManager.getClipToPadding()) {
                center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
            } else {
                center = helper.getEnd() / 2;
            }
            int absClosest = Integer.MAX_VALUE;

            for (int i = 0; i < childCount; i++) {
                final View child = layoutManager.getChildAt(i);

                int childCenter;
                int position = recyclerView.getChildAdapterPosition(child);
                if (position == 0) {
                    childCenter = child.getTop();
                    childCenter += child.getMeasuredHeight() / 2;
                } else if (position == recyclerView.getAdapter().getItemCount() - 1) {
                    childCenter = child.getTop();
                    childCenter += child.getMeasuredHeight() / 2;
                } else {
                    int childStart = helper.getDecoratedStart(child);
                    int childSize = helper.getDecoratedMeasurement(child);
                    childCenter = childStart + childSize / 2;
                }
                int absDistance = Math.abs((childCenter - center));

                /** Find the child closest to the center */
                if (absDistance < absClosest) {
                    absClosest = absDistance;
                    closestChild = child;
                }
            }
            return closestChild;
        }

        /**
         * Each helper is created from the first layout manager passed in and then reused.
         */
        private OrientationHelper getHorizontalHelper(LayoutManager layoutManager) {
            if (horizontalHelper == null) {
                horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
            }
            return horizontalHelper;
        }

        private OrientationHelper getVerticalHelper(LayoutManager layoutManager) {
            if (verticalHelper == null) {
                verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
            }
            return verticalHelper;
        }

        @Override
        public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
            // The field is set before super attaches, because attaching may snap at once, and that
            // reaches findCenterView and distanceToCenter, which read it.
            this.recyclerView = recyclerView;
            super.attachToRecyclerView(recyclerView);
        }

        @Override
        public int[] calculateDistanceToFinalSnap(LayoutManager layoutManager, View targetView) {
            // Only a scrollable axis gets a distance; for this vertical wheel out[0] stays 0.
            int[] out = new int[2];
            if (layoutManager.canScrollHorizontally()) {
                out[0] = distanceToCenter(layoutManager, targetView,
                        getHorizontalHelper(layoutManager));
            } else {
                out[0] = 0;
            }

            if (layoutManager.canScrollVertically()) {
                out[1] = distanceToCenter(layoutManager, targetView,
                        getVerticalHelper(layoutManager));
            } else {
                out[1] = 0;
            }
            return out;
        }

        @Override
        public View findSnapView(LayoutManager layoutManager) {
            // Vertical is checked first, so a manager that scrolls both ways uses the vertical
            // helper.
            if (layoutManager.canScrollVertically()) {
                return findCenterView(layoutManager, getVerticalHelper(layoutManager));
            } else if (layoutManager.canScrollHorizontally()) {
                return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
            }
            return null;
        }

        @Override
        public int findTargetSnapPosition(LayoutManager layoutManager, int velocityX, int velocityY) {
            if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
                return RecyclerView.NO_POSITION;
            }

            final int itemCount = layoutManager.getItemCount();
            if (itemCount == 0) {
                return RecyclerView.NO_POSITION;
            }

            final View currentView = findSnapView(layoutManager);
            if (currentView == null) {
                return RecyclerView.NO_POSITION;
            }

            final int currentPosition = layoutManager.getPosition(currentView);
            if (currentPosition == RecyclerView.NO_POSITION) {
                return RecyclerView.NO_POSITION;
            }

            // The layout manager's vector toward the last item shows whether positions grow in the
            // fling's direction. For example, with a reversed layout the sign of the item count is
            // flipped.
            final RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider =
                    (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
            // The jump sign comes from the velocity which may not match the order of children in
            // the LayoutManager. To overcome this, we ask for a vector from the LayoutManager to
            // get the direction.
            final PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
            if (vectorForEnd == null) {
                // cannot get a vector for the given position.
                return RecyclerView.NO_POSITION;
            }

            // From here velocityX and velocityY hold signed item counts, not velocities.
            if (layoutManager.canScrollHorizontally()) {
                velocityX = getScrollDistance(layoutManager, getHorizontalHelper(layoutManager), velocityX, 0);
                if (vectorForEnd.x < 0) {
                    velocityX = -velocityX;
                }
            } else {
                velocityX = 0;
            }

            if (layoutManager.canScrollVertically()) {
                velocityY = getScrollDistance(layoutManager, getVerticalHelper(layoutManager), 0, velocityY);
                if (vectorForEnd.y < 0) {
                    velocityY = -velocityY;
                }
            } else {
                velocityY = 0;
            }

            // A vertical manager uses the vertical item count.
            velocityX = layoutManager.canScrollVertically() ? velocityY : velocityX;
            // When there is nothing to move, NO_POSITION gives the fling no target, and the
            // SnapHelper snaps to the centre row once scrolling settles.
            if (velocityX == 0) {
                return RecyclerView.NO_POSITION;
            }

            // Clamped to the list: from position 5, a move of -8 gives -3, which becomes 0; with
            // 10 items a move of +8 gives 13, which becomes 9.
            int targetPos = currentPosition + velocityX;
            if (targetPos < 0) {
                targetPos = 0;
            }
            if (targetPos >= itemCount) {
                targetPos = itemCount - 1;
            }
            return targetPos;
        }
    }

    /**
     * Adds half the gap between the picker height and the row height above the first row and below
     * the last, so those rows can scroll to the centre. Example: a 200 px picker with 40 px rows
     * gives a padding of 160, so 80 px sit above the first row and its middle lands at 100.
     */
    private static final class PickerItemDecoration extends ItemDecoration {

        private final int padding;

        PickerItemDecoration(Resources resources) {
            this.padding = resources.getDimensionPixelOffset(DimenRes.picker_height)
                    - resources.getDimensionPixelSize(DimenRes.picker_item_height);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);

            // Middle rows get no offset. A list with one item gets only the top padding, because
            // position 0 is checked first.
            if (position == 0) {
                outRect.top = padding / 2;
            } else if (position == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = padding / 2;
            }
        }
    }

    /**
     * selection may be NO_POSITION; userScrolled is false for updates during movement and true for
     * the one sent when scrolling stops.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selection, boolean userScrolled);
    }
}
