/*
 * Checks the Greenhouse project's automation widgets through an AppHost made fresh for each test.
 * One test reads an eventor rule and webhook settings from the project and renders both through
 * their controllers. It then changes one field of each in the app and sends the whole widgets as
 * UpdateWidgetActions. Once the server shows the change, it checks that the server's copy kept the
 * untouched fields. The other test has the server make a bridge write from the sensor device and
 * waits until the valve device's virtual pin shows it in the app and on the server.
 */
package com.zenbefen.android.widget.dashboard.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.jobs.Greenhouse;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.other.eventor.Eventor;
import com.zenbefen.android.model.widget.other.eventor.Rule;
import com.zenbefen.android.model.widget.other.eventor.model.action.Notify;
import com.zenbefen.android.model.widget.other.eventor.model.action.SetPin;
import com.zenbefen.android.model.widget.other.eventor.model.condition.GreaterThan;
import com.zenbefen.android.model.widget.other.webhook.SupportedWebhookMethod;
import com.zenbefen.android.model.widget.other.webhook.WebHook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import android.content.Intent;

import cc.zenbefen.appexport.AppHost;

/**
 * The Greenhouse project's eventor, webhook and bridge widgets against the stand-in: the eventor's
 * rules and the webhook's settings kept with the project, and a device's bridge write reaching
 * the other device's pin in the app.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AutomationWidgetsTest {

    /**
     * One host per test: created in setUp, closed in tearDown.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = Greenhouse.logIn();
    }

    @After
    public void tearDown() {
        // JUnit runs this after failed tests too, so the host is closed even when an assertion or
        // a waitFor timeout ends the test early.
        host.close();
    }

    @Test
    public void eventorRulesAndWebhookSettingsAreKeptWithTheProject() {
        Project project = Greenhouse.project();

        // The casts tie the test to the profile: if the widget at that id is another type, a
        // ClassCastException fails the test before any assertion.
        Eventor eventor = (Eventor) project.getWidget(Greenhouse.EVENTOR_ID);
        assertEquals(1, eventor.getRules().size());
        Rule rule = eventor.getRules().get(0);
        // A delta of 0.0 demands exact equality, which holds here because 30.0 is exactly
        // representable as a double.
        assertEquals(30.0, ((GreaterThan) rule.condition).value, 0.0);
        assertEquals(2, rule.actions.size());
        assertEquals("1", ((SetPin) rule.actions.get(0)).value);
        assertEquals("Too hot in the greenhouse", ((Notify) rule.actions.get(1)).message);

        WebHook webHook = (WebHook) project.getWidget(Greenhouse.WEBHOOK_ID);
        assertEquals("https://hooks.example.com/greenhouse/pin/", webHook.getUrl());
        assertEquals(SupportedWebhookMethod.POST, webHook.getMethod());
        assertEquals("application/json", webHook.getHeader("Content-Type").value);

        // Both show on the dashboard through their controllers.
        View eventorView = new EventorWidgetController().createView(host.app, project, eventor);
        View webhookView = new WebhookWidgetController().createView(host.app, project, webHook);
        assertNotNull(eventorView);
        assertNotNull(webhookView);

        // Changed in the app and sent as the app sends a widget: the server keeps the change and
        // the rest of the rules and settings.
        CommunicationService.CommunicationBinder binder = (CommunicationService.CommunicationBinder)
                host.getService().onBind(new Intent(host.app, CommunicationService.class));
        // The binder comes straight from onBind on the host's service, so sendAction is called
        // directly. Only isActive and the body change locally, but each action carries the whole
        // widget object.
        rule.isActive = false;
        webHook.setBody("{\"temperature\": \"/pin/\"}");
        binder.sendAction(new UpdateWidgetAction(Greenhouse.PROJECT_ID, eventor));
        binder.sendAction(new UpdateWidgetAction(Greenhouse.PROJECT_ID, webHook));
        // Both waits poll the server's JSON rather than the app's model, since the local objects
        // already hold the new values and would pass at once.
        host.waitFor("the paused rule on the server", () -> !serverWidget(Greenhouse.EVENTOR_ID)
                .getAsJsonArray("rules").get(0).getAsJsonObject().get("isActive").getAsBoolean());
        host.waitFor("the webhook's body on the server", () -> "{\"temperature\": \"/pin/\"}"
                .equals(serverWidget(Greenhouse.WEBHOOK_ID).get("body").getAsString()));

        // With the changes confirmed, these checks show the update did not drop the rest: the GT
        // condition at 30, trigger pin 1, the SETPIN target pin 5, the notify message and the
        // Content-Type header.
        JsonObject storedRule = serverWidget(Greenhouse.EVENTOR_ID).getAsJsonArray("rules").get(0).getAsJsonObject();
        assertEquals("GT", storedRule.getAsJsonObject("condition").get("type").getAsString());
        assertEquals(30.0, storedRule.getAsJsonObject("condition").get("value").getAsDouble(), 0.0);
        assertEquals(1, storedRule.getAsJsonObject("triggerPin").get("pin").getAsInt());
        JsonArray actions = storedRule.getAsJsonArray("actions");
        assertEquals("SETPIN", actions.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals(5, actions.get(0).getAsJsonObject().getAsJsonObject("pin").get("pin").getAsInt());
        assertEquals("Too hot in the greenhouse", actions.get(1).getAsJsonObject().get("message").getAsString());

        JsonObject storedHook = serverWidget(Greenhouse.WEBHOOK_ID);
        assertEquals("https://hooks.example.com/greenhouse/pin/", storedHook.get("url").getAsString());
        assertEquals("POST", storedHook.get("method").getAsString());
        JsonObject header = storedHook.getAsJsonArray("headers").get(0).getAsJsonObject();
        assertEquals("Content-Type", header.get("name").getAsString());
        assertEquals("application/json", header.get("value").getAsString());
    }

    @Test
    public void bridgeWriteReachesTheOtherDevicesPin() throws Exception {
        // The widget is taken before the write, so the wait below proves this same object was
        // updated.
        OnePinWidget valveDisplay = (OnePinWidget) Greenhouse.project().getWidget(Greenhouse.VALVE_DISPLAY_ID);
        assertEquals(PinType.VIRTUAL, valveDisplay.getPinType());

        // The sensor board writes, through the project's bridge, to pin V5 of the board whose
        // token it names.
        host.server.bridgeWrite(AppHost.DEMO_EMAIL, Greenhouse.PROJECT_ID, Greenhouse.SENSOR_DEVICE_ID,
                "token-valve", 'v', 5, "1");

        // The app's value is polled first. The server's pin and the widget's target id then
        // confirm the value landed on VALVE_DEVICE_ID, not on SENSOR_DEVICE_ID, which sent it.
        host.waitFor("the valve's pin in the app", () -> "1".equals(valveDisplay.getValue()));
        assertEquals("1", host.server.getPinValue(AppHost.DEMO_EMAIL, Greenhouse.PROJECT_ID,
                Greenhouse.VALVE_DEVICE_ID, 'v', 5));
        assertEquals(Greenhouse.VALVE_DEVICE_ID, valveDisplay.getTargetId());
    }

    //---------------------------------------------------------------------------------------------

    private JsonObject serverWidget(int widgetId) {
        // The account is fixed to AppHost.DEMO_EMAIL, the same one the bridge write in the second
        // test uses.
        return host.serverWidget(AppHost.DEMO_EMAIL, widgetId);
    }
}
