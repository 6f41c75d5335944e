/*
 * Supplies the fixed card-recognition tables for the default identifier. Eleven brand descriptors
 * are built once as static constants. A list of numeric IIN ranges and a list of AID prefixes each
 * point at one of those descriptors, and the descriptor collection is passed alongside them. The
 * no-argument constructor hands all three to CardTypeIdentifier, which sorts both range lists
 * longest prefix first. Because that sort is stable, the order written here only matters between
 * entries of equal length.
 */
package de.talnetec.inappsdk;

import java.util.Arrays;
import java.util.Collection;

class CardTypeDefaultIdentifier extends CardTypeIdentifier {

    /**
     * Each descriptor is one shared instance referenced from whichever tables mention it, so a
     * number, AID or brand-id lookup for the same brand returns the same object.
     */
    private static final CardMetaData CARD_GIRO = new CardMetaData(
            new CardBrand("girocard", "girocard"),
            CardType.DEBIT,
            0, 0, false);

    /**
     * Visa Electron appears only in the AID table, so a number lookup never yields it; a number
     * starting with 4 but not 482 resolves to the general Visa descriptor instead.
     */
    private static final CardMetaData CARD_VISA_ELECTRON = new CardMetaData(
            new CardBrand("visa_electron", "Visa Electron"),
            CardType.DEBIT,
            16, 19, true);
    private static final CardMetaData CARD_VISA_VPAY = new CardMetaData(
            new CardBrand("visa_vpay", "V PAY"),
            CardType.DEBIT,
            16, 19, true);

    private static final CardMetaData CARD_VISA = new CardMetaData(
            new CardBrand("visa_visa", "Visa"),
            CardType.CREDIT,
            16, 19, true);

    private static final CardMetaData CARD_MASTER_MAESTRO = new CardMetaData(
            new CardBrand("mastercard_maestro", "Maestro"),
            CardType.DEBIT,
            12, 19, false);
    /**
     * Debit MasterCard has IIN ranges but no AID prefix, so only number lookups can return it.
     */
    private static final CardMetaData CARD_MASTER_DEBIT = new CardMetaData(
            new CardBrand("mastercard_debit", "Debit MasterCard"),
            CardType.DEBIT,
            16, 16, true);
    private static final CardMetaData CARD_MASTER = new CardMetaData(
            new CardBrand("mastercard_mastercard", "MasterCard"),
            CardType.CREDIT,
            16, 16, true);

    private static final CardMetaData CARD_JCB = new CardMetaData(
            new CardBrand("jcb", "JCB"),
            CardType.CREDIT,
            16, 16, true);

    /**
     * Discover, like Diners below, has no AID prefix and can only be found by card number.
     */
    private static final CardMetaData CARD_DISCOVER = new CardMetaData(
            new CardBrand("discover", "Discover"),
            CardType.CREDIT,
            16, 16, true);

    private static final CardMetaData CARD_DINERS = new CardMetaData(
            new CardBrand("diners", "Diners"),
            CardType.CREDIT,
            14, 14, true);

    private static final CardMetaData CARD_AMEX = new CardMetaData(
            new CardBrand("american_express", "American Express"),
            CardType.CREDIT,
            15, 15, true);

    public CardTypeDefaultIdentifier() {
        // The factory methods are static because arguments to super() are evaluated before the
        // instance exists.
        super(generateIinRanges(), generateAidRanges(), generateCardMetaDataCollection());
    }

