/*
 * Drives a media player widget that has a label and play/pause, previous and next buttons, each
 * sending a text command to the server. initViews finds the views, attaches one shared click
 * listener and applies the player's color. onBind refreshes the label, icon and tints and hands
 * the project id and player model to that listener. The listener tells the buttons apart by view
 * id and reports commands through the WidgetEventListener given to setEventListener.
 */
package com.zenbefen.android.widget.dashboard.other;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.Player;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.widgets.PlayerStyle;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.action.WidgetEventListener;
import com.zenbefen.android.widget.themed.ThemedTextView;

/**
 * Controller for player control widget.
 *
 */

public class PlayerControlWidgetController extends BaseWidget {

    public PlayerControlWidgetController() {
        super(LayoutIds.control_player);
    }

    @Override
    public void onBind(View itemView, Project project, Widget widget) {
        Player player = (Player) widget;
        labelView.setText(player.getLabel());

        // While the player is playing the button shows stop, otherwise play, which is the same
        // mapping onClick uses after toggling.
        if (player.isOnPlay()) {
            playPauseButton.setImageResource(DrawableIds.btn_stop);
        } else {
            playPauseButton.setImageResource(DrawableIds.btn_play);
        }

        // currentColor caches the tint last applied to previous and next, so those two are
        // re-filtered only when the model color changes. Play/pause is re-filtered on every bind.
        int player_color = player.getColor();
        // update color of previous/next buttons
        if (currentColor != player_color) {
            previousButton.setColorFilter(player_color);
            nextButton.setColorFilter(player_color);
            currentColor = player_color;
        }
        playPauseButton.setColorFilter(player_color);

        // The project id is what gets passed as projectId into each WriteValueAction.
        clickListener.setProjectId(project.getId());
        // The listener mutates this same model's play state on click, so the icon and the model
        // stay in step until the next bind.
        clickListener.setPlayer(player);
    }

    private TextView labelView;
    private ImageView playPauseButton;
    private ImageView previousButton;
    private ImageView nextButton;

    @Override
    protected void initViews(Context context, View containerView, Project project, Widget widget) {
        labelView = containerView.findViewById(ViewIds.value);

        playPauseButton = containerView.findViewById(ViewIds.action_playpause);
        playPauseButton.setOnClickListener(clickListener);

        previousButton = containerView.findViewById(ViewIds.action_previous);
        previousButton.setOnClickListener(clickListener);

        nextButton = containerView.findViewById(ViewIds.action_next);
        nextButton.setOnClickListener(clickListener);

        int player_color = ((Player) widget).getColor();
        playPauseButton.setColorFilter(player_color);
        previousButton.setColorFilter(player_color);
        nextButton.setColorFilter(player_color);

        // Seeding currentColor here lets the first onBind skip re-tinting previous and next when
        // the color has not changed.
        currentColor = player_color;
    }

    @Override
    protected void releaseViews(View containerView) {
        // Clearing the player first turns any click that still arrives into a no-op, because every
        // branch of onClick checks player for null.
        clickListener.clear();

        playPauseButton.setOnClickListener(null);
        playPauseButton = null;

        previousButton.setOnClickListener(null);
        previousButton = null;

        nextButton.setOnClickListener(null);
        nextButton = null;

        labelView = null;
    }

    @Override
    public void setEventListener(View itemView, WidgetEventListener listener) {
        super.setEventListener(itemView, listener);
        // The listener is also stored in the click listener. Until this runs, play/pause toggles
        // locally but nothing is sent.
        clickListener.setActionListener(listener);
    }

    @Override
    protected void applyWidgetStyle(Context context, View itemView, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
        PlayerStyle playerStyle = appTheme.widget.player;
        // Only the label is themed; the button tints come from the player model's own color.
        ThemedTextView.applyStyle(labelView, appTheme, appTheme.getTextStyle(playerStyle.nameTextStyle));
    }

    /**
     * Created once per controller and kept across releases. clear only drops the player, so
     * projectId and the action listener survive.
     */
    private PlayerClickListener clickListener = new PlayerClickListener();
    private int currentColor = 0;

    private final class PlayerClickListener implements View.OnClickListener {

        private Player player;
        private WidgetEventListener actionListener;
        private int projectId;

        public void clear() {
            this.player = null;
        }

        public void setActionListener(WidgetEventListener actionListener) {
            this.actionListener = actionListener;
        }

        public void setPlayer(Player player) {
            this.player = player;
        }

        public void setProjectId(int projectId) {
            this.projectId = projectId;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ViewIds.action_playpause) {
                if (player != null) {
                    // The toggle is applied to the model and the icon before anything is sent, and
                    // it happens even with an empty pin or no listener. For example, a stopped
                    // player becomes playing, shows stop, and sends "play".
                    boolean onPlay = !player.isOnPlay();
                    player.setOnPlay(onPlay);

                    ImageView iv = (ImageView) v;
                    if (onPlay) {
                        iv.setImageResource(DrawableIds.btn_stop);
                    } else {
                        iv.setImageResource(DrawableIds.btn_play);
                    }

                    if (player.isPinNotEmpty() && actionListener != null) {
                        String command = onPlay ? "play" : "stop";
                        actionListener.onServerAction(WriteValueAction.obtain(player, command, projectId));
                    }
                }
            } else if (id == ViewIds.action_previous) {
                // Previous and next change no local state. They send "prev" or "next" only when a
                // player, a non-empty pin and a listener are all present.
                if (player != null && player.isPinNotEmpty() && actionListener != null) {
                    actionListener.onServerAction(WriteValueAction.obtain(player, "prev", projectId));
                }
            } else if (id == ViewIds.action_next) {
                if (player != null && player.isPinNotEmpty() && actionListener != null) {
                    actionListener.onServerAction(WriteValueAction.obtain(player, "next", projectId));
                }
            }
        }

    }

}
