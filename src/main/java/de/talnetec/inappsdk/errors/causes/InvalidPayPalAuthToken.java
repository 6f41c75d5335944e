/*
 * Gives PayPal auth-token failures their own ErrorCause subtype, passing code and message on
 * unchanged.
 */
package de.talnetec.inappsdk.errors.causes;

import de.talnetec.inappsdk.errors.codes.ErrorCode;

public class InvalidPayPalAuthToken extends ErrorCause {
    public InvalidPayPalAuthToken(final ErrorCode type, final String detailMessage) {
        super(type, detailMessage);
    }
}
