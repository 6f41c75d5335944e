/*
 * Value type for a card brand; equality and hash both use id and name, so two brands with the same
 * id but different names are not equal.
 */
package de.talnetec.inappsdk;

import android.support.annotation.NonNull;

/**
 * A card brand: a stable id and a name to show.
 */
class CardBrand {

    private final String id;
    private final String name;

    CardBrand(@NonNull String id, @NonNull String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CardBrand cardBrand = (CardBrand) o;

        if (!id.equals(cardBrand.id)) return false;
        return name.equals(cardBrand.name);
    }

    @Override
    public int hashCode() {
        // Same 31-multiplier scheme as CardMetaData: id first, then name added.
        return 31 * id.hashCode() + name.hashCode();
    }
}
