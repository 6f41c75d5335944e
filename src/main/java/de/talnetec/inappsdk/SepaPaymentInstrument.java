/*
 * A payment instrument of type SEPA that carries an IBAN and an optional BIC. Gson maps these two
 * fields under the keys iban and bic. In a Parcel they follow the fields written by
 * PaymentInstrument, and CREATOR rebuilds the object through the private Parcel constructor.
 */
package de.talnetec.inappsdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Describes a SEPA account: an IBAN and, optionally, a BIC.
 */
public class SepaPaymentInstrument extends PaymentInstrument {

    private static final String PAYMENT_INSTRUMENT_IBAN = "iban";
    private static final String PAYMENT_INSTRUMENT_BIC = "bic";

    @SerializedName(PAYMENT_INSTRUMENT_IBAN)
    private String iban;

    @SerializedName(PAYMENT_INSTRUMENT_BIC)
    private String bic;

    /**
     * The platform looks this field up by the name CREATOR to unparcel the class.
     */
    public static final Parcelable.Creator<SepaPaymentInstrument> CREATOR
            = new Parcelable.Creator<SepaPaymentInstrument>() {

        @Override
        public SepaPaymentInstrument createFromParcel(Parcel in) {
            return new SepaPaymentInstrument(in);
        }

        @Override
        public SepaPaymentInstrument[] newArray(int size) {
            return new SepaPaymentInstrument[size];
        }
    };

    /**
     * Must read in the order writeToParcel writes: superclass fields first, then iban and bic.
     */
    private SepaPaymentInstrument(Parcel in) {
        super(in);
        iban = in.readString();
        bic = in.readString();
    }

    /**
     * Constructor for a SEPA payment instrument
     *
     * @param iban the account's IBAN
     * @param bic  the bank's BIC, or null
     */
    public SepaPaymentInstrument(@NonNull String iban, @Nullable String bic) {
        // The type is fixed to SEPA; this class passes null for the superclass's two other values.
        super(PaymentInstrumentType.SEPA, null, null);
        this.iban = iban;
        this.bic = bic;
    }

    public String getIban() {
        return iban;
    }

    public String getBic() {
        return bic;
    }

    @Override
    public int describeContents() {
        // Nothing in this object is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null BIC is written as a null string and read back as null by the Parcel constructor.
        dest.writeString(iban);
        dest.writeString(bic);
    }
}
