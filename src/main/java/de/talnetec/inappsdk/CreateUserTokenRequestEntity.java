/*
 * Request body holding a single email address, which Gson writes under the JSON key "email".
 */
package de.talnetec.inappsdk;

import com.google.gson.annotations.SerializedName;

class CreateUserTokenRequestEntity {

    private static final String PARAM_EMAIL = "email";

    @SerializedName(PARAM_EMAIL)
    private final String email;

    public CreateUserTokenRequestEntity(String email) {
        this.email = email;
    }

}
