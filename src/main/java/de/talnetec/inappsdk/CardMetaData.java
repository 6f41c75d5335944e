/*
 * Immutable brand record that CreditCardPaymentInstrumentValidator reads to limit card-number
 * length and to decide whether the CVV may be left out. Equality covers every field, so two
 * records differ when only one limit differs.
 */
package de.talnetec.inappsdk;

import android.support.annotation.NonNull;

/**
 * What is known of a card brand: its type, the shortest and longest card number (0 when not
 * known, which skips the length check) and whether its cards must carry a CVV.
 */
class CardMetaData {

    private final CardBrand brand;
    private final CardType type;
    /**
     * Both bounds are inclusive in the validator's check: with 16 and 19, numbers of 16 to 19
     * digits pass; a minLength of 0 disables the check whatever maxLength holds.
     */
    private final int minLength;
    private final int maxLength;
    private final boolean cvvRequired;

    CardMetaData(@NonNull CardBrand brand, @NonNull CardType type, int minLength, int maxLength, boolean cvvRequired) {
        this.brand = brand;
        this.type = type;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.cvvRequired = cvvRequired;
    }

    public CardBrand getBrand() {
        return brand;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public boolean isCvvRequired() {
        return cvvRequired;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CardMetaData that = (CardMetaData) o;

        if (minLength != that.minLength) return false;
        if (maxLength != that.maxLength) return false;
        if (cvvRequired != that.cvvRequired) return false;
        if (!brand.equals(that.brand)) return false;
        return type == that.type;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result * 31 + field; cvvRequired adds 1 or 0.
        int result = brand.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + minLength;
        result = 31 * result + maxLength;
        result = 31 * result + (cvvRequired ? 1 : 0);
        return result;
    }
}
