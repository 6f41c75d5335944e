/*
 * Checks the local validators with no backend involved. Each card, SEPA, PayPal and direct-debit
 * field is tested alone against the code its validator returns. The whole-instrument validate
 * calls and ApiRequestsValidator gather several causes into one ValidationError, or return a typed
 * error for a bad token, email or instrument list, and null means the input passed. Card checks
 * read the built-in brand table of CardTypeDefaultIdentifier, which governs length and whether a
 * CVV may be left out. The last test pins the order PaymentInstrumentComparator gives listed
 * instruments.
 */
package de.talnetec.inappsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.talnetec.inappsdk.errors.InvalidEmailError;
import de.talnetec.inappsdk.errors.InvalidPaymentInstrumentsError;
import de.talnetec.inappsdk.errors.InvalidUserTokenError;
import de.talnetec.inappsdk.errors.MissingEmailError;
import de.talnetec.inappsdk.errors.MissingPaymentInstrumentsError;
import de.talnetec.inappsdk.errors.ValidationError;
import de.talnetec.inappsdk.errors.causes.ErrorCause;
import de.talnetec.inappsdk.errors.codes.ApiErrorCode;
import de.talnetec.inappsdk.errors.codes.ErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static de.talnetec.inappsdk.errors.codes.PaymentInstrumentErrorCode.*;

