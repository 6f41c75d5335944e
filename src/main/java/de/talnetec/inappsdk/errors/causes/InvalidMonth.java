/*
 * Gives month failures their own ErrorCause subtype, passing code and message on unchanged.
 */
package de.talnetec.inappsdk.errors.causes;

import de.talnetec.inappsdk.errors.codes.ErrorCode;

public class InvalidMonth extends ErrorCause {
    public InvalidMonth(final ErrorCode type, final String detailMessage) {
        super(type, detailMessage);
    }
}
