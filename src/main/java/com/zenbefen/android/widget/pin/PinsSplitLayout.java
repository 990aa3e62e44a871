/*
 * Vertical list of PinMappingItem rows whose count is set by setPinsCount, which removes all rows
 * and builds new ones indexed from 0. The pin-request listener is given to each new row and, when
 * replaced, to every existing row. Like its rows, the layout keeps its children's saved states in
 * a SparseArray inside its own saved state rather than in the container shared with other views.
 */
package com.zenbefen.android.widget.pin;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenbefen.android.DimenRes;

import java.util.ArrayList;

public class PinsSplitLayout extends LinearLayout {

    /**
     * Number of rows built by rebuildPinItems; a value of 0 or less yields none.
     */
    private int pinsCount;
    private OnPinRequestedListener pinRequestListener;

    /**
     * Mirrors the rows added as children, in index order; cleared and refilled together with the
     * views.
     */
    private ArrayList<PinMappingItem> pinItems = new ArrayList<>();

    public PinsSplitLayout(Context context) {
        this(context, null);
    }

    public PinsSplitLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinsSplitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setVerticalOrientation();
    }

    private void setVerticalOrientation() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * The first row gets the full vertical margin on top and the last row on the bottom; every
     * other edge gets half, so adjacent rows are separated by half plus half. With 16 px: 16 above
     * row 0, 8 + 8 between rows, 16 below the last; a single row gets 16 on both sides.
     */
    private void rebuildPinItems() {
        removeAllViews();
        pinItems.clear();

        int verticalMargin = getResources().getDimensionPixelSize(DimenRes.activity_vertical_margin);
        int verticalMarginHalf = verticalMargin / 2;

        for (int i = 0; i < pinsCount; i++) {
            PinMappingItem item = new PinMappingItem(getContext());
            item.setIndex(i);
            // The listener may still be null here; setOnPinRequestedListener later reaches every
            // row through pinItems.
            item.setOnPinRequestedListener(pinRequestListener);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = i == 0 ? verticalMargin : verticalMarginHalf;
            layoutParams.bottomMargin = i == (pinsCount - 1) ? verticalMargin : verticalMarginHalf;

            addView(item, layoutParams);

            pinItems.add(item);
        }
    }

    /**
     * Only this layout's own state goes into the shared container; child states are kept inside
     * PinsSplitState.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        this.dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        this.dispatchFreezeSelfOnly(container);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Sets pinsCount without rebuilding rows, so the saved child states are applied only to
        // rows that exist when this runs.
        PinsSplitState pinsState = (PinsSplitState) state;
        super.onRestoreInstanceState(pinsState.getSuperState());

        pinsCount = pinsState.pinsCount;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).restoreHierarchyState(pinsState.childStates);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        PinsSplitState splitState = new PinsSplitState(parcelable);
        splitState.pinsCount = pinsCount;

        splitState.childStates = new SparseArray();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).saveHierarchyState(splitState.childStates);
        }

        return splitState;
    }

    /**
     * Stored for rows built later and passed to every current row.
     */
    public void setOnPinRequestedListener(OnPinRequestedListener pinRequestListener) {
        this.pinRequestListener = pinRequestListener;
        for (PinMappingItem item : pinItems) {
            item.setOnPinRequestedListener(pinRequestListener);
        }
    }

    /**
     * Rebuilds even when the count is unchanged, which discards the current rows and their field
     * values.
     */
    public void setPinsCount(int pinsNumber) {
        this.pinsCount = pinsNumber;
        rebuildPinItems();
    }

    /**
     * Parcel layout is super state, pinsCount, child states; writeToParcel and the private
     * constructor must keep this order.
     */
    static class PinsSplitState extends BaseSavedState {
        public static final Parcelable.ClassLoaderCreator<PinsSplitState> CREATOR
                = new Parcelable.ClassLoaderCreator<PinsSplitState>() {

            @Override
            public PinsSplitState createFromParcel(Parcel in) {
                return createFromParcel(in, PinsSplitLayout.class.getClassLoader());
            }

            @Override
            public PinsSplitState createFromParcel(Parcel in, ClassLoader loader) {
                return new PinsSplitState(in, loader);
            }

            @Override
            public PinsSplitState[] newArray(int size) {
                return new PinsSplitState[size];
            }
        };
        int pinsCount;
        SparseArray childStates;

        PinsSplitState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(pinsCount);
            dest.writeSparseArray(childStates);
        }

        private PinsSplitState(Parcel in, ClassLoader loader) {
            super(in);
            pinsCount = in.readInt();
            childStates = in.readSparseArray(loader);
        }
    }
}
