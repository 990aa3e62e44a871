/*
 * Handles the reply to a token-based project lookup. A binary JSON body is parsed into a Project
 * and returned after board models and themes are loaded and the models are reloaded against that
 * project. Unlike the clone-code handler, this one does not add the project to the user profile.
 * The project only travels inside the GetProjectByTokenResponse.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.GetProjectByTokenResponse;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.GsonFactory;

final class GetProjectByTokenResponseOperator extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse handleBody(final ResponseWithBody response, ServerAction serverAction,
                                        CommunicationService communicationService) {
        if (response instanceof BinaryMessageBase) {
            String json = response.getBodyAsString();
            if (json != null) {
                BaseApplication app = communicationService.app;

                HardwareModelsManager boardModelsManager = HardwareModelsManager.getInstance();
                // The model and theme caches are each filled only when empty, so repeated replies
                // do not load them again.
                if (boardModelsManager.hasNoModels()) {
                    boardModelsManager.load(app);
                }

                ThemesManager themesManager = ThemesManager.getInstance();
                if (themesManager.getThemeNames().isEmpty()) {
                    themesManager.preloadThemes(app.getBaseContext(), app.getThemeAssetsToPreload());
                }

                Project project = GsonFactory.getGson().fromJson(json, Project.class);

                boardModelsManager.reload(app, project);

                return new GetProjectByTokenResponse(response.getMessageId(), project);
            }
        }

        // Non-binary replies and null bodies still report OK but carry no project, so callers must
        // check for one.
        return new GetProjectByTokenResponse(response.getMessageId(), ServerResponse.OK);
    }
}
