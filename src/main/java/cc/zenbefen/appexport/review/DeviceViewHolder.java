/*
 * Shows one device row of the review list: a title, an icon, an action button and a nested
 * vertical list of the template's meta fields. The constructor finds the views and builds the
 * nested list once. bind then fills them for one template, and applyTheme styles them from the
 * current app theme. The click listener comes from the owning adapter, and it finds the tapped row
 * through the position that bind stores as the action view's tag.
 */
package cc.zenbefen.appexport.review;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cc.zenbefen.appexport.ProvisioningPrefs.MetaTemplate;
import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.themes.styles.ShadowStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.dashboard.views.table.TableSpacingDecoration;
import com.zenbefen.android.widget.themed.Separator;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Provides device UI for {@link RecyclerView}.
 */
class DeviceViewHolder extends RecyclerView.ViewHolder {

    /**
     * Package-visible so that ReviewAdapter can cancel a pending Picasso load on it when this row
     * is recycled.
     */
    ImageView imageView;

    private ThemedTextView titleView;

    private Separator separator;

    private ThemedTextView actionView;

    /**
     * Created once here and reused for every template bound to this holder; bind only swaps its
     * field array.
     */
    private MetaFieldAdapter metaFieldAdapter;

    DeviceViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        this.imageView = itemView.findViewById(R.id.image);
        this.titleView = itemView.findViewById(R.id.title);
        this.separator = itemView.findViewById(R.id.separator);

        this.actionView = itemView.findViewById(R.id.action);
        // One listener is shared by all device rows, so the tag set in bind is the only thing that
        // tells the rows apart.
        this.actionView.setOnClickListener(listener);

        RecyclerView recyclerView = itemView.findViewById(R.id.metafields);
        this.metaFieldAdapter = new MetaFieldAdapter();

        // Fixed size is off because the inner list's height follows the field count of whichever
        // template is bound.
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        // Nested scrolling is off so the inner list does not take part in the outer list's
        // scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new TableSpacingDecoration(recyclerView.getResources().getDimensionPixelSize(R.dimen.block_padding), false));
        recyclerView.setAdapter(this.metaFieldAdapter);

        // Change animations are turned off, so replacing the field array and calling
        // notifyDataSetChanged redraws the rows in place without a cross-fade.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Each call replaces everything the previous template set, including the image request, the
     * field list and the action tag.
     */
    void bind(MetaTemplate metaTemplate, String iconUrl) {
        this.titleView.setText(metaTemplate.getName());

        // A null or empty URL sets the default icon directly and starts no Picasso request.
        if (TextUtils.isEmpty(iconUrl)) {
            this.imageView.setImageResource(DeviceIcons.getDefaultIcon());
        } else {
            RequestCreator creator = Picasso.get().load(iconUrl);
            // The default icon also stays visible while the remote image loads.
            creator.placeholder(DeviceIcons.getDefaultIcon());
            creator.into(this.imageView);
        }

        this.metaFieldAdapter.setMetaFields(metaTemplate.getFields());
        // The Integer tag is turned back into a position by ReviewAdapter's click listener, which
        // parses its toString() and looks that position up in its devices array.
        this.actionView.setTag(Integer.valueOf(getLayoutPosition()));
    }

    /**
     * ReviewAdapter calls this only in onCreateViewHolder, so it runs once per holder and not on
     * every bind. Each call builds a new background drawable from the theme.
     */
    void applyTheme() {
        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        this.separator.onThemeChanged(appTheme);

        ProvisioningStyle.DeviceSetupScreenStyle style = appTheme.provisioning.getDeviceSetupScreenStyle();

        this.titleView.applyTextStyleByName(appTheme, style.getRecentDeviceNameTextStyle());
        this.actionView.applyTextStyleByName(appTheme, appTheme.provisioning.getAddDeviceButtonTextStyle());

        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setColor(appTheme.parseColor(appTheme.widgetSettings.body.getBackgroundColor()));
        // The style gives the radius in dp, and it is converted to pixels for this view's context.
        bg.setCornerRadius(OsUtil.dpToPx(style.getRecentDeviceCornersRadius(), itemView.getContext()));
        this.itemView.setBackground(bg);

        ShadowStyle shadowStyle = appTheme.getShadowStyle(style.getRecentElementShadow());
        // If the theme has no shadow style for that name, elevation is left as it was.
        if (shadowStyle != null) {
            androidx.core.view.ViewCompat.setElevation(this.itemView, shadowStyle.getElevation(itemView.getContext()));
        }

        // The icon background takes its colour and its alpha as two separate style values.
        this.imageView.setBackgroundColor(appTheme.parseColor(style.getRecentDeviceIconBgColor(), style.getRecentDeviceIconBgAlpha()));
    }
}
