package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.text.TextUtils;

import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.Value;
import com.zenbefen.android.model.widget.displays.supergraph.YAxisScale;
import com.zenbefen.android.util.PinFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The streams of a super graph as its chart draws them. Field i is stream i of the widget and
 * data set i of the chart. For each field it keeps the value range that the stream is drawn in,
 * from the value at the gradient's first (green) colour to the value at its last (red) colour,
 * and how the stream's values read in the values row.
 */
public class GradientValueRange {

    private final ArrayList<Field> fields = new ArrayList<>();

    /**
     * Rebuilds the fields from the streams and the values the chart shows for them (live or
     * history). With a min/max scale the range is the stream's Y axis setting; otherwise it is the
     * span of the values, or 0..0 without values.
     */
    void update(List<GraphDataStream> streams, boolean isLive) {
        fields.clear();
        for (GraphDataStream stream : streams) {
            Field field = new Field();
            field.title = stream.getTitle();
            field.suffix = stream.getSuffix();
            field.format = PinFormatter.createDecimalFormat();
            PinFormatter.setFractionDigits(field.format, stream.getMaximumFractionDigits());

            if (stream.getYAxisScale() == YAxisScale.MINMAX) {
                field.greenLimit = Math.min(stream.getYAxisMin(), stream.getYAxisMax());
                field.redLimit = Math.max(stream.getYAxisMin(), stream.getYAxisMax());
            } else {
                ArrayList<Value> values = stream.getValues(isLive);
                if (values.isEmpty()) {
                    field.greenLimit = 0;
                    field.redLimit = 0;
                } else {
                    field.greenLimit = isLive ? stream.getMinYLive() : stream.getMinY();
                    field.redLimit = isLive ? stream.getMaxYLive() : stream.getMaxY();
                }
            }
            fields.add(field);
        }
    }

    void clear() {
        fields.clear();
    }

    public int size() {
        return fields.size();
    }

    public float getGreenLimitValue(int fieldIndex) {
        return fields.get(fieldIndex).greenLimit;
    }

    public float getRedLimitValue(int fieldIndex) {
        return fields.get(fieldIndex).redLimit;
    }

    /**
     * The stream a highlighted value belongs to, or -1 when its data set has no stream.
     */
    public int getStreamIndex(Highlight highlight) {
        int index = highlight.getDataSetIndex();
        return index >= 0 && index < fields.size() ? index : -1;
    }

    /**
     * The stream to show as having no value at the touched X position, or -1 when there is no such
     * stream or the position lies before the chart's first slot.
     */
    public int findStreamIndex(int streamIndex, int position) {
        if (position < 0 || streamIndex < 0 || streamIndex >= fields.size()) {
            return -1;
        }
        return streamIndex;
    }

    /**
     * The value as the values row shows it: with the stream's fraction digits and its suffix, e.g.
     * "21.5°C".
     */
    public String formatValue(int streamIndex, float y) {
        Field field = fields.get(streamIndex);
        String text = field.format.format(y);
        return TextUtils.isEmpty(field.suffix) ? text : text + field.suffix;
    }

    /**
     * The stream's name for a value of it: its title, or its number (from 1) when it has none.
     */
    public String formatLabel(int streamIndex, float y) {
        return getLabel(streamIndex);
    }

    public String getLabel(int streamIndex) {
        Field field = fields.get(streamIndex);
        return TextUtils.isEmpty(field.title) ? String.valueOf(streamIndex + 1) : field.title;
    }

    private static final class Field {
        String title;
        String suffix;
        DecimalFormat format;
        float greenLimit;
        float redLimit;
    }
}