    /**
     * Each range's start and end must have exactly the given number of digits, or IinRange throws
     * and this constructor fails. After sorting, longer ranges are tested first. For example,
     * 4825... hits the 3-digit range 482 (V PAY) before the 1-digit range 4 (Visa), and 517020...
     * hits 517000–517049 (Debit MasterCard) before 51–55 (MasterCard).
     */
    private static Collection<IinRange> generateIinRanges() {
        // Several longer ranges sit inside the 2-digit Maestro range 56–69: 672 (girocard), the
        // 6011xx entries and 644000–659999 (Discover). They win only because longer prefixes are
        // checked first.
        return Arrays.asList(
                new IinRange(CARD_GIRO, 672, 672, 3),
                new IinRange(CARD_VISA_VPAY, 482, 482, 3),
                new IinRange(CARD_VISA, 4, 4, 1),
                new IinRange(CARD_MASTER_MAESTRO, 50, 50, 2),
                new IinRange(CARD_MASTER_MAESTRO, 56, 69, 2),
                new IinRange(CARD_MASTER_DEBIT, 557498, 557547, 6),
                new IinRange(CARD_MASTER_DEBIT, 557347, 557496, 6),
                new IinRange(CARD_MASTER_DEBIT, 537210, 537609, 6),
                new IinRange(CARD_MASTER_DEBIT, 535420, 535819, 6),
                new IinRange(CARD_MASTER_DEBIT, 535110, 535309, 6),
                new IinRange(CARD_MASTER_DEBIT, 517000, 517049, 6),
                new IinRange(CARD_MASTER_DEBIT, 516730, 516979, 6),
                new IinRange(CARD_MASTER, 51, 55, 2),
                new IinRange(CARD_MASTER, 510510, 510510, 6),
                new IinRange(CARD_JCB, 352800, 358999, 6),
                new IinRange(CARD_DISCOVER, 650000, 659999, 6),
                new IinRange(CARD_DISCOVER, 644000, 649999, 6),
                new IinRange(CARD_DISCOVER, 601186, 601199, 6),
                new IinRange(CARD_DISCOVER, 601177, 601179, 6),
                new IinRange(CARD_DISCOVER, 601174, 601174, 6),
                new IinRange(CARD_DISCOVER, 601120, 601149, 6),
                new IinRange(CARD_DISCOVER, 601100, 601109, 6),
                new IinRange(CARD_DINERS, 300, 305, 3),
                new IinRange(CARD_DINERS, 385, 385, 3),
                new IinRange(CARD_DINERS, 36, 36, 2),
                new IinRange(CARD_AMEX, 370000, 379999, 6),
                new IinRange(CARD_AMEX, 340000, 349999, 6)
        );
    }

    /**
     * Prefixes are matched case-insensitively against the start of an AID, longest first. So an
     * AID beginning with A0000000032010 returns Visa Electron rather than the shorter A000000003
     * Visa entry, and each ten-character entry only catches AIDs that no longer entry matched.
     */
    private static Collection<AidRange> generateAidRanges() {
        return Arrays.asList(
                new AidRange(CARD_GIRO, "A0000003591010028001"),
                new AidRange(CARD_GIRO, "A000000359"),
                new AidRange(CARD_VISA_ELECTRON, "A0000000032010"),
                new AidRange(CARD_VISA_VPAY, "A0000000032020"),
                new AidRange(CARD_VISA_VPAY, "A0000000031020"),
                new AidRange(CARD_VISA, "A0000000031010"),
                new AidRange(CARD_VISA, "A0000000038010"),
                new AidRange(CARD_VISA, "A000000003"),
                new AidRange(CARD_MASTER_MAESTRO, "A0000000043060"),
                new AidRange(CARD_MASTER_MAESTRO, "A0000000050002"),
                new AidRange(CARD_MASTER, "A0000000049999"),
                new AidRange(CARD_MASTER, "A0000000046000"),
                new AidRange(CARD_MASTER, "A0000000050001"),
                new AidRange(CARD_MASTER, "A000000004"),
                new AidRange(CARD_JCB, "A0000000651010"),
                new AidRange(CARD_JCB, "A000000065"),
                new AidRange(CARD_AMEX, "A00000002501"),
                new AidRange(CARD_AMEX, "A000000025")
        );
    }

    /**
     * Lists every descriptor once, including brands absent from one of the range tables, so
     * brand-id lookups can reach all eleven.
     */
    private static Collection<CardMetaData> generateCardMetaDataCollection() {
        return Arrays.asList(
                CARD_AMEX,
                CARD_DINERS,
                CARD_DISCOVER,
                CARD_GIRO,
                CARD_JCB,
                CARD_VISA,
                CARD_VISA_VPAY,
                CARD_VISA_ELECTRON,
                CARD_MASTER,
                CARD_MASTER_DEBIT,
                CARD_MASTER_MAESTRO
        );
    }
}
