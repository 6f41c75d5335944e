/*
 * Parcelable, Gson-serialisable instrument holding an account number and a routing number on top
 * of PaymentInstrument's fields. The public constructor fixes the type DD and passes null for the
 * other two superclass values; the private one rebuilds an instance from a Parcel through CREATOR.
 * The data is only stored here; ApiRequestsValidator checks the digits and lengths.
 */
package de.talnetec.inappsdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Describes a direct debit from a bank account: an account number and the bank's routing number.
 */
public class DebitCardPaymentInstrument extends PaymentInstrument {

    private static final String PAYMENT_INSTRUMENT_ACCOUNT_NUMBER = "accountNumber";
    private static final String PAYMENT_INSTRUMENT_ROUTING_NUMBER = "routingNumber";

    /**
     * Written under the keys accountNumber and routingNumber in the JSON Gson builds.
     */
    @SerializedName(PAYMENT_INSTRUMENT_ACCOUNT_NUMBER)
    private String accountNumber;

    @SerializedName(PAYMENT_INSTRUMENT_ROUTING_NUMBER)
    private String routingNumber;

    /**
     * Android calls CREATOR to rebuild instances from a Parcel; newArray supplies the typed array
     * it needs for arrays of them.
     */
    public static final Parcelable.Creator<DebitCardPaymentInstrument> CREATOR
            = new Parcelable.Creator<DebitCardPaymentInstrument>() {

        @Override
        public DebitCardPaymentInstrument createFromParcel(Parcel in) {
            return new DebitCardPaymentInstrument(in);
        }

        @Override
        public DebitCardPaymentInstrument[] newArray(int size) {
            return new DebitCardPaymentInstrument[size];
        }
    };

    /**
     * Must read in the order writeToParcel writes: superclass fields first, then account and
     * routing number.
     */
    private DebitCardPaymentInstrument(Parcel in) {
        super(in);
        accountNumber = in.readString();
        routingNumber = in.readString();
    }

    /**
     * Constructor for a direct debit payment instrument
     *
     * @param accountNumber the bank account number
     * @param routingNumber the bank's routing number
     */
    public DebitCardPaymentInstrument(@NonNull String accountNumber, @NonNull String routingNumber) {
        // The account and routing numbers are not checked here; invalid values surface only when
        // ApiRequestsValidator runs on an API call.
        super(PaymentInstrumentType.DD, null, null);
        this.accountNumber = accountNumber;
        this.routingNumber = routingNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getRoutingNumber() {
        return routingNumber;
    }

    @Override
    public int describeContents() {
        // 0: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(accountNumber);
        dest.writeString(routingNumber);
    }
}
