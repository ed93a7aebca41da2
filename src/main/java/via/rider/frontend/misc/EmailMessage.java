/*
 * Holds an email's body, recipient and subject. Jackson builds it through the annotated
 * constructor and writes it back under the same three JSON names, "body", "to" and "subject". The
 * values are assigned only in the constructor, since the class has no setters.
 */
package via.rider.frontend.misc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class EmailMessage {

    // -----------------------------------------------------------------------
    // Private Fields
    // -----------------------------------------------------------------------

    private String mBody;
    private String mTo;
    private String mSubject;

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------

    @JsonCreator
    public EmailMessage(@JsonProperty("body") final String body,
                        @JsonProperty("to") final String to,
                        @JsonProperty("subject") final String subject) {
        // No value is checked here. A key missing from the JSON leaves its field null.
        mBody = body;
        mTo = to;
        mSubject = subject;
    }

    // -----------------------------------------------------------------------
    // Public Methods
    // -----------------------------------------------------------------------

    @JsonProperty("body")
    public String getBody() {
        return mBody;
    }

    @JsonProperty("subject")
    public String getSubject() {
        return mSubject;
    }

    @JsonProperty("to")
    public String getTo() {
        return mTo;
    }
}
