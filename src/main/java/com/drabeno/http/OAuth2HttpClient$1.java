package com.drabeno.http;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Supplies the proxy credentials of the parent client.
 * 
 */
class OAuth2HttpClient$1 extends Authenticator {
    /** Our parent HTTP client. */
    OAuth2HttpClient client;

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {

        // Credentials are given only to proxy challenges; returning null for server challenges
        // leaves them unanswered.
        if (getRequestorType().equals(RequestorType.PROXY)) {
            // Fails with a null pointer if the client has no proxy password set.
            return new PasswordAuthentication(client.proxyUser, client.proxyPassword.toCharArray());
        } else {
            return null;
        }
    }
}
