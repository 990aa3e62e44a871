/*
 * Moves events from transports, sensors, location and push-token callbacks onto this Handler's
 * thread as Messages, then hands each one to CommunicationService by its message code. Each post
 * method packs its arguments into what/arg1/arg2/obj, and handleMessage unpacks them under the
 * same code, so a code or slot change must be made on both sides. Sensor and transport events
 * travel in pooled holder objects: they are taken from a pool when posted and put back after being
 * handled. Some codes catch and log exceptions, but 14, 15, 40, 41 and 50 let them escape
 * handleMessage.
 */
package com.zenbefen.android.communication;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

final class CommunicationHandler extends Handler {

    private final CommunicationService service;

    CommunicationHandler(CommunicationService service) {
        this.service = service;
    }

    void postConnectionChange(boolean isConnected) {
        // The flag travels as arg1 = 1 or 0, and case 13 turns it back into a boolean by testing
        // arg1 == 1.
        sendMessage(obtainMessage(13, isConnected ? 1 : 0, 0));
    }

    void postHeartbeat(int counter) {
        // The counter goes in arg1, which case 14 passes on. The -1 in arg2 is never read.
        sendMessage(obtainMessage(14, counter, -1));
    }

    void postFcmToken(String token) {
        // A null token is posted like any other but dropped by case 50, which stores non-null
        // tokens through toString().
        sendMessage(obtainMessage(50, token));
    }

    void postLocation(Location location) {
        sendMessage(obtainMessage(40, location));
    }

    void postReadMessage(int actionId, ResponseWithBody response) {
        // The action id rides in arg1 and the response in obj. Case 12 passes both to
        // processTransportBody.
        sendMessage(obtainMessage(12, actionId, 0, response));
    }

    void postReadResponse(int actionId, Response response) {
        sendMessage(obtainMessage(11, actionId, 0, response));
    }

    void postWidgetValue(WidgetType widgetType, String value) {
        // The holder comes from a pool and is put back once case 41 has read it, so callers must
        // not keep a reference to it after posting.
        SensorUpdate info = SensorUpdate.obtain(widgetType, value);
        sendMessage(obtainMessage(41, info));
    }

    void postTransportEvent(int transportId, int transportKind, int code) {
        TransportEvent info = TransportEvent.obtain(transportId, transportKind, code);
        // Transport events use code 0. Case 0 recycles the holder after handleTransportError,
        // whether that call returned or threw.
        sendMessage(obtainMessage(0, info));
    }

    @Override
    public void handleMessage(Message msg) {
        // Each case must match the what code and argument slots used by the post method that
        // produced it.
        switch (msg.what) {
            case 10: {
                ServerResponse response = (ServerResponse) msg.obj;
                try {
                    service.notifyServerResponse(response);
                } catch (Exception e) {
                    AppLogger.logError("ServerService", "SERVER_RESPONSE", e);
                }
                break;
            }
            case 11: {
                Response response = (Response) msg.obj;
                try {
                    service.processTransportResponse(msg.arg1, response);
                } catch (Exception e) {
                    AppLogger.logError("ServerService", "READ_RESPONSE", e);
                }
                break;
            }
            case 12: {
                ResponseWithBody response = (ResponseWithBody) msg.obj;
                try {
                    service.processTransportBody(msg.arg1, response);
                } catch (Exception e) {
                    AppLogger.logError("ServerService", "READ_MESSAGE", e);
                }
                break;
            }
            case 13: {
                try {
                    service.notifyConnectionChanged(msg.arg1 == 1);
                } catch (Exception e) {
                    AppLogger.logError("ServerService", "CONNECTION_CHANGE", e);
                }
                break;
            }
            case 14: {
                // This call has no try/catch, unlike the response and connection cases, so an
                // exception here leaves handleMessage.
                service.handleStateChange(msg.arg1);
                break;
            }
            case 15: {
                service.sendServerAction((ServerAction) msg.obj);
                break;
            }
            case 40: {
                service.onLocationChanged((Location) msg.obj);
                break;
            }
            case 41: {
                // The instanceof test also rejects a null obj. Anything that is not a SensorUpdate
                // is ignored and nothing is recycled.
                if (msg.obj instanceof SensorUpdate) {
                    SensorUpdate info = (SensorUpdate) msg.obj;
                    service.updateWidgetValue(info.widgetType, info.value);
                    // Recycling comes only after both fields are read, because another thread's
                    // obtain may reuse and overwrite the holder as soon as it is back in the pool.
                    info.recycle();
                }
                break;
            }
            case 50: {
                if (msg.obj != null) {
                    // The token is stored on the service before push registration runs for every
                    // project.
                    service.fcmToken = msg.obj.toString();
                    service.registerPushForAllProjects();
                }
                break;
            }
            case 0: {
                if (msg.obj instanceof TransportEvent) {
                    TransportEvent info = (TransportEvent) msg.obj;
                    try {
                        service.handleTransportError(info.transportId, info.transportKind, info.code);
                    } catch (Exception e) {
                        AppLogger.logError("ServerService", "TransportEvent", e);
                    }
                    // Recycling sits after the catch, so the holder goes back to the pool even
                    // when handleTransportError throws.
                    info.recycle();
                }
                break;
            }
        }
    }

    /**
     * Reusable carrier for transport events. The pool is a concurrent queue because obtain runs on
     * posting threads while recycle runs on the handler's thread. The pool has no size limit: it
     * grows to the largest number of events in flight at once.
     */
    private static final class TransportEvent {

        private static final AbstractQueue<TransportEvent> pool = new ConcurrentLinkedQueue<>();

        public static TransportEvent obtain(int transportId, int transportKind, int code) {
            // A pooled instance is reused with all three fields overwritten, so no value from its
            // previous use leaks through. A new instance is created only when the pool is empty.
            TransportEvent info = pool.poll();
            if (info == null) {
                info = new TransportEvent(transportId, transportKind, code);
            } else {
                info.transportId = transportId;
                info.transportKind = transportKind;
                info.code = code;
            }

            return info;
        }

        int transportId;
        int transportKind;
        int code;

        private TransportEvent(int transportId, int transportKind, int code) {
            this.transportId = transportId;
            this.transportKind = transportKind;
            this.code = code;
        }

        /**
         * After this call the instance may be handed to another caller at any time, so the caller
         * must stop using it.
         */
        void recycle() {
            pool.offer(this);
        }

    }

    /**
     * Same pooling scheme as TransportEvent, carrying a widget type and its formatted reading from
     * the sensor listener to case 41.
     */
    private static final class SensorUpdate {

        private static final AbstractQueue<SensorUpdate> pool = new ConcurrentLinkedQueue<>();

        public static SensorUpdate obtain(WidgetType widgetType, String value) {
            // When the pool is empty a new holder is created; otherwise both fields of a reused
            // holder are replaced.
            SensorUpdate info = pool.poll();
            if (info == null) {
                info = new SensorUpdate(widgetType, value);
            } else {
                info.widgetType = widgetType;
                info.value = value;
            }

            return info;
        }

        WidgetType widgetType;
        String value;

        SensorUpdate(WidgetType widgetType, String value) {
            this.widgetType = widgetType;
            this.value = value;
        }

        void recycle() {
            pool.offer(this);
        }

    }

}
