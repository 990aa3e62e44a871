/*
 * Row view that pairs a pin button with min and max NumberEditText fields and a mapping toggle
 * icon, inflated from a layout into this LinearLayout. Clicking the button reports the row index
 * to an OnPinRequestedListener, and clicking the icon flips mappingOn. setPin passes the pin to
 * both fields so they can switch between physical and virtual mode. The row saves and restores its
 * own state, keeping its children's states in a SparseArray inside that state rather than in the
 * container shared with other views.
 */
package com.zenbefen.android.widget.pin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Pin;

public class PinMappingItem extends LinearLayout {

    /**
     * Last pin given to setPin; only stored and returned here.
     */
    private Pin pin;
    /**
     * Row position set by setIndex, forwarded to the pin button and reported on button clicks.
     */
    private int index;
    private boolean mappingOn;

    private NumberEditText minField;
    private NumberEditText maxField;
    private IndexedPinButton pinButton;
    private ImageView mappingIcon;
    private OnPinRequestedListener pinRequestListener;

    public PinMappingItem(Context context) {
        this(context, null, 0);
    }

    public PinMappingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * Keeps the icon's selected state in step with the flag.
     */
    private void toggleMappingOn() {
        mappingOn = !mappingOn;
        mappingIcon.setSelected(mappingOn);
    }

    protected void initViews() {
        // Inflating with this view as parent makes the layout's views direct children of this row;
        // the weight sum of 4 spreads their layout weights.
        View.inflate(getContext(), LayoutIds.pin_mapping_indexed_button, this);
        this.pinButton = findViewById(ViewIds.item_pin);
        this.minField = findViewById(ViewIds.item_min);
        this.maxField = findViewById(ViewIds.item_max);
        this.mappingIcon = findViewById(ViewIds.item_mapping);

        setWeightSum(4);

        // Clipping is turned off so children may draw outside their own bounds and this row's
        // padding.
        setClipChildren(false);
        setClipToPadding(false);

        mappingIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMappingOn();
            }
        });

        pinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pinRequestListener != null) {
                    pinRequestListener.onPinRequested(index);
                }
            }
        });
    }

    /**
     * Only this view's own state goes into the shared container; the children's states travel
     * inside PinMappingItemState, so rows built from the same layout, with the same child ids, do
     * not overwrite each other.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        this.dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        this.dispatchFreezeSelfOnly(container);
    }

    public int getIndex() {
        return index;
    }

    public Pin getPin() {
        return pin;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state must be the PinMappingItemState made by onSaveInstanceState. Field texts are
        // set directly, and then each child restores from the saved child states.
        PinMappingItemState itemState = (PinMappingItemState) state;
        super.onRestoreInstanceState(itemState.getSuperState());

        index = itemState.index;
        minField.setText(itemState.minText);
        maxField.setText(itemState.maxText);
        mappingOn = itemState.mappingOn;
        mappingIcon.setSelected(mappingOn);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).restoreHierarchyState(itemState.childStates);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        PinMappingItemState itemState = new PinMappingItemState(parcelable);

        itemState.index = index;
        itemState.minText = minField.getText().toString();
        itemState.maxText = maxField.getText().toString();
        itemState.mappingOn = mappingOn;

        // A fresh SparseArray owned by this state collects each child's hierarchy state.
        itemState.childStates = new SparseArray();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).saveHierarchyState(itemState.childStates);
        }

        return itemState;
    }

    public void setColor(int color) {
        // SRC_ATOP tints the icon's visible pixels with the given color.
        mappingIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        pinButton.setColor(color);
    }

    public void setIndex(int index) {
        this.index = index;
        pinButton.setIndex(index);
    }

    public void setIndexName(String indexName) {
        pinButton.setIndexName(indexName);
    }

    public void setMappingOn(boolean mappingOn) {
        this.mappingOn = mappingOn;
        mappingIcon.setSelected(mappingOn);
    }

    /**
     * Goes through NumberEditText.setValue, so the field records the value as its last one and
     * does not notify its listener.
     */
    public void setMax(float maxValue) {
        maxField.setValue(maxValue);
    }

    public void setMin(float minValue) {
        minField.setValue(minValue);
    }

    public void setOnPinRequestedListener(OnPinRequestedListener pinRequestListener) {
        this.pinRequestListener = pinRequestListener;
    }

    /**
     * Each field ignores the pin while its virtual mode is locked.
     */
    public void setPin(Pin pin) {
        this.pin = pin;
        minField.updateFromPin(pin);
        maxField.updateFromPin(pin);

        pinButton.setPin(pin);
    }

    /**
     * Parcel layout is super state, index, min text, max text, mappingOn as one byte, child
     * states; writeToParcel and the private constructor must keep this order.
     */
    static class PinMappingItemState extends BaseSavedState {
        public static final Parcelable.ClassLoaderCreator<PinMappingItemState> CREATOR
                = new Parcelable.ClassLoaderCreator<PinMappingItemState>() {

            @Override
            public PinMappingItemState createFromParcel(Parcel in) {
                // Without a supplied loader this class's own loader is used, which readSparseArray
                // needs to recreate the child states.
                return createFromParcel(in, PinMappingItem.class.getClassLoader());
            }

            @Override
            public PinMappingItemState createFromParcel(Parcel in, ClassLoader loader) {
                return new PinMappingItemState(in, loader);
            }

            @Override
            public PinMappingItemState[] newArray(int size) {
                return new PinMappingItemState[size];
            }
        };
        int index;
        String minText;
        String maxText;
        boolean mappingOn;
        SparseArray childStates;

        PinMappingItemState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(index);
            dest.writeString(minText);
            dest.writeString(maxText);
            dest.writeByte(mappingOn ? (byte) 1 : 0);
            dest.writeSparseArray(childStates);
        }

        private PinMappingItemState(Parcel in, ClassLoader loader) {
            super(in);
            index = in.readInt();
            minText = in.readString();
            maxText = in.readString();
            mappingOn = in.readByte() == 1;
            childStates = in.readSparseArray(loader);
        }
    }
}
