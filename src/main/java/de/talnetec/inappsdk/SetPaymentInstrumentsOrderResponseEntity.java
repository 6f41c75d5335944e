package de.talnetec.inappsdk;

import com.google.gson.annotations.SerializedName;

/**
 * Entity for parsing the response for reordering payment instruments
 */
class SetPaymentInstrumentsOrderResponseEntity {

    /**
     * The server returns the number of payment instruments from the list sent to the server, that were reordered
     */
    @SerializedName("reordered")
    private int reordered;

    /**
     * @return the number of payment instruments from the list sent to the server, that were reordered
     */
    public int getReordered() {
        // Filled by Gson from "reordered"; stays 0 if the response has no such field.
        return reordered;
    }
}
