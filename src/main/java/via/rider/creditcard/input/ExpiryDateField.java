/*
 * Formats and validates a card expiry typed as MM/yy. The constructor keeps the raw text, and when
 * the whole text matches the pattern it splits out the month and year; otherwise both become 00.
 * getText reformats the raw text by its length on every call. It pads, inserts or removes the
 * slash, and it drops a trailing character that cannot lead to a current or future date. isEmpty
 * and isValid both hold only when that result reaches five characters.
 */
package via.rider.creditcard.input;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import via.rider.components.payment.creditcard.CreditInput;
import via.rider.util.DateUtils2;

public class ExpiryDateField implements CreditInput {

    private static final Pattern DATE_PATTERN = Pattern.compile("(0[1-9]|1[0-2])/(\\d{2})");
    private final String text;
    private final String month;
    private final String year;
    private boolean omitSlash = false;


    public ExpiryDateField(String text) {
        this.text = text;

        Matcher matcher = DATE_PATTERN.matcher(text);

        if (!matcher.matches()) {
            month = "00";
            year = "00";
        } else {
            month = matcher.group(1);
            year = matcher.group(2);
        }
    }

    @Override
    public boolean isEmpty() {
        return !TextUtils.isEmpty(text) && getText().length() > 4;
    }

    @Override
    public String getText() {
        String text = this.text;
        try {
            switch (text.length()) {
                case 1:
                    if (Integer.parseInt(text) < 2) {
                        return text;
                    } else {
                        // A first digit from 2 to 9 can only be a one-digit month, so 5 becomes
                        // 05/.
                        return "0" + text + "/";
                    }
                case 2:
                    int value = Integer.parseInt(text);
                    if (value > 12 || value < 1) {
                        // Values above 12, or 00, keep only their first digit, e.g. 13 becomes 1.
                        return text.substring(0, 1);
                    } else {
                        return text + (omitSlash?"":"/");
                    }
                case 3:
                    if ((text.substring(2, 3)).equalsIgnoreCase("/")) {
                        // A slash typed in third place is removed, so 05/ returns 05.
                        return text.substring(0, 2);
                    } else {
                        return text.substring(0, 2) + "/" + text.charAt(2);
                    }
                case 4:
                    // This is the tens digit of the current four-digit year; a first year digit
                    // below it is removed, e.g. with a tens digit of 3, 05/2 becomes 05/.
                    int minCardYear = Integer.parseInt(String.valueOf(Calendar
                            .getInstance().get(Calendar.YEAR)).substring(2, 3));
                    int yearField = Integer.parseInt(text.substring(3, 4));
                    if (yearField < minCardYear) {
                        return text.substring(0, 3);
                    } else {
                        return text;
                    }
                case 5:
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/yy");
                    dateFormat.setLenient(false);
                    Date enteredDate = dateFormat.parse(text);
                    Date nowDate = new Date();
                    // Non-lenient parsing throws on impossible fields; a parsed date before now
                    // loses its last digit unless DateUtils2.isSameDay matches it with today.
                    if (enteredDate.before(nowDate) && !DateUtils2.isSameDay(enteredDate, nowDate)) {
                        return this.text.substring(0, 4);
                    } else {
                        return text;
                    }
                default:
                    return text.length() > 5 ? text.substring(0, 5) : text;
            }
        } catch (ParseException | NumberFormatException e) {
            e.printStackTrace();
        }

        // Non-numeric input or an unparsable date ends here as an empty string.
        return "";
    }

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(text) && getText().length() > 4;
    }

    @Override
    public String toString() {
        return text;
    }
    public ExpiryDateField(String text, boolean omitSlash) {
        this(text);
        this.omitSlash = omitSlash;
    }

}
