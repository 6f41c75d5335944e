package de.talnetec.inappsdk.listeners;

import de.talnetec.inappsdk.TalnetecApi;

/**
 * Success hands over the TalnetecApi instance; failure passes the Throwable.
 */
public interface RegistrationListener {
    void onRegistrationSuccessful(TalnetecApi api);
    void onRegistrationFailed(final Throwable throwable);
}
