/*
 * Lays out saved device templates as one flat list grouped by creation day, newest first, with a
 * header row before each day. setDevices sorts the input, groups it by a relative-day label, and
 * fills three position-keyed arrays plus the total count. The RecyclerView callbacks then only
 * read those arrays. Device rows share one click listener that maps the tapped row back to its
 * template and passes that template's fields to the caller's listener.
 */
package cc.zenbefen.appexport.review;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cc.zenbefen.appexport.ProvisioningPrefs.MetaTemplate;
import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.report.list.ReportDateFormatter;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.DateTimeZone;

/**
 * {@link MetaTemplate} adapter class for {@link RecyclerView}.
 */
public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The day labels come from this English medium date format and also serve as the grouping
     * keys. Templates whose dates format to the same label share one header.
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM,
            Locale.ENGLISH);
    /**
     * All three sparse arrays are keyed by adapter position. viewTypes covers every row,
     * headerTitles only header rows and devices only device rows.
     */
    private final SparseArray<String> headerTitles = new SparseArray<>();
    private final SparseArray<MetaTemplate> devices = new SparseArray<>();
    private final SparseIntArray viewTypes = new SparseIntArray();
    /**
     * The tag is the position stored by DeviceViewHolder.bind. A missing tag returns at once. An
     * unparsable tag becomes -1, and a header position has no device entry, so in both cases the
     * lookup gives null and the listener is not called.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) {
                return;
            }

            int position = NumberParser.parseIntOrDefault(v.getTag().toString(), -1);
            final MetaTemplate template = devices.get(position);
            if (template == null) {
                return;
            }

            metaFieldListener.onMetaFieldsClick(template.getFields());
        }
    };

    /**
     * One per header plus one per template, recomputed by each setDevices call.
     */
    private int itemCount = 0;
    private final MetaFieldClickListener metaFieldListener;
    private final String iconUrl;

    public ReviewAdapter(String iconUrl, MetaFieldClickListener metaFieldListener) {
        this.metaFieldListener = metaFieldListener;
        this.iconUrl = iconUrl;
    }

    /**
     * Cancelling the Picasso request keeps a late image from landing in a view that has been
     * reused for another template.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof DeviceViewHolder) {
            Picasso.get().cancelRequest(((DeviceViewHolder) holder).imageView);
        }
    }

    /**
     * Sets new list of {@link MetaTemplate} for adapter.
     *
     * @param metaTemplates {@link MetaTemplate} list
     */
    public void setDevices(Context context, MetaTemplate[] metaTemplates) {
        HashMap<String, MetaTemplate[]> headerMap = new HashMap<>();

        // Everything is reset first, so a second call replaces the list instead of adding to it.
        itemCount = 0;
        viewTypes.clear();
        devices.clear();
        headerTitles.clear();

        // Sorts the caller's own array in place, newest createdAt first. As a result, headers are
        // first met newest day first, and templates within a day stay newest first.
        Arrays.sort(metaTemplates, new Comparator<MetaTemplate>() {
            @Override
            public int compare(MetaTemplate lhs, MetaTemplate rhs) {
                return rhs.getCreatedAt().compareTo(lhs.getCreatedAt());
            }
        });

        // Keeps the headers in the order they were first met, which the HashMap does not keep.
        String[] headers = new String[]{};
        for (MetaTemplate metaTemplate : metaTemplates) {
            String header = ReportDateFormatter.formatRelativeDay(context, metaTemplate.getCreatedAt(),
                    dateFormat, DateTimeZone.getDefault());

            MetaTemplate[] dayLinks = headerMap.get(header);

            // A label seen for the first time adds two rows, its header and the template. A
            // repeated label adds one. For example, labels Today, Today, Yesterday give 2 + 1 + 2
            // = 5 items.
            if (dayLinks == null) {
                dayLinks = new MetaTemplate[]{metaTemplate};
                itemCount += 2;
                headers = ArrayUtils.add(headers, header);
            } else {
                dayLinks = ArrayUtils.add(dayLinks, metaTemplate);
                itemCount += 1;
            }
            headerMap.put(header, dayLinks);
        }

        // Tracing the same example: header Today at 0, its templates at 1 and 2, header Yesterday
        // at 3, its template at 4. That leaves i at 5, matching itemCount.
        int i = 0;
        for (String header : headers) {
            viewTypes.put(i, 0); // 0 - header
            headerTitles.put(i, header);
            for (MetaTemplate metaTemplate : headerMap.get(header)) {
                i++;
                viewTypes.put(i, 1); // 1 - MetaTemplate
                devices.put(i, metaTemplate);
            }
            i++;
        }
        // The map is only needed while the positions are being built.
        headerMap.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions missing from viewTypes default to 0, the header type.
        return viewTypes.get(position, 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class follows the view type from getItemViewType, so a header holder always
        // meets a header position.
        if (holder instanceof HeaderViewHolder) {
            String header = headerTitles.get(position);
            ((HeaderViewHolder) holder).bind(header);
        } else if (holder instanceof DeviceViewHolder) {
            MetaTemplate metaTemplate = devices.get(position);
            ((DeviceViewHolder) holder).bind(metaTemplate, iconUrl);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView;

        // Type 1 is a device row; any other type, including the default 0 for unknown positions,
        // inflates a header.
        if (viewType == 1) {
            itemView = inflater.inflate(R.layout.review_device, parent, false);
            DeviceViewHolder vh = new DeviceViewHolder(itemView, clickListener);
            vh.applyTheme();
            return vh;
        } else {
            itemView = inflater.inflate(R.layout.review_header, parent, false);
            HeaderViewHolder vh = new HeaderViewHolder(itemView);
            vh.applyTheme();
            return vh;
        }
    }

    /**
     * Receives the fields of the template whose action view was tapped.
     */
    public interface MetaFieldClickListener {
        void onMetaFieldsClick(MetaField[] metaFields);
    }
}
