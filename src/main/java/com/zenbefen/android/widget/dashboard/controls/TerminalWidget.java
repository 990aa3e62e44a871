/*
 * Drives a terminal widget made of a scrolling output view and an input field whose text is sent
 * as a write action. onBind compares the model's lines with outputLines, which mirrors what
 * outputView shows, appending only the new lines when the shown ones are still a prefix and
 * rewriting the whole text otherwise. initViews creates the views and a TerminalInputListener that
 * shares outputView and outputLines, and releaseViews clears them again. setEventListener needs
 * initViews to have run first, because it passes the listener to inputListener. applyWidgetStyle
 * sets text style, backgrounds and the light and dark colours, which onBind then switches only
 * when the model's flags change.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Terminal;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.TerminalStyle;
import com.zenbefen.android.widget.dashboard.action.PinNameWidget;
import com.zenbefen.android.widget.dashboard.action.WidgetEventListener;
import com.zenbefen.android.widget.themed.ThemedEditText;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.zenbefen.android.widget.themed.drawable.EditTextBackgroundDrawable;

import java.util.ArrayList;
import java.util.List;

public class TerminalWidget extends PinNameWidget {

    /**
     * Reused by every scrollToLastLine call from onBind instead of allocating a new Rect each
     * time.
     */
    private final Rect scrollBounds = new Rect();

    private ThemedEditText inputView;
    private TextView outputView;

    /**
     * These cached values let onBind change visibility and colours only when the model differs.
     * Because inputVisible starts true, the first bind with input off hides the field.
     */
    private boolean inputVisible = true;
    private boolean textLight = false;
    private int lightColor;
    private int darkColor;
    private int color;

    private TerminalInputListener inputListener;

    /**
     * Mirror of the lines currently shown in outputView; the input listener holds the same list
     * and adds typed input to it.
     */
    private ArrayList<String> outputLines = new ArrayList<>();

    public TerminalWidget() {
        super(LayoutIds.control_terminal, WidgetType.TERMINAL.getEmptyTitleResId());
    }

    /**
     * Once laid out, getLineTop(lineCount) is the bottom of the text, so the target is that bottom
     * minus the view height plus top padding. For example, 500 px of text in a 200 px view with 10
     * px padding scrolls to 310; a target of 0 or less scrolls to the top. Without a layout, it
     * scrolls by the last line's bounds. If those have zero height, it adds a one-shot listener
     * that retries after the view gets a positive height and then removes itself.
     */
    private static void scrollToLastLine(TextView view, Rect outRect) {
        Layout layout = view.getLayout();
        if (layout != null) {
            AppLogger.getFactory().getLogger().debug("SCROLLTO scrollToLastLine");
            int lastLineTop = layout.getLineTop(view.getLineCount()) - view.getHeight() + view.getPaddingTop();
            boolean canScroll = lastLineTop > 0;
            if (canScroll) {
                view.scrollTo(0, lastLineTop);
            } else {
                view.scrollTo(0, 0);
            }
        } else {
            view.getLineBounds(view.getLineCount() - 1, outRect);
            view.scrollTo(0, outRect.bottom - view.getHeight() + view.getPaddingTop());
            if (outRect.height() == 0) {
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        int height = bottom - top;
                        if (height > 0) {
                            AppLogger.getFactory().getLogger().debug("SCROLLTO onLayoutChange");
                            scrollToLastLine((TextView) v, new Rect()); // recursive
                            v.removeOnLayoutChangeListener(this);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBind(View view, Project project, Widget widget) {
        setTitle(widget.getLabel());
        updatePinName(project, widget);

        Terminal terminal = (Terminal) widget;
        List<String> lines = terminal.getLines();
        int newSize = lines.size();
        String outputText = outputView.getText().toString();

        boolean isAttachNewLine = terminal.isAttachNewLine();
        boolean needAutoScroll = true;

        // An empty model clears the text; if the text was already empty nothing changed, so no
        // scroll is done.
        if (lines.isEmpty()) {
            if (!TextUtils.isEmpty(outputText)) {
                outputView.setText("");
            } else {
                needAutoScroll = false;
            }
            outputLines.clear();
        } else {
            String delim = isAttachNewLine ? Terminal.NEW_LINE : "";
            int currentSize = outputLines.size();
            // With fewer model lines than shown lines the text is rebuilt from scratch, joined by
            // NEW_LINE when attachNewLine is on or with no separator otherwise.
            if (newSize < currentSize) {
                outputView.setText(TextUtils.join(delim, lines));
                outputLines.clear();
                outputLines.addAll(lines);
            } else {
                // smallChunk stays true only if each shown line equals the model line at the same
                // index. For example, shown [a, b] with model [a, b, c] appends only c, while
                // model [x, b, c] rewrites everything.
                boolean smallChunk = true;
                for (int i = 0; i < currentSize; ++i) {
                    smallChunk &= TextUtils.equals(lines.get(i), outputLines.get(i));
                }

                if (smallChunk) {
                    if (newSize > currentSize) {
                        for (int i = currentSize; i < newSize; ++i) {
                            String line = lines.get(i);
                            // A newline goes before an appended line only when the view already
                            // has text, so the output never starts with a separator.
                            if (isAttachNewLine && outputView.getText().length() > 0) {
                                outputView.append(Terminal.NEW_LINE);
                            }
                            outputView.append(line);
                            outputLines.add(line);
                        }
                    } else {
                        // Same lines as already shown, so nothing was added and the scroll
                        // position is left alone.
                        needAutoScroll = false;
                    }
                } else {
                    outputView.setText(TextUtils.join(delim, lines));
                    outputLines.clear();
                    outputLines.addAll(lines);
                }
            }
        }

        // After a change, auto-scroll keeps the last line visible; with auto-scroll off, a project
        // that is not active is reset to the top.
        if (needAutoScroll) {
            if (terminal.isAutoScrollOn()) {
                scrollToLastLine(outputView, scrollBounds);
            } else if (!project.isActive()) {
                outputView.scrollTo(0, 0);
            }
        }

        if (terminal.isTerminalInputOn() != inputVisible) {
            inputVisible = terminal.isTerminalInputOn();
            if (inputVisible) {
                inputView.setVisibility(View.VISIBLE);
            } else {
                inputView.setVisibility(View.GONE);
            }
        }

        // Both backgrounds take the new colour only when the model's colour differs from the
        // cached one.
        if (color != terminal.getColor()) {
            color = terminal.getColor();
            ((EditTextBackgroundDrawable) outputView.getBackground()).setColor(color);
            ((EditTextBackgroundDrawable) inputView.getBackground()).setColor(color);
        }

        if (textLight != terminal.isTextLightOn()) {
            textLight = terminal.isTextLightOn();
            if (textLight) {
                inputView.setTextColor(lightColor);
                // The hint uses the text colour at alpha 125 of 255, about half opacity.
                inputView.setHintTextColor(ColorUtils.setAlphaComponent(lightColor, 125));
                outputView.setTextColor(lightColor);
            } else {
                inputView.setTextColor(darkColor);
                inputView.setHintTextColor(ColorUtils.setAlphaComponent(darkColor, 125));
                outputView.setTextColor(darkColor);
            }
        }
    }

    @Override
    protected void applyWidgetStyle(Context context, View rootView, ThemesManager themesManager,
                                    AppTheme theme, Widget widget) {
        super.applyWidgetStyle(context, rootView, themesManager, theme, widget);

        Terminal terminal = (Terminal) widget;
        TerminalStyle terminalTextStyle = theme.widget.terminal;
        // Both the input and the output view use the theme's input-line text style.
        TextStyle textStyle = theme.getTextStyle(terminalTextStyle.getInputLineTextStyle());
        ThemedTextView.applyStyle(inputView, theme, textStyle);
        ThemedTextView.applyStyle(outputView, theme, textStyle);

        color = terminal.getColor();
        EditTextBackgroundDrawable outputBackground = (EditTextBackgroundDrawable) outputView.getBackground();
        outputBackground.applyTheme(context, theme, theme.widgetSettings.inputField);
        outputBackground.setColor(color);

        EditTextBackgroundDrawable inputBackground = (EditTextBackgroundDrawable) inputView.getBackground();
        inputBackground.applyTheme(context, theme, theme.widgetSettings.inputField);
        inputBackground.setColor(color);

        // Stored so onBind can switch text colours later without reading the theme again.
        lightColor = theme.parseColor(terminalTextStyle.getLightColor());
        darkColor = theme.parseColor(terminalTextStyle.getDarkColor());

        textLight = terminal.isTextLightOn();
        if (textLight) {
            inputView.setTextColor(lightColor);
            outputView.setTextColor(lightColor);
        } else {
            inputView.setTextColor(darkColor);
            outputView.setTextColor(darkColor);
        }
    }

    @Override
    protected void initViews(Context context, View rootView, Project project, Widget widget) {
        super.initViews(context, rootView, project, widget);

        // Cleared because outputView's text is reset to empty below, keeping the mirror in step
        // with the view.
        outputLines.clear();

        outputView = rootView.findViewById(ViewIds.terminal_output);
        outputView.setBackground(new EditTextBackgroundDrawable());
        outputView.setMovementMethod(new ScrollingMovementMethod());
        outputView.setTag(0);
        outputView.setGravity(Gravity.NO_GRAVITY);
        outputView.setText("");

        inputView = rootView.findViewById(ViewIds.terminal_input);
        inputView.setBackground(new EditTextBackgroundDrawable());

        // The listener gets the same outputView and outputLines, so typed input is echoed at once
        // and added to the list onBind compares against.
        inputListener = new TerminalInputListener((Terminal) widget, project.getId(), outputView, outputLines);
        inputView.setOnEditorActionListener(inputListener);
    }

    @Override
    protected void releaseViews(View rootView) {
        super.releaseViews(rootView);
        // Release clears the listener's references, so a late editor action finds terminal null
        // and returns false.
        inputListener.release();

        outputLines.clear();

        outputView = null;
        inputView = null;
        inputListener = null;
    }

    @Override
    public void setEventListener(View rootView, WidgetEventListener eventListener) {
        super.setEventListener(rootView, eventListener);
        inputListener.setWidgetListener(eventListener);
    }

    /**
     * Handles the input field's editor actions: echoes the text into the output, records it in the
     * model and mirror, and sends it when the terminal has a pin.
     */
    private static class TerminalInputListener implements TextView.OnEditorActionListener {

        private Terminal terminal;
        private int projectId;

        private TextView outputView;
        private Rect scrollBounds = new Rect();

        private ArrayList<String> outputLines;

        private WidgetEventListener widgetListener;

        TerminalInputListener(Terminal terminal, int projectId, TextView outputView, ArrayList<String> outputLines) {
            this.terminal = terminal;
            this.projectId = projectId;
            this.outputView = outputView;
            this.outputLines = outputLines;
        }

        public void release() {
            this.terminal = null;
            this.outputView = null;
            this.outputLines = null;
        }

        public void setWidgetListener(WidgetEventListener widgetListener) {
            this.widgetListener = widgetListener;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // After release there is nothing to write to, so the action is not consumed.
            if (terminal == null) {
                return false;
            }

            // Send, done and IME_NULL (the enter key from a hardware keyboard) submit the input;
            // other actions are passed on.
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_NULL) {

                String input = v.getText().toString();
                // Empty input is still consumed by returning true, but nothing is sent or echoed.
                if (!TextUtils.isEmpty(input)) {

                    // The write action goes out only if the terminal has a pin and a listener is
                    // set; the local echo below happens either way.
                    if (terminal.isPinNotEmpty()) {
                        if (widgetListener != null) {
                            widgetListener.onServerAction(WriteValueAction.obtain(terminal, input, projectId));
                        }
                    }

                    v.setText("");

                    // The echo has the form "> text\n", e.g. input "ls" gives "> ls\n"; it is
                    // appended and scrolled into view at once.
                    String appendingLine = String.format("> %s\n", input);
                    if (outputView != null) {
                        outputView.append(appendingLine);
                        scrollToLastLine(outputView, scrollBounds);
                    }

                    // The model stores the formatted echo line, while outputLines stores the raw
                    // input.
                    terminal.addLine(appendingLine);
                    outputLines.add(input);
                }
                return true;
            }
            return false;
        }

    }

}
