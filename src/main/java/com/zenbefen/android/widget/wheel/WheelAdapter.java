/*
 * Adapter for the wheel picker: it holds a list of items, turns each into text through the
 * supplied ItemFormatter, and colours rows to mark the selected one. The constructor calls
 * applyTheme once, which reads the text style and colours from the picker settings of the current
 * app theme, and every new row reuses them. onCreateViewHolder inflates and styles a row, and
 * onBindViewHolder sets its text. The wheel view calls setItemSelected and resetColor to switch a
 * row between the primary colour and the normal text colour.
 */
package com.zenbefen.android.widget.wheel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.Picker;
import com.zenbefen.android.widget.themed.ThemedTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WheelAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ItemFormatter<T> formatter;
    private final ArrayList<T> items = new ArrayList<>();
    /**
     * A copy of the picker's pin type text style, applied to every newly created row.
     */
    private TextStyle textStyle;
    private int primaryColor;
    /**
     * Colour for rows that are not selected, parsed from the style's colour and alpha;
     * primaryColor marks the selected row.
     */
    private int textColor;

    public WheelAdapter(ItemFormatter<T> formatter) {
        this.formatter = formatter;
        applyTheme(ThemesManager.getInstance().getCurrentAppTheme());
    }

    public void addItem(T item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void resetColor(View view) {
        getTextView(view).setTextColor(textColor);
    }

    public void replaceItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void replaceItems(T... items) {
        this.items.clear();
        this.items.addAll(Arrays.asList(items));
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing when the index is out of range, e.g. getItem(-1) or
     * getItem(size).
     */
    public T getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    protected ItemFormatter<T> getFormatter() {
        return formatter;
    }

    protected int getItemLayoutId() {
        return LayoutIds.wheel_item;
    }

    protected TextView getTextView(View view) {
        return (TextView) view;
    }

    public int indexOfItem(T item) {
        return items.indexOf(item);
    }

    /**
     * Maps a missing item, for which indexOf gives -1, to position 0.
     */
    public int indexOfItemOrZero(T item) {
        return Math.max(items.indexOf(item), 0);
    }

    protected void applyTheme(AppTheme theme) {
        Picker picker = theme.widgetSettings.picker;
        textStyle = new TextStyle(theme.getTextStyle(picker.getPinTypeTextStyle()));
        primaryColor = theme.getPrimaryColor();
        textColor = theme.parseColor(textStyle.getColor(), textStyle.getAlpha());
    }

    /**
     * Inserting at position shifts the old item to position + 1, and removing it there replaces it
     * in place. position must be less than the current size, or the remove throws.
     */
    public void replaceItem(T item, int position) {
        items.add(position, item);
        items.remove(position + 1);
        notifyItemChanged(position);
    }

    public void setItemSelected(View view, int position, boolean selected) {
        getTextView(view).setTextColor(selected ? primaryColor : textColor);
    }

    protected void bindText(View itemView, TextView textView, T item) {
        textView.setText(formatter.format(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left unbound.
        if (!(holder instanceof WheelViewHolder)) {
            return;
        }

        View itemView = holder.itemView;
        WheelViewHolder wheelViewHolder = (WheelViewHolder) holder;

        bindText(itemView, wheelViewHolder.textView, items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(getItemLayoutId(), parent, false);

        WheelViewHolder holder = new WheelViewHolder(itemView);
        holder.textView = getTextView(itemView);

        ThemesManager themesManager = ThemesManager.getInstance();
        ThemedTextView.applyStyle(holder.textView,
                themesManager.getCurrentAppTheme(), textStyle);
        return holder;
    }

    public interface ItemFormatter<T> {
        String format(T item);
    }
}
