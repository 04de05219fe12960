package com.dalnobex.event.helper.mvp;

/**
 * Network state and the answers to a rejected session. Java, so Kotlin callers may use
 * isNetworkConnected both as a call and as a property.
 */
public interface INetworkManager extends ICredentialCallback {

    boolean isNetworkConnected();
}
