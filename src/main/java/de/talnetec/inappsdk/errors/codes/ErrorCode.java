/*
 * The common contract that lets both error enums expose a numeric code.
 */
package de.talnetec.inappsdk.errors.codes;

public interface ErrorCode {
    int getErrorCode();

}
