/*
 * Produces the CardTypeIdentifier used for card checks from a JSON table kept in three places: a
 * cache file in the given directory, its download time in SharedPreferences, and the backend
 * endpoint. getLatestCardTypeIdentifier tries the cache while it is fresh, then a download, then
 * the cache again regardless of age, then CardTypeDefaultIdentifier, so it always returns an
 * identifier. fromJson is the one gate for every source: only a table with all three lists is
 * accepted.
 */
package de.talnetec.inappsdk;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.talnetec.papi.PapiError;
import de.talnetec.papi.PapiHttpMethod;
import de.talnetec.papi.PapiRequestCandidate;
import de.talnetec.papi.PapiRestAdapter;
import de.talnetec.papi.PapiTypedInput;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Keeps the backend's card-brand table. A download less than a day old is used as it is; else the
 * table is fetched again. When that fails, the last download is used, and without one the
 * built-in table.
 */
class CardTypeCacheUpdater {

    private static final String ENDPOINT_CARD_BRANDS = "/v1/card-brands";
    private static final String CACHE_FILE_NAME = "card_brands.json";
    private static final String PREFERENCE_LAST_UPDATE = "lastUpdate";
    /**
     * One day, 86 400 000 ms; since getLong falls back to 0 when no timestamp is stored, the first
     * call always finds the cache stale.
     */
    private static final long MAX_CACHE_AGE_MILLIS = 24L * 60 * 60 * 1000;

    private final SharedPreferences preferences;
    private final PapiRestAdapter restAdapter;
    private final File cacheFile;
    private final Gson gson;

    CardTypeCacheUpdater(SharedPreferences preferences, PapiRestAdapter restAdapter, File fileDir, Gson gson) {
        this.preferences = preferences;
        this.restAdapter = restAdapter;
        this.cacheFile = new File(fileDir, CACHE_FILE_NAME);
        this.gson = gson;
    }

    @NonNull
    CardTypeIdentifier getLatestCardTypeIdentifier() {
        long lastUpdate = preferences.getLong(PREFERENCE_LAST_UPDATE, 0);
        if (System.currentTimeMillis() - lastUpdate < MAX_CACHE_AGE_MILLIS) {
            // A fresh timestamp with a missing or unparsable file falls through to a download
            // instead of returning nothing.
            CardTypeIdentifier cached = fromJson(readCacheFile());
            if (cached != null) {
                return cached;
            }
        }
        try {
            PapiTypedInput body = restAdapter.send(PapiRequestCandidate.create(ENDPOINT_CARD_BRANDS, PapiHttpMethod.GET)).getBody();
            // A response without a body is read as zero bytes rather than failing here.
            byte[] downloaded = body != null ? Utils.readInputToBytesIfNeeded(body).bytes() : new byte[0];
            CardTypeIdentifier identifier = fromJson(new String(downloaded, "UTF-8"));
            // The file is written and the timestamp set only after the download parsed, so a
            // broken table never replaces the cache; if the write throws, the timestamp is not
            // advanced and the code falls through to the fallback below.
            if (identifier != null) {
                writeCacheFile(downloaded);
                preferences.edit().putLong(PREFERENCE_LAST_UPDATE, System.currentTimeMillis()).apply();
                return identifier;
            }
        } catch (PapiError | IOException ignored) {
            // the backend can't be reached or sent no table: the cache answers instead
        }
        // Reached after a failed or unparsable download; the cache is now used whatever its age.
        CardTypeIdentifier cached = fromJson(readCacheFile());
        return cached != null ? cached : new CardTypeDefaultIdentifier();
    }

    @Nullable
    private CardTypeIdentifier fromJson(@Nullable String json) {
        if (json == null) {
            return null;
        }
        try {
            CardTypeTable table = gson.fromJson(json, CardTypeTable.class);
            // A table missing any of the three lists is rejected as a whole, and a syntax error is
            // caught, so every bad input comes back as null.
            if (table == null || table.iinRanges == null || table.aidRanges == null || table.cardMetaDatas == null) {
                return null;
            }
            return new CardTypeIdentifier(table.iinRanges, table.aidRanges, table.cardMetaDatas);
        } catch (JsonParseException e) {
            return null;
        }
    }

    @Nullable
    private String readCacheFile() {
        if (!cacheFile.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(cacheFile)) {
            return new String(PapiRestAdapter.inputStreamToBytes(in), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    private void writeCacheFile(byte[] table) throws IOException {
        try (OutputStream out = new FileOutputStream(cacheFile)) {
            out.write(table);
        }
    }

    /**
     * The backend's JSON: the three lists CardTypeIdentifier is built from.
     */
    private static class CardTypeTable {
        /**
         * Gson fills these by field name, so the JSON keys are exactly iinRanges, aidRanges and
         * cardMetaDatas; renaming a field changes the format read from the backend and from the
         * cache file.
         */
        private List<CardTypeIdentifier.IinRange> iinRanges;
        private List<CardTypeIdentifier.AidRange> aidRanges;
        private List<CardMetaData> cardMetaDatas;
    }
}
