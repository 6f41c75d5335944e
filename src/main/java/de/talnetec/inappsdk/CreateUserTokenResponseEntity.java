/*
 * Response body from which Gson fills userToken under the JSON key "userToken"; it stays null when
 * absent.
 */
package de.talnetec.inappsdk;

import com.google.gson.annotations.SerializedName;

class CreateUserTokenResponseEntity extends ResponseEntity {

    @SerializedName("userToken")
    private String userToken;

    public String getUserToken() {
        return userToken;
    }

}
