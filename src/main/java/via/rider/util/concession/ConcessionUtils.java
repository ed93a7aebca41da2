/*
 * Turns concession lists into comma-terminated strings of names or server keys, and also offers an
 * index lookup by id and an on/off label. Each list builder appends a comma after every matching
 * entry, the last one included, so two matches give "A,B," and none gives an empty string. A null
 * list is treated like an empty one.
 */
package via.rider.util.concession;

import java.util.List;

import via.rider.frontend.entity.rider.concessions.ConcessionDetails;
import via.rider.frontend.entity.rider.concessions.ConcessionInputField;

public class ConcessionUtils {

    public static String getDisabledNames(List<? extends ConcessionDetails> concessionList) {
        StringBuilder disabledConcessions = new StringBuilder();
        if (concessionList != null)
            for (ConcessionDetails concessionDetails : concessionList) {
                if (!concessionDetails.getIsEnabled()) {
                    disabledConcessions.append(concessionDetails.getName()).append(",");
                }
            }
        return disabledConcessions.toString();
    }

    public static String getEnabledNames(List<? extends ConcessionDetails> concessionList) {
        StringBuilder enabledConcessions = new StringBuilder();
        if (concessionList != null)
            for (ConcessionDetails concessionDetails : concessionList) {
                if (concessionDetails != null)
                    if (concessionDetails.getIsEnabled()) {
                        enabledConcessions.append(concessionDetails.getName()).append(",");
                    }
            }
        return enabledConcessions.toString();
    }

    public static int indexOfId(List<? extends ConcessionDetails> concessionDetails, int id) {
        if (concessionDetails != null)
            for (ConcessionDetails c : concessionDetails) {
                // Ids are strings, so the int is compared by its decimal text, e.g. 7 matches "7".
                if (c.getId().equals(String.valueOf(id)))
                    return concessionDetails.lastIndexOf(c);
            }
        // A null list or no matching id yields 0.
        return 0;
    }



    public static String getZeroLengthKeys(List<ConcessionInputField> allInputFields) {
        StringBuilder zeroLengthKeys = new StringBuilder("");

        if (allInputFields != null)
            for (ConcessionInputField inputField : allInputFields) {
                // A minimum length of 0 lands here and any positive one in getPositiveLengthKeys;
                // a negative value appears in neither.
                if (inputField.getMinLength() == 0) {
                    zeroLengthKeys.append(inputField.getServerKey()).append(",");
                }
            }

        return zeroLengthKeys.toString();
    }

    public static String getPositiveLengthKeys(List<ConcessionInputField> allInputFields) {
        StringBuilder positiveLengthKeys = new StringBuilder("");

        if (allInputFields != null)
            for (ConcessionInputField inputField : allInputFields) {
                if (inputField.getMinLength() > 0) {
                    positiveLengthKeys.append(inputField.getServerKey()).append(",");
                }
            }

        return positiveLengthKeys.toString();
    }

    public static String toOnOff(Boolean aBoolean) {
        // Null counts as off.
        return (aBoolean != null && aBoolean) ? "on" : "off";
    }

}
