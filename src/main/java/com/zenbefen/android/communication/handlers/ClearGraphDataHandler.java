/*
 * Clears stored graph data locally for a ClearSuperGraphDataAction. Only canExecute is overridden
 * and it always returns true. Nothing happens when the action type, project or widget does not
 * match.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.action.widget.graph.ClearSuperGraphDataAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;

import java.util.ArrayList;

final class ClearGraphDataHandler extends DefaultResponseHandler {

    @Override
    public boolean canExecute(ServerAction action, CommunicationService communicationService) {
        if (action instanceof ClearSuperGraphDataAction) {
            ClearSuperGraphDataAction clearAction = (ClearSuperGraphDataAction) action;

            int projectId = clearAction.getProjectId();
            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null) {
                int widgetId = clearAction.getWidgetId();
                Widget widget = project.getWidget(widgetId);
                if (widget != null) {
                    // The widget found by id is cast to SuperGraph without a type check.
                    SuperGraph superGraph = (SuperGraph) widget;
                    int streamIndex = clearAction.getStreamIndex();
                    ArrayList<GraphDataStream> dataStreams = superGraph.getDataStreams();
                    // Index -1 clears the whole graph. An index from 0 to size-1 clears only that
                    // stream. With 3 streams, index 2 clears the last stream, and index 3 or -2
                    // changes nothing.
                    if (streamIndex == -1) {
                        superGraph.clear();
                    } else if (streamIndex >= 0 && streamIndex < dataStreams.size()) {
                        GraphDataStream dataStream = dataStreams.get(streamIndex);
                        //whipe out history
                        dataStream.getValues().clear();
                        // Both the stored history and the live values of the stream are emptied,
                        // so neither list keeps old points.
                        dataStream.getLiveValues().clear();
                    }
                }
            }
        }

        return true;
    }

}
