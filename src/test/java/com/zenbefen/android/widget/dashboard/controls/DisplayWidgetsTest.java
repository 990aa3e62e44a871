package com.zenbefen.android.widget.dashboard.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.activity.SuperGraphActionsActivity;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.displays.Terminal;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.interfaces.Table;
import com.zenbefen.android.model.widget.interfaces.map.Map;
import com.zenbefen.android.model.widget.interfaces.map.Point;
import com.zenbefen.android.widget.VideoPlayerView;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.dashboard.views.gauge.GaugeView;
import com.zenbefen.android.widget.dashboard.views.lcd.LCDView;
import com.zenbefen.android.widget.dashboard.views.led.LEDStateView;
import com.zenbefen.android.widget.dashboard.views.level.LevelView;
import com.zenbefen.android.widget.dashboard.views.map.RoundedMapLayout;
import com.zenbefen.android.widget.dashboard.views.supergraph.SuperGraphChart;
import com.zenbefen.android.widget.dashboard.views.supergraph.SuperGraphPeriodPickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The display widgets of issue 10 on a dashboard that a new user opens from the app's start,
 * against the stand-in server (displays-profile.json): what a device sends through the server
 * reaches the widgets, and what the user does on them reaches the server. Graphics are the real
 * (native) ones, since the dashboard fits its text sizes by measuring fonts.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayWidgetsTest {

    private static final String PROFILE = "displays-profile.json";
    private static final String VIDEO_URL = "rtsp://camera.example.com/live";

    private DisplaysDashboard run;

    @After
    public void tearDown() {
        if (run != null) {
            run.close();
        }
    }

    private DisplaysDashboard open() throws Exception {
        run = DisplaysDashboard.open(DisplayWidgetsTest.class, PROFILE);
        return run;
    }

    @Test
    public void valueDisplayGaugeLevelAndLedShowRelayedValues() throws Exception {
        open();

        run.relay(1, "42.567");
        run.relay(2, "21.46");
        run.relay(3, "150");
        run.relay(4, "128");
        DisplaysDashboard.waitFor("the relayed values", () -> "128".equals(((OnePinWidget) run.widget(4)).getValue()));
        DisplaysDashboard.idle();

        // The value display keeps two decimals at most.
        WidgetValueLayout valueLayout = run.find(1, WidgetValueLayout.class);
        assertEquals("42.57", valueLayout.getValueView().getText().toString());

        // The gauge's needle is at the value, and its text follows the widget's format.
        GaugeView gauge = run.find(2, GaugeView.class);
        assertEquals(21.46f, gauge.getProgress(), 0.001f);
        assertEquals(50f, gauge.getMax(), 0f);
        assertEquals("21.5 C", String.valueOf((CharSequence) ReflectionHelpers.getField(gauge, "progressText")));

        // The level bar counts from the widget's minimum up to its maximum.
        LevelView level = run.find(3, LevelView.class);
        assertEquals(200f, level.getMax(), 0f);
        assertEquals(150f, level.getProgress(), 0f);
        assertEquals("150", ((TextView) run.view(3).findViewById(ViewIds.pin)).getText().toString());

        // The LED's brightness is the value on its 0..255 scale.
        LEDStateView led = run.find(4, LEDStateView.class);
        assertEquals(128, (int) ReflectionHelpers.getField(led, "alpha"));

        // A value above the gauge's range puts the needle at its end.
        run.relay(2, "80");
        DisplaysDashboard.waitFor("the gauge at its end", () -> gauge.getProgress() == 50f);
    }

    @Test
    public void lcdShowsItsLines() throws Exception {
        open();

        run.relay(5, "21");
        run.relay(6, "55.37");
        LCDView lcd = run.find(5, LCDView.class);
        DisplaysDashboard.waitFor("the LCD's lines", () -> lcdText(lcd).startsWith("Temp 21") && lcdText(lcd).contains("55"));

        // The first line is padded to the 16 characters of a row; the second follows its format.
        assertEquals("Temp 21         Hum 55.4%       ", lcdText(lcd));
    }

    @Test
    public void terminalShowsWhatTheDeviceSendsAndSendsWhatTheUserTypes() throws Exception {
        open();

        TextView output = (TextView) run.view(6).findViewById(ViewIds.terminal_output);
        run.relay(7, "Booted v1.2");
        DisplaysDashboard.waitFor("the device's line in the terminal", () -> output.getText().toString().contains("Booted v1.2"));

        EditText input = (EditText) run.view(6).findViewById(ViewIds.terminal_input);
        input.setText("led on");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        run.serve("the typed line on the server", () -> "led on".equals(run.pinValue(7)));

        // The line is echoed in the terminal and the input is cleared for the next one.
        assertTrue(output.getText().toString().contains("> led on"));
        assertEquals("", input.getText().toString());
        assertTrue(((Terminal) run.widget(6)).getLines().contains("> led on\n"));
    }

    @Test
    public void tableAddsSelectsAndReordersRowsAsCommanded() throws Exception {
        open();

        run.relay(8, "add\u00001\u0000Kitchen\u000021");
        run.relay(8, "add\u00002\u0000Hall\u000019");
        run.relay(8, "add\u00003\u0000Porch\u000012");
        RecyclerView table = (RecyclerView) run.view(7).findViewById(ViewIds.table);
        DisplaysDashboard.waitFor("three rows", () -> table.getAdapter() != null && table.getAdapter().getItemCount() == 3);
        assertEquals(List.of("Kitchen", "Hall", "Porch"), shownNames(table));

        run.relay(8, "deselect\u00002");
        run.relay(8, "order\u00000\u00002");
        Table model = (Table) run.widget(7);
        DisplaysDashboard.waitFor("the new order", () -> shownNames(table).equals(List.of("Hall", "Porch", "Kitchen")));
        assertFalse(model.getRows().get(0).isSelected());
        assertTrue(model.getRows().get(1).isSelected());

        // A row's value is updated in place.
        run.relay(8, "update\u00003\u0000Porch\u000014");
        DisplaysDashboard.waitFor("the updated value", () -> "14".equals(model.getRows().get(1).getValue()));
    }

    @Test
    public void mapShowsItsPoints() throws Exception {
        open();

        run.relay(9, "1\u000052.37\u00004.89\u0000Truck 1");
        run.relay(9, "2\u000052.09\u00005.12\u0000Truck 2");
        Map map = (Map) run.widget(8);
        DisplaysDashboard.waitFor("two points", () -> map.getPoints().size() == 2);

        Point second = map.getPoints().get(1);
        assertEquals("Truck 2", second.label);
        assertEquals(52.09f, second.lat, 0.0001f);
        assertEquals(5.12f, second.lon, 0.0001f);

        // A point sent again moves; the map is live while the project runs.
        run.relay(9, "1\u000052.40\u00004.90\u0000Truck 1");
        DisplaysDashboard.waitFor("the moved point", () -> map.getPoints().get(1).lat == 52.40f);
        assertEquals(2, map.getPoints().size());
        RoundedMapLayout mapLayout = run.find(8, RoundedMapLayout.class);
        assertTrue(mapLayout.isEnabled());
        assertNotNull(mapLayout.findViewById(ViewIds.mapview));
    }

    @Test
    public void superGraphLoadsItsHistoryForTheChosenPeriodAndDrawsItsStreams() throws Exception {
        long now = System.currentTimeMillis();
        run = DisplaysDashboard.openWith(DisplayWidgetsTest.class, PROFILE, server -> {
            server.addPinHistory(DisplaysDashboard.EMAIL, 1, 0, 'v', 10, "20", now - 30 * 60000L);
            server.addPinHistory(DisplaysDashboard.EMAIL, 1, 0, 'v', 10, "22", now - 20 * 60000L);
            server.addPinHistory(DisplaysDashboard.EMAIL, 1, 0, 'v', 10, "15", now - 3 * 3600000L);
            server.addPinHistory(DisplaysDashboard.EMAIL, 1, 0, 'v', 11, "40", now - 10 * 60000L);
        });

        SuperGraph graph = (SuperGraph) run.widget(9);
        GraphDataStream temp = graph.getDataStreams().get(0);
        GraphDataStream hum = graph.getDataStreams().get(1);
        // The graph asks for its period (one hour) as the project starts.
        run.serve("the hour's history", () -> temp.getValues().size() == 2 && hum.getValues().size() == 1);
        assertEquals(20f, temp.getValues().get(0).y, 0f);
        assertEquals(22f, temp.getValues().get(1).y, 0f);

        // The user picks six hours: the older value comes too, and the chart draws both streams.
        SuperGraphChart chart = run.find(9, SuperGraphChart.class);
        SuperGraphPeriodPickerView picker = run.find(9, SuperGraphPeriodPickerView.class);
        tabOf(picker, GraphPeriod.SIX_HOURS).performClick();
        run.serve("six hours of history", () -> temp.getValues().size() == 3);
        assertEquals(GraphPeriod.SIX_HOURS, graph.getPeriod());
        assertEquals(15f, temp.getValues().get(0).y, 0f);
        DisplaysDashboard.waitFor("the six hours on the chart", () -> !chart.isEmpty()
                && chart.getLineData().getDataSetByIndex(0).getEntryCount() == 3);
        assertEquals(1, chart.getLineData().getDataSetByIndex(1).getEntryCount());
        draw(chart);

        // Back to one hour: the chart shows that hour again.
        tabOf(picker, GraphPeriod.ONE_HOUR).performClick();
        DisplaysDashboard.waitFor("the hour on the chart", () -> graph.getPeriod() == GraphPeriod.ONE_HOUR
                && chart.getLineData().getDataSetByIndex(0).getEntryCount() == 2);
        draw(chart);
    }

    @Test
    public void superGraphWithoutHistoryForThePeriodSaysSo() throws Exception {
        open();
        SuperGraph graph = (SuperGraph) run.widget(9);
        SuperGraphPeriodPickerView picker = run.find(9, SuperGraphPeriodPickerView.class);
        TextView message = (TextView) run.view(9).findViewById(ViewIds.graph_message);

        // The server has nothing for six hours (status 17): the graph stops loading and says so.
        tabOf(picker, GraphPeriod.SIX_HOURS).performClick();
        assertEquals(run.app.getString(com.zenbefen.android.StringIds.inform_loading), message.getText().toString());
        run.serve("the empty answer", () -> !graph.isOnLoading()
                && message.getText().toString().equals(run.app.getString(com.zenbefen.android.StringIds.prompt_no_enough_data)));
        assertEquals(View.VISIBLE, message.getVisibility());
        assertTrue(run.find(9, SuperGraphChart.class).isEmpty());
    }

    @Test
    public void superGraphActionsExportAndEraseReachTheServer() throws Exception {
        long now = System.currentTimeMillis();
        run = DisplaysDashboard.openWith(DisplayWidgetsTest.class, PROFILE, server ->
                server.addPinHistory(DisplaysDashboard.EMAIL, 1, 0, 'v', 10, "20", now - 30 * 60000L));

        run.view(9).findViewById(ViewIds.action_more).performClick();
        DisplaysDashboard.idle();
        Activity actions = run.follow(SuperGraphActionsActivity.class);

        actions.findViewById(ViewIds.action_export_data).performClick();
        DisplaysDashboard.idle();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.action_positive).performClick();
        run.serve("the export request", () -> run.server.getGraphExports(DisplaysDashboard.EMAIL).contains("1/9"));

        actions.findViewById(ViewIds.action_clear_history).performClick();
        DisplaysDashboard.idle();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.action_positive).performClick();
        run.serve("the erased history", () -> run.server.getPinHistory(DisplaysDashboard.EMAIL, 1, 0, 'v', 10).isEmpty());
    }

    @Test
    public void videoOpensItsStreamAddress() throws Exception {
        run = DisplaysDashboard.openWith(DisplayWidgetsTest.class, PROFILE, server -> {
        }, phone -> ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(VIDEO_URL), new ShadowMediaPlayer.MediaInfo(60000, 0)));

        VideoPlayerView player = run.find(10, VideoPlayerView.class);
        assertEquals(Uri.parse(VIDEO_URL), player.getVideoUri());
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        assertNotNull(mediaPlayer);
        assertEquals(DataSource.toDataSource(VIDEO_URL), shadowOf(mediaPlayer).getDataSource());

        // The project runs, so the stream plays once it is prepared.
        DisplaysDashboard.waitFor("the stream to play", player::isPlaying);
    }

    //---------------------------------------------------------------------------------------------

    private static String lcdText(LCDView lcd) {
        return new String((char[]) ReflectionHelpers.getField(lcd, "chars"));
    }

    private static List<String> shownNames(RecyclerView table) {
        table.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        table.layout(0, 0, 800, 1200);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            names.add(((TextView) table.getChildAt(i).findViewById(ViewIds.name)).getText().toString());
        }
        return names;
    }

    private static View tabOf(ViewGroup picker, GraphPeriod period) {
        View tab = picker.findViewWithTag(period);
        assertNotNull("a tab for " + period, tab);
        return tab;
    }

    private static void draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 400);
        view.draw(new Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888)));
    }
}
