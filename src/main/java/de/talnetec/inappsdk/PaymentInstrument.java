package de.talnetec.inappsdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Payment instrument parcelable object.
 */
public class PaymentInstrument implements Parcelable {

    public static final String PAYMENT_INSTRUMENT_TYPE = "type";
    @SerializedName("type")
    protected PaymentInstrumentType type;

    public static final String PAYMENT_INSTRUMENT_IDENTIFIER = "identifier";
    @SerializedName("identifier")
    protected String identifier;

    public static final String PAYMENT_INSTRUMENT_SORT_INDEX = "sortIndex";
    @SerializedName("sortIndex")
    protected Integer sortIndex;

    /**
     * Fields must be read in the order writeToParcel writes them: type, identifier, sortIndex.
     */
    PaymentInstrument(Parcel in) {
        type = (PaymentInstrumentType) in.readSerializable();
        identifier = in.readString();
        sortIndex = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<PaymentInstrument> CREATOR = new Creator<PaymentInstrument>() {
        @Override
        public PaymentInstrument createFromParcel(Parcel in) {
            return new PaymentInstrument(in);
        }

        @Override
        public PaymentInstrument[] newArray(int size) {
            return new PaymentInstrument[size];
        }
    };

    /**
     * Creates payment instrument entity with type and identifier.
     *
     * @param type       Payment instrument type.
     * @param identifier Payment instrument identifier obtained from payers token.
     */
    public PaymentInstrument(@Nullable PaymentInstrumentType type, @Nullable String identifier) {
        // Instruments made through the public constructor get sort index 0.
        this(type, identifier, 0);
    }

    /**
     * Creates payment instrument entity with type, identifier and sort index.
     *
     * @param type       Payment instrument type.
     * @param identifier Payment instrument identifier obtained from payers token.
     * @param sortIndex  Sort index for payment instrument.
     */
    PaymentInstrument(@Nullable PaymentInstrumentType type, @Nullable String identifier, @NonNull Integer sortIndex) {
        this.type = type;
        this.identifier = identifier;
        this.sortIndex = sortIndex;
    }

    public String getPaymentInstrumentIdentifier() {
        return identifier;
    }

    public PaymentInstrumentType getPaymentInstrumentType() {
        return type;
    }

    Integer getSortIndex() {
        return sortIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor. writeValue
        // keeps a null sort index, which every public subclass constructor gives.
        dest.writeSerializable(type);
        dest.writeString(identifier);
        dest.writeValue(sortIndex);
    }
}
