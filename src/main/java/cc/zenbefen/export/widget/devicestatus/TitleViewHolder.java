/*
 * Wraps a row whose root view is a TitleBlock, so the cast in the constructor throws otherwise,
 * and passes the theme on to that block.
 */
package cc.zenbefen.export.widget.devicestatus;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.block.TitleBlock;

class TitleViewHolder extends RecyclerView.ViewHolder {

    private final TitleBlock titleBlock;

    TitleViewHolder(View itemView) {
        super(itemView);
        titleBlock = (TitleBlock) itemView;
    }

    void applyTheme(AppTheme theme) {
        titleBlock.onThemeChanged(theme);
    }
}
