/*
 * Feeds one template's meta fields into the nested list inside a device row. Each row is inflated
 * from the meta-field layout and themed once when it is created. A later setMetaFields replaces
 * the whole array and redraws every row.
 */
package cc.zenbefen.appexport.review;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.model.device.MetaField;

/**
 * {@link MetaField} adapter class for {@link RecyclerView}.
 */
class MetaFieldAdapter extends RecyclerView.Adapter<MetaFieldViewHolder> {

    /**
     * Starts empty rather than null so that getItemCount returns 0 before the first setMetaFields
     * call.
     */
    private MetaField[] metaFields = new MetaField[]{};

    MetaFieldAdapter() {
        // With stable ids on, RecyclerView takes each field's getId() as the identity of its row.
        setHasStableIds(true);
    }

    public void setMetaFields(MetaField[] metaFields) {
        // The caller's array is kept as given and not copied, and the full refresh redraws every
        // row.
        this.metaFields = metaFields;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MetaFieldViewHolder holder, int position) {
        holder.bind(metaFields[position]);
    }

    @Override
    public MetaFieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.review_metafield, parent, false);

        MetaFieldViewHolder vh = new MetaFieldViewHolder(itemView);
        vh.applyTheme();
        return vh;
    }

    @Override
    public int getItemCount() {
        return metaFields.length;
    }

    @Override
    public long getItemId(int position) {
        return metaFields[position].getId();
    }
}
