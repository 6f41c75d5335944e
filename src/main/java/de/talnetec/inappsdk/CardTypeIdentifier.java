/*
 * Resolves card brand metadata from a leading card-number prefix, from an AID string, or from a
 * brand id. The constructor copies the supplied collections and sorts both range lists by prefix
 * length, longest first. As a result, the first-match linear scans in the two range lookups prefer
 * the most specific entry. The lookups only read the lists and set, which are assigned in the
 * constructor alone.
 */
package de.talnetec.inappsdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class CardTypeIdentifier {

    /**
     * Sorted by digit count, descending, in the constructor; equal lengths keep the caller's order
     * because Collections.sort is stable.
     */
    private List<IinRange> iinRanges;
    private List<AidRange> aidRanges;
    /**
     * A HashSet, so iteration order in findMetaDataWithBrandId is unspecified and descriptors
     * equal under CardMetaData.equals collapse to one.
     */
    private Set<CardMetaData> cardMetaDatas;

    CardTypeIdentifier(@NonNull Collection<IinRange> iinRanges,
                       @NonNull Collection<AidRange> aidRanges,
                       @NonNull Collection<CardMetaData> cardMetaDatas) {
        // Copying before sorting leaves the caller's collection untouched and works even if it
        // cannot be modified.
        this.iinRanges = new ArrayList<>(iinRanges);
        Collections.sort(this.iinRanges, IIN_LENGTH_COMPARATOR);
        this.aidRanges = new ArrayList<>(aidRanges);
        Collections.sort(this.aidRanges, AID_LENGTH_COMPARATOR);
        this.cardMetaDatas = new HashSet<>(cardMetaDatas);
    }

    /**
     * Returns the card meta data matching the iin.
     *
     * @param iin the iin to check
     * @return the matching card info or null when none found
     */
    @Nullable
    public final CardMetaData getCardMetaDataFromIin(@NonNull String iin) {
        // Parsing a non-digit prefix throws NumberFormatException, which ends the whole lookup
        // with null. For example, with the default tables "4X1234" fails at the first 6-digit
        // range and never reaches the 1-digit Visa range 4.
        try {
            for (IinRange iinRange : iinRanges) {
                // Inputs shorter than a range's digit count skip that range, so "48" can only
                // match 1- or 2-digit ranges, and an empty string returns null.
                if (iin.length() < iinRange.getRangeNumberLength()) {
                    continue;
                }
                String testDigitString = iin.substring(0, iinRange.getRangeNumberLength());
                int testDigit = Integer.parseInt(testDigitString);
                // Both bounds are inclusive. For example, "535500123" against 535420–535819 takes
                // "535500", which lies in range, so Debit MasterCard is returned.
                if (testDigit >= iinRange.getStart() && testDigit <= iinRange.getEnd()) {
                    return iinRange.getCardMetaData();
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    @Nullable
    public final CardMetaData getCardMetaDataFromAid(@NonNull String aid) {
        // The first range whose prefix starts the AID wins, and the longest-first order makes that
        // the most specific one. Both sides are upper-cased with a fixed locale so the comparison
        // does not depend on the device locale.
        for (AidRange aidRange : aidRanges) {
            String uppercaseRange = aidRange.getStart().toUpperCase(Locale.ENGLISH);
            if (aid.toUpperCase(Locale.ENGLISH).startsWith(uppercaseRange)) {
                return aidRange.getCardMetaData();
            }
        }
        return null;
    }

    @Nullable
    public final CardMetaData findMetaDataWithBrandId(@NonNull String brandId) {
        // Matches the brand id exactly, case included; if two descriptors shared an id, which one
        // is returned would be unspecified.
        for (CardMetaData cardMetaData : cardMetaDatas) {
            if (cardMetaData.getBrand().getId().equals(brandId)) {
                return cardMetaData;
            }
        }
        return null;
    }

    public static final class IinRange {
        private final CardMetaData cardMetaData;
        private final int start;
        private final int end;
        private final int rangeNumberLength;

        public IinRange(@NonNull CardMetaData cardMetaData, int start, int end, int rangeNumberLength) {
            // Both bounds must have exactly rangeNumberLength decimal digits, because the lookup
            // compares a prefix of that many digits; new IinRange(x, 4, 4, 2) throws since "4" has
            // one digit.
            if (String.valueOf(end).length() != rangeNumberLength) {
                throw new IllegalArgumentException("Range number length is not equal to end range: end = " + end);
            }
            if (String.valueOf(start).length() != rangeNumberLength) {
                throw new IllegalArgumentException("Range number length is not equal to start range: start = " + start);
            }
            this.cardMetaData = cardMetaData;
            this.start = start;
            this.end = end;
            this.rangeNumberLength = rangeNumberLength;
        }

        public CardMetaData getCardMetaData() {
            return cardMetaData;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public int getRangeNumberLength() {
            return rangeNumberLength;
        }

        /**
         * Equality and the hash cover all four fields and rely on CardMetaData's own equals and
         * hashCode.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            IinRange iinRange = (IinRange) o;

            if (end != iinRange.end) return false;
            if (rangeNumberLength != iinRange.rangeNumberLength) return false;
            if (start != iinRange.start) return false;
            return cardMetaData.equals(iinRange.cardMetaData);

        }

        @Override
        public int hashCode() {
            int result = cardMetaData.hashCode();
            result = 31 * result + start;
            result = 31 * result + end;
            result = 31 * result + rangeNumberLength;
            return result;
        }
    }

    public static final class AidRange {
        private final CardMetaData cardMetaData;
        private final String start;

        public AidRange(@NonNull CardMetaData cardMetaData, @NonNull String start) {
            this.cardMetaData = cardMetaData;
            this.start = start;
        }

        public CardMetaData getCardMetaData() {
            return cardMetaData;
        }

        public String getStart() {
            return start;
        }

        /**
         * Two AID ranges are equal only with equal descriptors and the same prefix string, case
         * included.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AidRange aidRange = (AidRange) o;

            if (!cardMetaData.equals(aidRange.cardMetaData)) return false;
            return start.equals(aidRange.start);

        }

        @Override
        public int hashCode() {
            int result = cardMetaData.hashCode();
            result = 31 * result + start.hashCode();
            return result;
        }
    }

    //order by higher length
    private static final Comparator<AidRange> AID_LENGTH_COMPARATOR =
            new Comparator<AidRange>() {
                @Override
                public int compare(AidRange first, AidRange second) {
                    // String lengths are non-negative, so the subtraction cannot overflow; a
                    // longer prefix gives a negative result and sorts first.
                    return second.getStart().length() - first.getStart().length();
                }
            };

    //order by higher length
    private static final Comparator<IinRange> IIN_LENGTH_COMPARATOR =
            new Comparator<IinRange>() {

                @Override
                public int compare(IinRange first, IinRange second) {
                    // Same descending order by digit count, so 6-digit ranges precede 3-, 2- and
                    // 1-digit ones.
                    return second.getRangeNumberLength() - first.getRangeNumberLength();
                }
            };
}
