/*
 * Lets callers start a session on a CommunicationService, log in with a token and email, and stop
 * it.
 */
package com.zenbefen.android.login;

import com.zenbefen.android.communication.CommunicationService;

public interface SessionController {

    void start(CommunicationService service);

    void login(String token, String email);

    void stop();

}
