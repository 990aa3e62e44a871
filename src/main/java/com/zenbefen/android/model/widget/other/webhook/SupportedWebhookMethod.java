/*
 * Lists the HTTP methods a webhook widget can be set to use.
 */
package com.zenbefen.android.model.widget.other.webhook;

public enum SupportedWebhookMethod {
    GET, POST, PUT, DELETE
}