/**
 * The local checks the add and the other calls rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidationRulesTest {

    private final CreditCardPaymentInstrumentValidator card = new CreditCardPaymentInstrumentValidator();
    /**
     * The built-in brand table with nothing loaded from the backend; the card validator and
     * ApiRequestsValidator both read brands from this one instance.
     */
    private final CardTypeIdentifier brands = new CardTypeDefaultIdentifier();
    private final SepaPaymentInstrumentValidator sepa = new SepaPaymentInstrumentValidator();
    private final ApiRequestsValidator requests = new ApiRequestsValidator(brands);

    /**
     * Compares the numeric codes, because the expectation is an ErrorCode constant and the result
     * an ErrorCause.
     */
    private static void assertCode(ErrorCode expected, ErrorCause cause) {
        assertEquals(expected.getErrorCode(), cause.getErrorCode());
    }

    /**
     * Lists the cause codes in the order the validator reported them, which the multi-cause
     * asserts rely on. A null or a non-ValidationError result makes the test fail with an
     * exception.
     */
    private static List<Integer> codesOf(Throwable validationError) {
        List<Integer> codes = new ArrayList<>();
        for (ErrorCause cause : ((ValidationError) validationError).getErrorCauses()) {
            codes.add(cause.getErrorCode());
        }
        return codes;
    }

    @Test
    public void cardNumberIsCheckedForCharactersBrandLengthAndChecksum() {
        assertCode(CREDITCARD_NUMBER_MISSING, card.validateCardNumber(null, brands));
        // An empty number is not treated as missing, unlike an empty year or account number below.
        assertCode(CREDITCARD_NUMBER_INVALID_NON_EMPTY, card.validateCardNumber("", brands));
        // Spaces are refused in a card number, though the IBAN check below accepts them.
        assertCode(CREDITCARD_NUMBER_INVALID_CHARACTERS, card.validateCardNumber("4111 1111 1111 1111", brands));
        // This number passes the mod-10 check (its doubled-digit sum is 60), so this INVALID does
        // not come from the checksum.
        assertCode(CREDITCARD_NUMBER_INVALID, card.validateCardNumber("1234567812345670", brands));
        // Also passes mod-10 (sum 30) with 13 digits, so only the length is wrong for its brand.
        assertCode(CREDITCARD_NUMBER_INVALID_LENGTH, card.validateCardNumber("4111111111119", brands));
        // Differs from the accepted number on the next line only in its last digit, which breaks
        // the check digit.
        assertCode(CREDITCARD_NUMBER_INVALID, card.validateCardNumber("5555555555554445", brands));
        assertNull(card.validateCardNumber("5555555555554444", brands));
        // 6011 is Discover by its six-digit range, not Maestro by 56-69; Discover needs 16 digits
        assertNull(card.validateCardNumber("6011000000000004", brands));
        // girocard has no length rule
        assertNull(card.validateCardNumber("672000000000000006", brands));
    }

    @Test
    public void expiryMonthYearAndPassedDate() {
        assertCode(EXPIRY_DATE_MISSING, card.validateCardMonth(null));
        assertCode(EXPIRY_DATE_INVALID_CHARACTERS, card.validateCardMonth("1a"));
        // Months run from 1 to 12, and a leading zero as in "09" is accepted.
        assertCode(EXPIRY_DATE_INVALID_MONTH, card.validateCardMonth("0"));
        assertCode(EXPIRY_DATE_INVALID_MONTH, card.validateCardMonth("13"));
        assertNull(card.validateCardMonth("09"));
        // An empty year counts as missing. A three-digit year is refused, while two digits here
        // and four digits elsewhere ("2030") pass.
        assertCode(EXPIRY_DATE_MISSING, card.validateCardYear(""));
        assertCode(EXPIRY_DATE_INVALID_CHARACTERS, card.validateCardYear("20x0"));
        assertCode(EXPIRY_DATE_INVALID_YEAR, card.validateCardYear("203"));
        assertNull(card.validateCardYear("30"));

        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // Calendar months are zero-based, hence +1. In January, add(-1) rolls back to December of
        // the previous year, and the year read next follows along.
        String month = String.valueOf(lastMonth.get(Calendar.MONTH) + 1);
        String year = String.valueOf(lastMonth.get(Calendar.YEAR));
        // A card that expired last month, given with a four-digit year, fails with
        // EXPIRY_DATE_PASSED as its only cause.
        assertEquals(Collections.singletonList(EXPIRY_DATE_PASSED.getErrorCode()), codesOf(card.validate(
                new CreditCardPaymentInstrument("4111111111111111", "Jane Doe", month, year, "123"), brands)));
        Calendar now = Calendar.getInstance();
        // The current month, given with a two-digit year, still passes on any day, so a card
        // counts as valid through its whole expiry month.
        assertNull(card.validate(new CreditCardPaymentInstrument("4111111111111111", "Jane Doe",
                String.valueOf(now.get(Calendar.MONTH) + 1), String.valueOf(now.get(Calendar.YEAR) % 100), "123"), brands));
    }

    @Test
    public void cvvIsThreeOrFourDigitsAndOptionalOnlyWhereTheBrandSaysSo() {
        assertCode(CVV_MISSING, card.validateCVV(null));
        assertCode(CVV_INVALID_CHARACTERS, card.validateCVV("12a"));
        // Three or four digits: two and five are refused by length, four passes.
        assertCode(CVV_INVALID_LENGTH, card.validateCVV("12"));
        assertCode(CVV_INVALID_LENGTH, card.validateCVV("12345"));
        assertNull(card.validateCVV("1234"));
        // Maestro needs no CVV, Visa does
        assertNull(card.validate(new CreditCardPaymentInstrument("5018000000000009", "Jane Doe", "12", "2030", null), brands));
        // With every other field valid, the missing CVV is the only cause reported.
        assertEquals(Collections.singletonList(CVV_MISSING.getErrorCode()), codesOf(card.validate(
                new CreditCardPaymentInstrument("4111111111111111", "Jane Doe", "12", "2030", null), brands)));
    }

    @Test
    public void cardHolder() {
        assertCode(CARD_HOLDER_MISSING, card.validateCardHolder(null));
        // Too short, whether or not the surrounding spaces are counted.
        assertCode(CARD_HOLDER_INVALID_LENGTH, card.validateCardHolder(" J "));
        // 27 characters is over the limit, while the 19-character name two lines below passes.
        assertCode(CARD_HOLDER_INVALID_LENGTH, card.validateCardHolder("Johanna Maximiliane Schmidt"));
        // A digit is refused in a name; the umlaut, apostrophe and hyphen on the next line are
        // not.
        assertCode(CARD_HOLDER_INVALID_CHARACTERS, card.validateCardHolder("Jane D0e"));
        assertNull(card.validateCardHolder("Jürgen O'Neil-Smith"));
    }

    @Test
    public void ibanLengthCaseCharactersAndChecksum() {
        assertCode(SEPA_IBAN_MISSING, sepa.validateIBAN(null));
        // Too short even counting its space; spaces themselves are allowed, as the grouped valid
        // IBAN below shows.
        assertCode(SEPA_IBAN_INVALID_LENGTH, sepa.validateIBAN("DE89 3704"));
        assertCode(SEPA_IBAN_INVALID_LENGTH, sepa.validateIBAN("DE8937040044053201300000000000000000"));
        // Lower case gets its own code instead of being folded to upper case.
        assertCode(SEPA_IBAN_NOT_UPPERCASE, sepa.validateIBAN("de89370400440532013000"));
        assertCode(SEPA_IBAN_INVALID_CHARCATERS, sepa.validateIBAN("DE89-370400440532013000"));
        // Digits where the country letters belong count as invalid characters.
        assertCode(SEPA_IBAN_INVALID_CHARCATERS, sepa.validateIBAN("1289370400440532013000"));
        // Only the check digits differ from the valid DE89 number, so the checksum fails.
        assertCode(SEPA_IBAN_INVALID, sepa.validateIBAN("DE88370400440532013000"));
        assertNull(sepa.validateIBAN("DE89 3704 0044 0532 0130 00"));
        // An IBAN of a second country passes as well, so the rules are not tied to DE.
        assertNull(sepa.validateIBAN("GB82WEST12345698765432"));
    }

    @Test
    public void bicIsOptionalButWellFormed() {
        // A missing BIC is allowed, unlike a missing IBAN.
        assertNull(sepa.validateBIC(null));
        assertCode(SEPA_BIC_INVALID_LENGTH, sepa.validateBIC("COBADE"));
        // Eight characters passes the length check, so the digit 0 in the letter part yields
        // SEPA_BIC_INVALID.
        assertCode(SEPA_BIC_INVALID, sepa.validateBIC("C0BADEFF"));
        // Eleven characters is also an accepted length, but the hyphen is not.
        assertCode(SEPA_BIC_INVALID, sepa.validateBIC("COBADEFF-XX"));
        assertNull(sepa.validateBIC("COBADEFFXXX"));
        // validate reports every failing field, IBAN before BIC, instead of stopping at the first.
        assertEquals(Arrays.asList(SEPA_IBAN_INVALID.getErrorCode(), SEPA_BIC_INVALID_LENGTH.getErrorCode()),
                codesOf(sepa.validate(new SepaPaymentInstrument("DE88370400440532013000", "COBA"))));
    }

    @Test
    public void payPalTokenMissingOrEmpty() {
        assertCode(PAYPAL_TOKEN_MISSING, new PayPalPaymentInstrumentValidator().validateAuthToken(null));
        // An empty token is refused as well; the test pins only the error type, not its code.
        assertTrue(new PayPalPaymentInstrumentValidator().validate(new PayPalPaymentInstrument("")) instanceof ValidationError);
    }

    @Test
    public void directDebitAccountAndRoutingNumber() {
        // The account number is checked before the routing number and both causes are reported. An
        // empty account counts as missing, and a seven-digit routing number has the wrong length.
        assertEquals(Arrays.asList(ACCOUNT_NUMBER_MISSING.getErrorCode(), ROUTING_NUMBER_INVALID_LENGTH.getErrorCode()),
                codesOf(requests.validateAddPaymentInstrument("token-1", new DebitCardPaymentInstrument("", "3704004"))));
        // A letter in the routing number gives ROUTING_NUMBER_INVALID, not a characters code as
        // the account gets.
        assertEquals(Arrays.asList(ACCOUNT_NUMBER_INVALID_CHARACTERS.getErrorCode(), ROUTING_NUMBER_INVALID.getErrorCode()),
                codesOf(requests.validateAddPaymentInstrument("token-1", new DebitCardPaymentInstrument("53201x", "3704004a"))));
        // Eleven digits is too long for an account, while the eight-digit routing number passes.
        assertEquals(Collections.singletonList(ACCOUNT_NUMBER_INVALID_LENGTH.getErrorCode()),
                codesOf(requests.validateAddPaymentInstrument("token-1", new DebitCardPaymentInstrument("12345678901", "37040044"))));
    }

    @Test
    public void userTokenAndEmail() {
        Throwable missing = requests.validateListPaymentInstruments(null);
        assertTrue(missing instanceof InvalidUserTokenError);
        assertEquals(ApiErrorCode.USER_TOKEN_MISSING.getErrorCode(), ((InvalidUserTokenError) missing).getErrorCode());
        assertEquals(ApiErrorCode.USER_TOKEN_MISSING.getErrorCode(), ((InvalidUserTokenError) requests.validateListPaymentInstruments("")).getErrorCode());
        // Null and empty both count as missing; four characters is refused and five accepted, so
        // the shortest accepted token has five characters.
        assertEquals(ApiErrorCode.USER_TOKEN_INVALID.getErrorCode(), ((InvalidUserTokenError) requests.validateListPaymentInstruments("abcd")).getErrorCode());
        assertNull(requests.validateListPaymentInstruments("abcde"));

        CreditCardPaymentInstrument validCard = SdkTestBase.validCard();
        // Each email or instrument failure comes back as its own error type, not as a
        // ValidationError with causes.
        assertTrue(requests.validateCreateUserTokenWithPaymentInstruments("", validCard) instanceof MissingEmailError);
        assertTrue(requests.validateCreateUserTokenWithPaymentInstruments("jane@", validCard) instanceof InvalidEmailError);
        assertTrue(requests.validateCreateUserTokenWithPaymentInstruments("jane@example.com", null) instanceof MissingPaymentInstrumentsError);
        assertNull(requests.validateCreateUserTokenWithPaymentInstruments("jane@example.com", validCard));
    }

    @Test
    public void orderDisableAndRemoveNeedInstrumentsWithIdentifiers() {
        // The stored instrument carries an identifier. The asserts show that order, disable and
        // remove refuse the card from validCard() and accept only such stored instruments.
        PaymentInstrument stored = new PaymentInstrument(PaymentInstrumentType.CC, "pi-1");
        assertTrue(requests.validateSetPaymentInstrumentsOrder("token-1", new ArrayList<PaymentInstrument>()) instanceof MissingPaymentInstrumentsError);
        // One instrument the call refuses makes the whole list invalid, even next to a stored one.
        assertTrue(requests.validateSetPaymentInstrumentsOrder("token-1", Arrays.asList(stored, SdkTestBase.validCard())) instanceof InvalidPaymentInstrumentsError);
        assertNull(requests.validateSetPaymentInstrumentsOrder("token-1", Collections.singletonList(stored)));
        assertTrue(requests.validateDisablePaymentInstrument("token-1", null) instanceof MissingPaymentInstrumentsError);
        assertTrue(requests.validateRemovePaymentInstrumentFromUseCase("token-1", SdkTestBase.validCard()) instanceof InvalidPaymentInstrumentsError);
        assertNull(requests.validateRemovePaymentInstrumentFromUseCase("token-1", stored));
    }

    @Test
    public void listedInstrumentsSortByIndexWithMissingIndexesLast() {
        List<PaymentInstrument> instruments = new ArrayList<>(Arrays.asList(
                new PaymentInstrument(null, "none-1", null), new PaymentInstrument(null, "two", 2),
                new PaymentInstrument(null, "zero", 0), new PaymentInstrument(null, "none-2", null)));
        // Collections.sort is stable, so none-1 stays ahead of none-2 as long as the comparator
        // treats two missing indexes as equal.
        Collections.sort(instruments, new PaymentInstrumentComparator());
        List<String> order = new ArrayList<>();
        for (PaymentInstrument instrument : instruments) {
            order.add(instrument.getPaymentInstrumentIdentifier());
        }
        // Indexes ascend, and missing indexes go last instead of counting as 0.
        assertEquals(Arrays.asList("zero", "two", "none-1", "none-2"), order);
    }
}
