/*
 * Holds a card number with all whitespace removed and detects its card type once, in the
 * constructor; every query then works from those two fields, which never change afterwards.
 * getText rebuilds a display form by cutting the digits into up to four groups, with sizes set by
 * the detected type, and joining them with four-space gaps. getFormattedLength sizes that same
 * layout from the type's own limits.
 */
package via.rider.creditcard.input;

import com.braintreepayments.cardform.utils.CardType;

import java.util.ArrayList;
import java.util.List;

import via.rider.components.payment.creditcard.CreditInput;

public class CardNumberField implements CreditInput {
    private final String number;
    private CardType cardType;

    public CardNumberField(String number) {
        // Whitespace is stripped before detection, so a spaced display string and raw digits give
        // the same type; a null argument throws here.
        this.number = stripSpaces(number);
        this.cardType = CardType.forCardNumber(this.number);
    }

    private String stripSpaces(String number) {
        return number.replaceAll("\\s", "");
    }


    @Override
    public boolean isEmpty() {
        // True only when the digit count equals the detected type's maximum length.
        return cardType.getMaxCardLength() == number.length();
    }

    @Override
    public String getText() {
        String unformatted = stripSpaces(number);
        int unformattedLength = unformatted.length();

        // Four digits or fewer make up the first group alone, so no gaps are added.
        if (unformattedLength <= 4)
            return unformatted;
        List<String> spaceEncoding = new ArrayList<>();

        int[] splitIndices = new int[]{0, 0, 0};

        // add spacing based on card type
        switch (cardType) {
            case MASTERCARD:
            case DISCOVER:
            case VISA:
                spaceEncoding.add("    ");
                splitIndices[0] = 4;
                spaceEncoding.add("    ");
                splitIndices[1] = 4;
                spaceEncoding.add("    ");
                splitIndices[2] = 4;
                break;

            case AMEX:
                spaceEncoding.add("    ");
                splitIndices[0] = 6;
                spaceEncoding.add("    ");
                splitIndices[1] = 5;
                spaceEncoding.add("");
                splitIndices[2] = 0;
                break;
            case UNKNOWN:
                spaceEncoding.add("    ");
                splitIndices[0] = 4;
                spaceEncoding.add("    ");
                splitIndices[1] = 4;
                spaceEncoding.add("    ");
                splitIndices[2] = 7;
                break;
            default:
                return number;
        }

        // add space
        String first = unformatted.substring(0, 4); // first grouping always has 4 digits
        // Each group ends at the previous end plus its size, clamped to the length, so partial
        // input leaves later groups empty; e.g. the Visa input 41111 gives 4111, then 1, then two
        // empty groups.
        int secondIndex = Math.min(splitIndices[0] + 4, unformattedLength);
        String second = unformatted.substring(4, secondIndex);

        int thirdIndex = Math.min(splitIndices[1] + secondIndex, unformattedLength);
        String third = unformatted.substring(secondIndex, thirdIndex);

        int fourthIndex = Math.min(splitIndices[2] + thirdIndex, unformattedLength);
        String fourth = unformatted.substring(thirdIndex, fourthIndex);

        // trim removes the gaps that trail empty groups, so 41111 shows as 4111, one four-space
        // gap, then 1; a full Amex number splits into groups of 4, 6 and 5.
        return String.format("%s%s%s%s%s%s%s", first, spaceEncoding.get(0), second, spaceEncoding.get(1), third, spaceEncoding.get(2), fourth).trim();
    }

    public CardType getCardType() {
        return this.cardType;
    }

    public String getNumber() {
        return number;
    }

    public String getLastFour() {
        if (number.length() < 4) return "";
        return number.substring(number.length() - 4);
    }

    public int getFormattedLength() {
        return getCardType().getMaxCardLength() + (getCardType().getSpaceIndices().length * 4);
    }

    public String getUnformattedNumber() {
        return number;
    }

    @Override
    public boolean isValid() {
        return stripSpaces(number).length() > 4;
    }

    @Override
    public String toString(){
        return number;
    }

}
