package de.talnetec.inappsdk;

import java.util.Comparator;

/**
 * Payment instrument comparator for sorting. Instruments without sort index go last, and null
 * instruments, of a type this SDK does not know, after them.
 */
class PaymentInstrumentComparator implements Comparator<PaymentInstrument> {

    @Override
    public int compare(PaymentInstrument lhs, PaymentInstrument rhs) {
        if (lhs == null || rhs == null) {
            return lhs == rhs ? 0 : (lhs == null ? 1 : -1);
        }
        // Instruments without a sort index compare equal to each other and come after all
        // instruments that have one.
        if (lhs.getSortIndex() == null && rhs.getSortIndex() == null) {
            return 0;
        }
        if (lhs.getSortIndex() == null) {
            return 1;
        }
        if (rhs.getSortIndex() == null) {
            return -1;
        }
        // Ascending by index; for example, 2 against 5 gives -3, so 2 comes first.
        return lhs.getSortIndex() - rhs.getSortIndex();
    }
}
