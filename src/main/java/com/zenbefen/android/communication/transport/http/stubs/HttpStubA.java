/*
 * Empty class with no fields or methods in the HTTP stubs package.
 */
package com.zenbefen.android.communication.transport.http.stubs;

public class HttpStubA {
}
