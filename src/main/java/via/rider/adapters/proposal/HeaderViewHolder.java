/*
 * Fills a section header with text built from a FrequencyHeader. bindHeader asks
 * buildFrequencyText for a string with abbreviated weekday names and passes it, possibly null, to
 * TextDisplayUtil.bindTextOrHide with the header view.
 */
package via.rider.adapters.proposal;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

import via.rider.components.CustomTextView;
import via.rider.frontend.entity.ride.FrequencyType;
import via.rider.frontend.entity.ride.recurring.FrequencyHeader;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.TextDisplayUtil;
import via.rider.util.DateUtils2;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    final CustomTextView header;

    HeaderViewHolder(@NonNull View itemView) {
        super(itemView);

        header = itemView.findViewById(R.id.tvHeader);
    }



    /**
     * Builds the text in two steps: fill the {frequency} placeholder with this week's day names,
     * then prefix the ETA time. Any exception is logged and the value reached so far is returned,
     * so the method itself never throws.
     */
    @Nullable
    private String buildFrequencyText(FrequencyHeader header, boolean isAccessibility) {
        String format = isAccessibility ? "EEEE" : "EEE";
        String returnValue = null;
        try {
            returnValue = header.getFrequencyStr();

            List<FrequencyType> frequency = header.getFrequency();

            // With an empty day list or a blank template the string is kept as is, placeholder
            // included.
            if(!ListUtils.isEmpty(frequency) && !TextUtils.isEmpty(returnValue)){
                if (returnValue.contains("{frequency}")){
                    List<String> frequencyStr = new ArrayList<>();
                    for (FrequencyType frequencyType : frequency) {
                        // Null entries are skipped. Joda counts days from 1 (Monday) to 7
                        // (Sunday); a number outside that range throws and lands in the catch
                        // below.
                        if (frequencyType != null){
                            // Getting the day according to the frequency number and converting to long.
                            Date date = LocalDate.now().withDayOfWeek(frequencyType.getNumber()).toDate();
                            long dayTs = date.getTime();
                            // Adding the day in string to the list.
                            frequencyStr.add(DateTimeFormat.forPattern(format).print(dayTs));
                        }
                    }

                    // For example, "Every {frequency}" with days 1 and 3 becomes "Every Mon, Wed"
                    // in an English locale.
                    returnValue = returnValue.replace("{frequency}",
                            TextUtils.join(", ", frequencyStr));
                }
            }

            // Adding the ETA time in front of the frequency
            Double etaTime = ObjectUtils.resolveOrNull(() -> header.getEtaTs());
            String etaTimeSecondsStr = null;
            if(etaTime != null) {
                // getEtaTs is in seconds; it is truncated to whole seconds and converted to
                // milliseconds for Date.
                etaTimeSecondsStr = DateUtils2.formatTime(new Date(
                        TimeUnit.SECONDS.toMillis(etaTime.longValue())));
            }

            if(!TextUtils.isEmpty(etaTimeSecondsStr)){
                // The result reads like "<time> | Every Mon, Wed".
                returnValue = etaTimeSecondsStr + " | " + returnValue;
            }

        } catch (Exception e) {
            ProposalsAdapter.LOG.error("Failed to set frequency text", e);
        }

        return returnValue;
    }

    /**
     * Bind the components of the header view.
     * @param header - The header bag which contains the information.
     */
    void bindHeader(FrequencyHeader header) {
        // Passes false so weekdays are abbreviated.
        TextDisplayUtil.bindTextOrHide(buildFrequencyText(header, false), this.header);
    }
}
