/*
 * Feeds the reports list to a RecyclerView and turns row taps, send-icon taps, switch flips and
 * swipes into ReportActionListener calls. With reports present, the rows are a how-to row at
 * position 0, one row per report, an add row and, when showEraseRow is set, an erase row. Report
 * index i therefore sits at adapter position i + 1, and every notify call adds that offset. Report
 * holders get their report index as the item view's tag in onBindViewHolder, and the listeners
 * read it back to find the Report, setting its generating or active flag before notifying.
 */
package com.zenbefen.android.widget.report.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportType;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.widget.block.TitleBlock;
import com.zenbefen.android.widget.themed.switcher.SmallSwitchButton;
import com.zenbefen.android.widget.touch.SwipeController;

import java.util.ArrayList;

public class ReportsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SwipeController {

    /**
     * Owned by the adapter: setReports copies into it rather than keeping the caller's list.
     */
    private ArrayList<Report> reports = new ArrayList<>();
    private final ReportActionListener listener;
    private final boolean showEraseRow;
    private final boolean showHowTo;
    private final boolean showAddHint;

    /**
     * Add and erase rows are TitleBlock items told apart by getType, 1 and 2. Other TitleBlocks,
     * and rows that are not TitleBlocks, resolve to a report through their integer tag, while a
     * non-TitleBlock row with no integer tag counts as erase. A tag outside the current list is
     * ignored.
     */
    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TitleBlock) {
                switch (((TitleBlock) v).getType()) {
                    case 1: {
                        if (listener != null) {
                            listener.onAddClick();
                        }
                        break;
                    }
                    case 2: {
                        if (listener != null) {
                            listener.onEraseClick();
                        }
                        break;
                    }
                    default: {
                        //click on other than erase\add items will occur on report item click
                        Object tag = v.getTag();
                        if (tag instanceof Integer) {
                            int position = (Integer) tag;
                            if (position >= 0 && position < reports.size()) {
                                Report report = reports.get(position);
                                if (listener != null) {
                                    listener.onReportClick(report);
                                }
                            }
                        }
                        break;
                    }
                }
            } else {
                // if the view has no position tag - its erase row.
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    int position = (Integer) tag;
                    if (position >= 0 && position < reports.size()) {
                        Report report = reports.get(position);
                        if (listener != null) {
                            listener.onReportClick(report);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onEraseClick();
                    }
                }
            }
        }
    };

    private final View.OnClickListener generateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked icon sits inside the TitleBlock, whose parent is the row item view
            // carrying the report index tag.
            ViewParent viewParent = v.getParent();
            if (viewParent instanceof TitleBlock) {
                View view = (View) viewParent.getParent();
                Object tag = view.getTag();
                if (tag instanceof Integer) {
                    int position = (Integer) tag;
                    if (position >= 0 && position < reports.size()) {
                        //implying the valid item
                        Report report = reports.get(position);
                        report.setGenerating(true);
                        if (listener != null) {
                            listener.onGenerateClick(report.getId());
                        }
                        // Rebinding the row lets OneTimeReportHolder.bind see the generating flag
                        // and disable the icon; the +1 skips the how-to row.
                        notifyItemChanged(position + 1);
                    }
                }
            }
        }
    };

    private final SmallSwitchButton.OnCheckedChangeListener switchListener = new SmallSwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SmallSwitchButton switchCompat, boolean isChecked) {
            // Same lookup as for the send icon: switch, then its TitleBlock, then the tagged row
            // view. Setting active on the Report before notifying makes a later rebind show the
            // new state.
            ViewParent viewParent = switchCompat.getParent();
            if (viewParent instanceof TitleBlock) {
                View view = (View) viewParent.getParent();
                Object tag = view.getTag();
                if (tag instanceof Integer) {
                    int position = (Integer) tag;
                    if (position >= 0 && position < reports.size()) {
                        //implying the valid item
                        Report report = reports.get(position);
                        report.setActive(isChecked);
                        if (listener != null) {
                            listener.onActiveChanged(report, report.isActive());
                        }
                    }
                }
            }
        }
    };

    public ReportsAdapter(boolean showHowTo, boolean showEraseRow, boolean showAddHint,
                          ReportActionListener listener) {
        this.listener = listener;
        this.showEraseRow = showEraseRow;
        this.showHowTo = showHowTo;
        this.showAddHint = showAddHint;
        // Stable ids come from getItemId, which uses report ids for report rows and fixed negative
        // values for the other rows, so report ids must stay unique and clear of those values.
        setHasStableIds(true);
    }

    public void clear() {
        reports.clear();
        notifyDataSetChanged();
    }

    public void setReports(ArrayList<Report> reports) {
        this.reports.clear();
        this.reports.addAll(reports);
        notifyDataSetChanged();
    }

    /**
     * position is an index into reports, not an adapter position; the +1 accounts for the how-to
     * row.
     */
    public void insertReport(int position, Report report) {
        this.reports.add(position, report);
        notifyItemInserted(position + 1);
    }

    public void updateReport(Report report) {
        int id = report.getId();
        int position = 1; //+1 position on adapter because pos 0 is the 'how to' item
        for (Report existing : reports) {
            if (existing.getId() == id) {
                // The matched stored report is refreshed from the given one rather than replaced;
                // an id with no match changes nothing.
                existing.refresh(report);
                notifyItemChanged(position);
                break;
            }
            position++;
        }
    }

    @Override
    public void onSwipeAction(int position) {
        //-1 offsetting the 'how to' position.
        position -= 1;
        // Adapter position 3 maps to report index 2, and notifyItemRemoved gets 3 back.
        if (position >= 0 && position < reports.size()) {
            Report report = reports.remove(position);
            if (reports.isEmpty()) {
                // Removing the last report changes the whole layout, since the how-to row and the
                // rows after the reports collapse to at most one row, so a single removal notice
                // would not match the new count.
                notifyDataSetChanged();
            } else {
                notifyItemRemoved(position + 1);
            }

            if (listener != null) {
                listener.onReportRemoved(report.getId());
            }
        }
    }

    @Override
    public int getItemCount() {
        int size;
        // With no reports, one row is counted, and only when showEraseRow is set; otherwise the
        // list is empty. Example with three reports and the erase row: 1 + 3 + 1 + 1 = 6.
        if (reports.isEmpty()) {
            size = showEraseRow ? 1 : 0;
        } else {
            size = 1 + reports.size();
            if (showEraseRow) {
                size += 1;
            }

            // The how-to row is always at position 0 when reports exist.
            size += 1;
        }
        return size;
    }

    @Override
    public long getItemId(int position) {
        // Every row gets -101 while the list is empty; otherwise -100 is the how-to row, -101 the
        // row right after the reports and -102 any row past it.
        if (reports.isEmpty()) {
            return -101L;
        }

        if (position == 0) {
            return -100L;
        }

        int correctedPosition = position - 1;
        int size = reports.size();
        if (correctedPosition < size) {
            //we shift to the top due to the 'how to' view.
            return reports.get(correctedPosition).getId();
        } else if (correctedPosition - size == 0) {
            return -101L;
        }
        return -102L;
    }

    /**
     * Types used here: 0 recurring, 1 one-time, 2 add, 3 erase, 4 how-to; onCreateViewHolder maps
     * them to layouts and holders.
     */
    @Override
    public int getItemViewType(int position) {
        if (reports.isEmpty()) {
            // case : empty reports set, first shown item is ADD and second is ERASE(if enabled)
            if (position == 0) {
                return 2;
            } else {
                return 3;
            }
        }

        if (position == 0) {
            // case : first item is how to.
            return 4;
        } else {
            // case : non-empty reports set, 1st item is how to, then report items, then ADD,
            // last is ERASE(if enabled)
            int correctedPosition = position - 1;
            int size = reports.size();
            // Example with two reports: positions 1 and 2 are reports, 3 is the add row and 4 the
            // erase row.
            if (correctedPosition < size) {
                //position a valid report item
                if (reports.get(correctedPosition).getReportType().getType() == ReportType.Type.ONE_TIME) {
                    return 1;
                }
                return 0;
            } else if (correctedPosition == size) {
                //position is ADD row
                return 2;
            } else {
                //position is ERASE row
                return 3;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only report holders are bound; add, erase and how-to holders are set up fully in their
        // constructors. The tag is the report index, which the click and switch listeners read
        // back.
        if (holder instanceof RecurringReportHolder) {
            RecurringReportHolder recurringReportHolder = (RecurringReportHolder) holder;

            int reportPos = position - 1;
            recurringReportHolder.bind(reports.get(reportPos));

            //assigning tag
            holder.itemView.setTag(reportPos);
        } else if (holder instanceof OneTimeReportHolder) {
            OneTimeReportHolder oneTimeReportHolder = (OneTimeReportHolder) holder;

            int reportPos = position - 1;
            oneTimeReportHolder.bind(reports.get(reportPos));

            //assigning tag
            holder.itemView.setTag(reportPos);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Add, erase and report rows all get rowClickListener; the how-to row gets none.
        if (viewType == 2) {
            View view = inflater.inflate(LayoutIds.reports_list_add, parent, false);
            RecyclerView.ViewHolder viewHolder = new AddReportHolder(view, showAddHint);
            viewHolder.itemView.setOnClickListener(rowClickListener);
            return viewHolder;
        } else if (viewType == 3) {
            View view = inflater.inflate(LayoutIds.reports_list_erase, parent, false);
            RecyclerView.ViewHolder viewHolder = new EraseReportHolder(view);
            viewHolder.itemView.setOnClickListener(rowClickListener);
            return viewHolder;
        } else if (viewType == 4) {
            View view = inflater.inflate(LayoutIds.reports_list_howto, parent, false);
            return new HowToHolder(view);
        } else if (viewType == 0) {
            View view = inflater.inflate(LayoutIds.reports_list_item_recurring, parent, false);
            RecyclerView.ViewHolder viewHolder = new RecurringReportHolder(view, switchListener);
            viewHolder.itemView.setOnClickListener(rowClickListener);
            return viewHolder;
        } else {
            View view = inflater.inflate(LayoutIds.reports_list_item_onetime, parent, false);
            RecyclerView.ViewHolder viewHolder = new OneTimeReportHolder(view, generateClickListener);
            viewHolder.itemView.setOnClickListener(rowClickListener);
            return viewHolder;
        }
    }

    @Override
    public boolean isSwipeEnabled() {
        // Swipe is on for the whole list; onSwipeAction ignores positions that do not map to a
        // report.
        return true;
    }

    /**
     * Callbacks for user actions. By the time onReportRemoved and onActiveChanged run, the adapter
     * has already updated its own list or Report object, and every call is skipped when no
     * listener was given.
     */
    public interface ReportActionListener {

        void onReportClick(Report report);

        // called on the click of the generate button in a one-time report item
        void onGenerateClick(int reportId);

        void onAddClick();

        void onEraseClick();

        void onReportRemoved(int reportId);

        void onActiveChanged(Report report, boolean active);

    }

}
