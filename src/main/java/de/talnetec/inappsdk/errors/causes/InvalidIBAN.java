/*
 * Gives IBAN failures their own ErrorCause subtype, passing code and message on unchanged.
 */
package de.talnetec.inappsdk.errors.causes;

import de.talnetec.inappsdk.errors.codes.ErrorCode;

public class InvalidIBAN extends ErrorCause {
    public InvalidIBAN(final ErrorCode type, final String detailMessage) {
        super(type, detailMessage);
    }
}
