/*
 * Fills graph widgets with history and live data taken from server responses. onLoad resets the
 * graph and requests data. onResponse checks that the reply belongs to this project, then parses
 * the byte payload one data stream at a time, keeping each stream's values in timestamp order with
 * x measured in period units from a start timestamp. History pages go in front of the values
 * already held, and updateHistoryRange then derives the graph's paging fields. Live replies
 * replace the live values and move the graph's live start back to the oldest accepted point.
 */
package com.zenbefen.android.communication.widgetupdate.handlers;

import android.content.Context;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.widgetupdate.WidgetHandler;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.displays.supergraph.Value;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class EnhancedGraphHandler extends WidgetHandler {

    // Each value is encoded as a double followed by a long timestamp.
    private static final int VALUE_BYTES = 16;

    /**
     * Size of the leading int the payload starts with, and of the value-count prefix before each
     * stream's block; the parse loops stop once fewer bytes than this remain.
     */
    private static final int INT_BYTES = 4;

    /**
     * Reads a stream's value count and caps it at the number of whole 16-byte records left, so a
     * short payload cannot overrun the buffer. With a count of 10 and 100 bytes left, 100 / 16 = 6
     * values are read.
     */
    private static int readValueCount(ByteBuffer byteBuffer) {
        int valueCount = byteBuffer.getInt();
        int available = byteBuffer.remaining() / VALUE_BYTES;
        return Math.min(valueCount, available);
    }

    // Recomputes x of each value and drops values whose x does not strictly increase.
    private static void trimOutOfRange(ArrayList<Value> values, long firstTs, long scale) {
        // Starts below any expected x so the first value is kept. With x values 0, 1, 1, 0.5 and
        // 2, the loop keeps 0, 1 and 2, dropping the duplicate and the backward step.
        float checkX = -10000;

        Iterator<Value> iterator = values.iterator();
        while (iterator.hasNext()) {
            Value value = iterator.next();
            value.x = (value.ts - firstTs) * 1.0F / scale;
            // Float.compare returns -1 only when checkX is smaller, so any x that is equal to or
            // smaller than the previous kept x is removed.
            if (Float.compare(checkX, value.x) != -1) {
                iterator.remove();
            } else {
                checkX = value.x;
            }
        }
    }

    /**
     * Scans y values starting from the opposite extreme. On an empty list it would return that
     * sentinel, so callers pass only non-empty lists.
     */
    private static float findExtremum(ArrayList<Value> values, boolean isMin) {
        float ext = isMin ? Float.MAX_VALUE : -Float.MAX_VALUE;
        for (Value value : values) {
            if (isMin) {
                ext = Math.min(ext, value.y);
            } else {
                ext = Math.max(ext, value.y);
            }
        }
        return ext;
    }

    private void parseHistoryData(SuperGraph graph, ArrayList<GraphDataStream> dataStreams, GraphPeriod graphPeriod, int page, byte[] data) {
        // Live periods use a separate parser and leave the history range untouched.
        if (graphPeriod == GraphPeriod.LIVE) {
            parseLiveData(graph, dataStreams, data);
        } else {
            long timeMultiplier = graphPeriod.granularity.scale;
            long now = new DateTime(DateTimeZone.UTC).getMillis();
            // Start of the requested window: page 0 covers the last count units, and page 1 the
            // count units before that. With count 10, scale 1000 and page 1, firstTs is now minus
            // 20000 ms.
            long firstTs = now - graphPeriod.count * timeMultiplier * (page + 1);

            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            // The payload's first int is read and discarded before the stream blocks.
            if (byteBuffer.remaining() >= INT_BYTES) {
                byteBuffer.getInt();
            }

            int streamIndex = 0;
            // Stream blocks arrive in the same order as the graph's data streams; any blocks
            // beyond the end of the stream list are ignored.
            while (byteBuffer.remaining() >= INT_BYTES && streamIndex < dataStreams.size()) {
                GraphDataStream graphDataStream = dataStreams.get(streamIndex);
                ArrayList<Value> newValues = graphDataStream.getValues();

                // Values already held are re-measured from the new window start, since each page
                // moves the origin further back.
                for (Value value : newValues) {
                    value.x = (value.ts - firstTs) * 1.0f / timeMultiplier;
                }

                int valueCount = readValueCount(byteBuffer);
                // A stream with an empty block keeps the values it already has.
                if (valueCount == 0) {
                    streamIndex++;
                    continue;
                }

                ArrayList<Value> pinValues = new ArrayList<>();
                for (int i = 0; i < valueCount; i++) {
                    // Each record is a double y, narrowed to float, followed by its long
                    // timestamp.
                    float value = (float) byteBuffer.getDouble();
                    long ts = byteBuffer.getLong();
                    pinValues.add(new Value((ts - firstTs) * 1.0f / timeMultiplier, value, ts));
                }
                if (streamIndex < dataStreams.size()) {
                    // Fetched values are placed ahead of those already held. The trim then drops
                    // any value whose x does not rise past the previous one, which removes
                    // overlaps.
                    newValues.addAll(0, pinValues);
                    trimOutOfRange(newValues, firstTs, timeMultiplier);
                }

                streamIndex++;
            }
            // Runs after all blocks, even when none were read, so the y ranges and paging fields
            // reflect every stream.
            updateHistoryRange(graph, page, firstTs, timeMultiplier, now);
        }
    }

    /**
     * Keeps only points at or before the graph's live start and measures x from the oldest point
     * seen across all streams.
     */
    private void parseLiveData(SuperGraph graph, ArrayList<GraphDataStream> dataStreams, byte[] data) {
        long liveTimeMultiplier = GraphPeriod.LIVE.granularity.scale;

        // onLoad sets this to the current time; after a live reply it is moved to that reply's
        // oldest point.
        long firstTs = graph.getLiveStartTs();
        long lastTimestamp = firstTs;

        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        if (byteBuffer.remaining() >= INT_BYTES) {
            byteBuffer.getInt();
        }

        int streamIndex = 0;
        while (byteBuffer.remaining() >= INT_BYTES && streamIndex < dataStreams.size()) {
            GraphDataStream graphDataStream = dataStreams.get(streamIndex);

            int valueCount = readValueCount(byteBuffer);
            if (valueCount == 0) {
                streamIndex++;
                continue;
            }

            ArrayList<Value> newValues = new ArrayList<>();
            for (int i = 0; i < valueCount; i++) {
                float y = (float) byteBuffer.getDouble();
                long ts = byteBuffer.getLong();

                // Points newer than the live start are skipped, but their bytes have already been
                // read, which keeps the buffer aligned for the next record.
                if (ts > firstTs) {
                    continue;
                }

                // Tracks the oldest timestamp. With live start 5000 and points at 3000, 4000 and
                // 6000, the last point is skipped and lastTimestamp ends at 3000.
                lastTimestamp = Math.min(ts, lastTimestamp);
                newValues.add(new Value((ts - firstTs) * 1.0f / liveTimeMultiplier, y, ts));
            }

            // Streams without live support still consume their block but store nothing.
            if (graphDataStream.isLiveSupported()) {
                if (streamIndex < dataStreams.size()) {
                    if (!newValues.isEmpty()) {
                        ArrayList<Value> liveValues = graphDataStream.getLiveValues();
                        liveValues.addAll(0, newValues);
                    }
                }
            }

            streamIndex++;
        }

        // Every stream is rebased, including streams with no block in this payload, because the
        // origin may have moved.
        for (GraphDataStream dataStream : dataStreams) {
            ArrayList<Value> liveValues = dataStream.getLiveValues();

            for (Value value : liveValues) {
                value.x = (value.ts - lastTimestamp) * 1.0F / liveTimeMultiplier;
            }

            trimOutOfRange(liveValues, lastTimestamp, liveTimeMultiplier);

            // An empty list gets a 0 to 0 range instead of the sentinels findExtremum would
            // return.
            if (liveValues.isEmpty()) {
                dataStream.setMinYLive(0);
                dataStream.setMaxYLive(0);
            } else {
                dataStream.setMinYLive(findExtremum(liveValues, true));
                dataStream.setMaxYLive(findExtremum(liveValues, false));
            }
        }

        // Moves the live start back only when an older point arrived.
        if (firstTs != lastTimestamp) {
            graph.setLiveStartTs(lastTimestamp);
        }
    }

    /**
     * Derives each stream's y range and the graph's history start, end and paging fields from
     * where the held data lies relative to the requested window start firstTs.
     */
    private static void updateHistoryRange(SuperGraph graph, int pageRequested, long firstTs, long timeMultiplier, long now) {
        ArrayList<GraphDataStream> streams = graph.getDataStreams();
        // Values are kept in ascending timestamp order, so each stream's first and last entries
        // give its oldest and newest timestamps.
        long maxTs = Long.MIN_VALUE;
        long minTs = Long.MAX_VALUE;
        for (GraphDataStream dataStream : streams) {
            ArrayList<Value> values = dataStream.getValues();

            if (values.isEmpty()) {
                dataStream.setMinY(0);
                dataStream.setMaxY(0);
            } else {
                minTs = Math.min(values.get(0).ts, minTs);
                maxTs = Math.max(values.get(values.size() - 1).ts, maxTs);

                dataStream.setMinY(findExtremum(values, true));
                dataStream.setMaxY(findExtremum(values, false));
            }
        }
        // With no data in any stream, only the y ranges are reset; the paging fields keep their
        // earlier values.
        if (minTs == Long.MAX_VALUE) {
            return;
        }

        GraphPeriod period = graph.getPeriod();

        // Data reaches back past the requested window. Everything is rebased to the oldest point,
        // and the history end becomes the number of period units from that point to now.
        if (minTs < firstTs) {
            for (GraphDataStream dataStream : streams) {
                ArrayList<Value> values = dataStream.getValues();
                for (Value value : values) {
                    value.x = (value.ts - minTs) * 1.0F / timeMultiplier;
                }
                trimOutOfRange(values, minTs, timeMultiplier);
            }
            graph.setHistoryStartTs(minTs);

            long historyEnd = (now - minTs) / period.granularity.scale;
            graph.setHistoryEnd(historyEnd);

            // The newest point also lies before the window, or pages were missed earlier, so the
            // window is shifted back over the empty stretch.
            if (maxTs < firstTs || graph.getMissedPageCount() > 0) {
                if (pageRequested > 0) {
                    int missedPages = graph.getMissedPageCount();
                    graph.setMissedPageCount(missedPages + 1);

                    // Each further empty page pushes the start back by one more period. With count
                    // 10, historyEnd 100 and 2 pages missed before, the new start is 100 - 30 =
                    // 70.
                    long newPeriodStart = historyEnd - (missedPages + 1) * period.count;
                    graph.setPeriodStart(newPeriodStart);
                    graph.setPreviousPageEnd(newPeriodStart);
                } else {
                    graph.setPeriodStart(historyEnd - period.count);
                    // Counts the whole periods between the newest point and now, plus one. With
                    // count 10, scale 1000 and now minus maxTs equal to 25000, missedAtom is 25000
                    // / 10000 + 1 = 3.
                    int missedAtom = (int) ((now - maxTs) / (period.count * period.granularity.scale) + 1);
                    graph.setPreviousPageEnd(historyEnd - period.count * missedAtom);
                    graph.setMissedPageCount(missedAtom);
                }
            } else {
                // Offset of the window start from the oldest point, in period units, truncated
                // toward zero.
                long periodStart = (int) ((firstTs - minTs) * 1.0F / timeMultiplier);
                graph.setPeriodStart(periodStart);
                graph.setPreviousPageEnd(periodStart);
                graph.setMissedPageCount(0);
            }
        } else if (minTs > firstTs) {
            if (pageRequested > 0) {
                for (GraphDataStream dataStream : streams) {
                    ArrayList<Value> values = dataStream.getValues();
                    for (Value value : values) {
                        value.x = (value.ts - minTs) * 1.0F / timeMultiplier;
                    }
                    trimOutOfRange(values, minTs, timeMultiplier);
                }
                graph.setHistoryStartTs(minTs);
            } else {
                graph.setHistoryStartTs(firstTs);
            }

            graph.setPeriodStart(0);
            graph.setPreviousPageEnd(0);
            graph.setHistoryEnd((now - graph.getHistoryStartTs()) / period.granularity.scale);
            graph.setMissedPageCount(0);
        } else {
            graph.setPeriodStart(0);
            graph.setPreviousPageEnd(0);
            graph.setHistoryStartTs(firstTs);
            // Data begins exactly at the window start, so the history spans all requested pages;
            // page 2 with count 10 gives 30.
            graph.setHistoryEnd((pageRequested + 1) * period.count);
            graph.setMissedPageCount(0);
        }
    }

    /**
     * Only active graphs are reset and queried. The shown period is requested unless it is LIVE,
     * and live data is requested as well when LIVE is among the selected periods, so one load can
     * send two requests.
     */
    @Override
    public void onLoad(Context context, Project project, Widget widget) {
        if (widget.isActive()) {
            SuperGraph graph = (SuperGraph) widget;
            graph.clear();
            // Live replies keep only points at or before this time.
            graph.setLiveStartTs(System.currentTimeMillis());
            graph.setOnLoading(true);
            graph.setPeriodPage(0);
            GraphPeriod period = graph.getPeriod();
            int projectId = project.getId();
            if (period != GraphPeriod.LIVE) {
                CommunicationService.sendAction(context, GetSuperGraphDataAction.createGetSuperGraphDataAction(projectId, graph, period));
            }
            if (graph.isPeriodSelected(GraphPeriod.LIVE)) {
                CommunicationService.sendAction(context, GetSuperGraphDataAction.createGetSuperGraphDataAction(projectId, graph, GraphPeriod.LIVE));
            }
        }
    }

    /**
     * Clears the loading flag and leaves the data held by the graph as it is.
     */
    @Override
    public void onUnload(Context context, Project project, Widget widget) {
        SuperGraph graph = (SuperGraph) widget;
        graph.setOnLoading(false);
    }

    @Override
    public void onResponse(Context context, Project project, Widget widget, ServerResponse response) {
        // Other response or widget types are ignored, as are replies with no action and replies
        // for another project.
        if (response instanceof GetSuperGraphDataResponse && widget instanceof SuperGraph) {
            GetSuperGraphDataResponse getSuperGraphDataResponse = (GetSuperGraphDataResponse) response;
            GetSuperGraphDataAction getSuperGraphDataAction = getSuperGraphDataResponse.getGetSuperGraphDataAction();

            if (getSuperGraphDataAction == null) {
                return;
            }
            if (getSuperGraphDataAction.getProjectId() != project.getId()) {
                return;
            }

            SuperGraph enhancedGraph = (SuperGraph) widget;
            GraphPeriod currentPeriod = enhancedGraph.getPeriod();

            GraphPeriod period = getSuperGraphDataAction.getGraphPeriod();
            int requestedPage = getSuperGraphDataAction.getPage();
            boolean noData = getSuperGraphDataResponse.isNoData();

            // Live responses replace the live values, whatever period the graph currently
            // shows.
            if (period == GraphPeriod.LIVE) {
                ArrayList<GraphDataStream> dataStreams = enhancedGraph.getDataStreams();
                for (GraphDataStream dataStream : dataStreams) {
                    dataStream.getLiveValues().clear();
                }

                if (!noData) {
                    byte[] data = getSuperGraphDataResponse.getData();
                    if (data != null) {
                        parseLiveData(enhancedGraph, dataStreams, data);
                    }
                }
            } else if (currentPeriod == period) {
                ArrayList<GraphDataStream> dataStreams = enhancedGraph.getDataStreams();
                int currentPage = enhancedGraph.getPeriodPage();
                // An empty reply for a later page means there is no older data. The page index
                // steps back, the last page is marked as reached, and the range is recomputed
                // using the window of the page that came back empty.
                if (currentPage > 0 && noData) {
                    enhancedGraph.setPeriodPage(currentPage - 1);
                    enhancedGraph.setOnLoading(false);
                    enhancedGraph.setLastPageReached(true);

                    long timeMultiplier = currentPeriod.granularity.scale;
                    long now = new DateTime(DateTimeZone.UTC).getMillis();
                    long firstTsRequested = now - currentPeriod.count * timeMultiplier * (currentPage + 1);

                    updateHistoryRange(enhancedGraph, currentPage, firstTsRequested, timeMultiplier, now);
                } else {
                    // A page 0 reply replaces the history; replies for later pages add to what is
                    // already held.
                    if (requestedPage == 0) {
                        for (GraphDataStream dataStream : dataStreams) {
                            dataStream.getValues().clear();
                        }
                    }

                    if (!noData) {
                        byte[] data = getSuperGraphDataResponse.getData();
                        if (data != null) {
                            // Parsed against the graph's current page rather than the page named
                            // in the request.
                            parseHistoryData(enhancedGraph, dataStreams, currentPeriod, currentPage, data);
                        }
                    }

                    // Loading ends even when the reply had no data or no payload.
                    enhancedGraph.setOnLoading(false);
                }
            }
        }

    }

}
