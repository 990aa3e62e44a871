/*
 * Backs an editable list of recipient strings, one text field per row, and lets rows be swiped
 * away. All edits go into the single list that the adapter owns. The adapter passes this list to
 * every view holder, and each holder writes its field's text straight back into it. Callers fill
 * the list with setRecipients or addRecipient and read a copy with getRecipients. Swipe removal
 * goes through onSwipeAction, which also reports the removed position to the listener.
 */
package com.zenbefen.android.widget.reports.recipients;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.touch.SwipeAllowed;
import com.zenbefen.android.widget.touch.SwipeController;
import com.zenbefen.android.widget.themed.ThemedEditText;

import java.util.ArrayList;
import java.util.Collections;

public class RecipientsAdapter extends RecyclerView.Adapter<RecipientsAdapter.RecipientViewHolder> implements SwipeController {

    /**
     * The view holders write into this same list as the user types, so it always holds the current
     * field texts.
     */
    private final ArrayList<String> recipients = new ArrayList<>();
    private final OnRecipientRemovedListener removeListener;
    /**
     * Starts at 1. It sets the row count that setRecipients pads up to and the count that swiping
     * may not go below.
     */
    private int minCount = 1;
    /**
     * While this is null, bind leaves each field's theme as it is.
     */
    private String themeId;

    public RecipientsAdapter(OnRecipientRemovedListener itemRemovedListener) {
        this.removeListener = itemRemovedListener;
    }

    public void addRecipient(String recipient) {
        recipients.add(recipient);
        notifyItemInserted(recipients.size() - 1);
    }

    public void setRecipients(String... users) {
        recipients.clear();
        if (users != null && users.length != 0) {
            Collections.addAll(recipients, users);
        }

        // pad with empty entries up to the minimal count
        if (recipients.size() < minCount) {
            // For example, with minCount 1 and no users given, one empty string is added, so one
            // blank field is shown.
            int need = minCount - recipients.size();
            while (need > 0) {
                recipients.add("");
                need -= 1;
            }
        }
        // The old rows, the given ones and the padding all change at once.
        notifyDataSetChanged();
    }

    /**
     * Returns a copy, so callers cannot change the list that the holders write into.
     */
    public ArrayList<String> getRecipients() {
        return new ArrayList<>(recipients);
    }

    @Override
    public void onBindViewHolder(RecipientViewHolder holder, int position) {
        holder.bind(recipients.get(position), position, themeId);
    }

    @Override
    public RecipientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every holder gets a reference to the adapter's own list, not a copy, so text edits
        // update the adapter's data.
        return new RecipientViewHolder(inflater.inflate(LayoutIds.reports_recipient_item, parent, false), recipients);
    }

    @Override
    public void onSwipeAction(int position) {
        // Holders cache their position for the text watcher. After the removal, every later row is
        // rebound so its cached index matches the list again. For example, removing position 1 of
        // 4 leaves 3 items, and positions 1 and 2 are rebound.
        notifyItemRemoved(position);

        recipients.remove(position);

        int items = recipients.size() - position;
        if (items > 0) {
            notifyItemRangeChanged(position, items);
        }

        if (removeListener != null) {
            removeListener.onItemRemoved(position);
        }
    }

    @Override
    public boolean isSwipeEnabled() {
        // Rows can be swiped only while there are more than minCount of them, so the padded
        // minimum stays on screen.
        return recipients.size() > minCount;
    }

    @Override
    public int getItemCount() {
        return recipients.size();
    }

    static final class RecipientViewHolder extends RecyclerView.ViewHolder implements SwipeAllowed {

        private ArrayList<String> recipients;
        private int position;
        private ThemedEditText editText;

        private String themeName;

        /**
         * Replaces the list entry at the holder's last bound position with the field's full text
         * after each change.
         */
        private final TextWatcher textWatcher = new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable e) {
                recipients.remove(position);
                recipients.add(position, e.toString());
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }
        };

        RecipientViewHolder(View itemView, ArrayList<String> recipients) {
            super(itemView);

            this.editText = itemView.findViewById(ViewIds.edit);
            this.recipients = recipients;
        }

        public void bind(String recipient, int position, String themeId) {

            // The theme is looked up and applied only when the given id differs from the name
            // stored after the last apply, which avoids restyling on every rebind.
            if (themeId != null && (themeName == null || !TextUtils.equals(themeId, themeName))) {
                AppTheme theme = ThemesManager.getInstance().findTheme(themeId);
                editText.onThemeChanged(theme);
                themeName = theme.getName();
            }

            this.position = position;
            // The watcher is detached while setText runs, so filling the field for a bind does not
            // run afterTextChanged and write into the list.
            editText.removeTextChangedListener(textWatcher);
            editText.setText(recipient);
            editText.addTextChangedListener(textWatcher);
        }

    }


    public interface OnRecipientRemovedListener {

        void onItemRemoved(int position);

    }

}
