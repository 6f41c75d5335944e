/*
 * Two-value kind stored in CardMetaData and compared by identity in its equals.
 */
package de.talnetec.inappsdk;

/**
 * Whether a card brand debits the account directly or gives credit.
 */
enum CardType {
    DEBIT,
    CREDIT
}
