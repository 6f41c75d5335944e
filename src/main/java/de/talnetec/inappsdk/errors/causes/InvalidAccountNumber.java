/*
 * Gives account-number failures their own ErrorCause subtype; the constructor passes code and
 * message on unchanged.
 */
package de.talnetec.inappsdk.errors.causes;

import de.talnetec.inappsdk.errors.codes.ErrorCode;

public class InvalidAccountNumber extends ErrorCause {
    public InvalidAccountNumber(final ErrorCode type, final String detailMessage) {
        super(type, detailMessage);
    }
}
