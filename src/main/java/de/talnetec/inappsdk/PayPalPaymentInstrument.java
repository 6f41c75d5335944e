/*
 * A PayPal payment instrument that adds an auth token to the shared PaymentInstrument fields. It
 * can be serialized by Gson under authToken and passed as an Android Parcelable, and
 * validateAuthToken exposes the validator's token check to callers.
 */
package de.talnetec.inappsdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Describes a PayPalPaymentInstrument
 */
public class PayPalPaymentInstrument extends PaymentInstrument {

    private static final String PAYMENT_INSTRUMENT_AUTH_TOKEN = "authToken";

    @SerializedName(PAYMENT_INSTRUMENT_AUTH_TOKEN)
    private String authToken;

    /**
     * Android uses this creator to rebuild instances from a Parcel, through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PayPalPaymentInstrument> CREATOR
            = new Parcelable.Creator<PayPalPaymentInstrument>() {

        @Override
        public PayPalPaymentInstrument createFromParcel(Parcel in) {
            return new PayPalPaymentInstrument(in);
        }

        @Override
        public PayPalPaymentInstrument[] newArray(int size) {
            return new PayPalPaymentInstrument[size];
        }
    };

    private PayPalPaymentInstrument(Parcel in) {
        // The superclass reads its fields first, then authToken, mirroring the order in
        // writeToParcel. Changing one order without the other misreads the parcel.
        super(in);
        authToken = in.readString();
    }

    /**
     * Constructor for a PayPal payment instrument
     *
     * @param authToken PayPal authorization token
     */
    public PayPalPaymentInstrument(String authToken) {
        // The type is fixed to PAYPAL, and the other two superclass arguments are null for this
        // instrument.
        super(PaymentInstrumentType.PAYPAL, null, null);
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(authToken);
    }

    /**
     * Validates a PayPal authentication token.
     *
     * @param authToken PayPal authentication token
     * @return ValidationResult
     */
    public static ValidationResult validateAuthToken(@NonNull String authToken) {
        PayPalPaymentInstrumentValidator validator = new PayPalPaymentInstrumentValidator();
        // Wraps the validator's ErrorCause, which is null when the token is neither null nor
        // empty.
        return new ValidationResult(validator.validateAuthToken(authToken));
    }

}
