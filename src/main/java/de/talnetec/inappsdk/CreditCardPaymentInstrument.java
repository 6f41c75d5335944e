package de.talnetec.inappsdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import de.talnetec.inappsdk.errors.CallbackError;
import de.talnetec.inappsdk.errors.codes.ApiErrorCode;

/**
 * {@link CreditCardPaymentInstrument} represents the credit card information that will
 * be sent to the service.
 */
public class CreditCardPaymentInstrument extends PaymentInstrument {

    /**
     * These are the JSON keys sent to the service. Changing a constant changes the wire format.
     */
    private static final String PAYMENT_INSTRUMENT_PAN = "pan";
    private static final String PAYMENT_INSTRUMENT_EXPIRY_MONTH = "expiryMonth";
    private static final String PAYMENT_INSTRUMENT_EXPIRY_YEAR = "expiryYear";
    private static final String PAYMENT_INSTRUMENT_CVV = "cvv";
    private static final String PAYMENT_INSTRUMENT_BRAND = "brand";
    private static final String PAYMENT_INSTRUMENT_CARD_HOLDER = "cardHolder";

    @SerializedName(PAYMENT_INSTRUMENT_PAN)
    private String pan;

    @SerializedName(PAYMENT_INSTRUMENT_EXPIRY_MONTH)
    private String expiryMonth;

    @SerializedName(PAYMENT_INSTRUMENT_EXPIRY_YEAR)
    private String expiryYear;

    @SerializedName(PAYMENT_INSTRUMENT_CVV)
    private String cvv;

    @SerializedName(PAYMENT_INSTRUMENT_BRAND)
    private String brand;

    @SerializedName(PAYMENT_INSTRUMENT_CARD_HOLDER)
    private String cardHolder;

    /**
     * Required by Parcelable. It rebuilds instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<CreditCardPaymentInstrument> CREATOR =
            new Parcelable.Creator<CreditCardPaymentInstrument>() {
                @Override
                public CreditCardPaymentInstrument createFromParcel(Parcel source) {
                    return new CreditCardPaymentInstrument(source);
                }

                @Override
                public CreditCardPaymentInstrument[] newArray(int size) {
                    return new CreditCardPaymentInstrument[size];
                }
            };

    /**
     * Reads must follow writeToParcel's exact order after the superclass fields: pan, cvv, month,
     * year, holder, brand. Reordering only one side silently swaps values, because all six are
     * strings.
     */
    private CreditCardPaymentInstrument(Parcel source) {
        super(source);
        pan = source.readString();
        cvv = source.readString();
        expiryMonth = source.readString();
        expiryYear = source.readString();
        cardHolder = source.readString();
        brand = source.readString();
    }

    /**
     * CreditCardPaymentInstrument constructor.
     *
     * @param pan         card number.
     * @param cardHolder the card holder name.
     * @param expiryMonth the card expiry month. The value must be within the range 01 to 12.
     * @param expiryYear  the card expiry year.
     * @param cvv         3 or 4 digit number as displayed on the card.
     */
    public CreditCardPaymentInstrument(
            final String pan, final String cardHolder, final String expiryMonth,
            final String expiryYear, final String cvv) {
        super(PaymentInstrumentType.CC, null, null);
        this.pan = pan;
        this.cvv = cvv;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cardHolder = cardHolder;
        // The public constructor never sets a brand, so getBrand returns null unless the field was
        // filled another way, such as from a Parcel.
        this.brand = null;
    }

    /**
     * @return the credit card number.
     */
    public String getPan() {
        return pan;
    }

    /**
     * @return the credit card expiry month. The value must be within the range 01 to 12.
     */
    public String getExpiryMonth() {
        return expiryMonth;
    }

    /**
     * @return the credit card expiry year.
     */
    public String getExpiryYear() {
        return expiryYear;
    }

    /**
     * @return the credit card verification value. 3 or 4 digit number as displayed on the card.
     */
    public String getCvv() {
        return cvv;
    }

    /**
     * @return the credit card brand.
     */
    public String getBrand() {
        return brand;
    }

    /**
     * @return the credit card holder name.
     */
    public String getCardHolder() {
        return cardHolder;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first, matching the super(source) call that starts the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(pan);
        dest.writeString(cvv);
        dest.writeString(expiryMonth);
        dest.writeString(expiryYear);
        dest.writeString(cardHolder);
        dest.writeString(brand);
    }

    /**
     * Returns credit card number validation status.
     * This method does not call any server.
     *
     * @param pan The credit card number to validate.
     * @return {@link ValidationResult} of the card number validation.
     * @throws CallbackError when API is not initialized
     */
    public static ValidationResult validatePan(@Nullable String pan) {
        // A fresh default identifier is built on every call, so the result depends only on the
        // built-in brand table and no server is contacted.
        CardTypeIdentifier identifier = new CardTypeDefaultIdentifier();
        if (identifier == null) {
            throw new CallbackError(ApiErrorCode.API_NOT_INITIALIZED, "API not initialized");
        }
        CreditCardPaymentInstrumentValidator validator = new CreditCardPaymentInstrumentValidator();
        return new ValidationResult(validator.validateCardNumber(pan, identifier));
    }

    /**
     * @param cardHolder The card holder name.
     * @return {@link ValidationResult} of the card holder name validation.
     */
    public static ValidationResult validateCardHolder(@Nullable String cardHolder) {
        // Each static check builds its own validator, so nothing is kept between calls.
        CreditCardPaymentInstrumentValidator validator = new CreditCardPaymentInstrumentValidator();
        return new ValidationResult(validator.validateCardHolder(cardHolder));
    }

    /**
     * @param expiryMonth The credit card expiry month. The value must be within the range 01 to 12.
     * @return  {@link ValidationResult} of the card expiry month validation.
     */
    public static ValidationResult validateExpiryMonth(@Nullable String expiryMonth) {
        CreditCardPaymentInstrumentValidator validator = new CreditCardPaymentInstrumentValidator();
        return new ValidationResult(validator.validateCardMonth(expiryMonth));
    }

    /**
     * @param expiryYear The credit card expiry year.
     * @return  {@link ValidationResult} of the card expiry year validation.
     */
    public static ValidationResult validateExpiryYear(@Nullable String expiryYear) {
        CreditCardPaymentInstrumentValidator validator = new CreditCardPaymentInstrumentValidator();
        return new ValidationResult(validator.validateCardYear(expiryYear));
    }

    /**
     * @param cvv The credit card verification value. 3 or 4 digit number as displayed on the card.
     * @return  {@link ValidationResult} of the cvv validation.
     */
    public static ValidationResult validateCVV(@Nullable String cvv) {
        CreditCardPaymentInstrumentValidator validator = new CreditCardPaymentInstrumentValidator();
        return new ValidationResult(validator.validateCVV(cvv));
    }

}
