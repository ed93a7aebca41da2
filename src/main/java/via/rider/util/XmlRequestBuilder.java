/*
 * Builds an XML string with the platform's XmlPull serializer, which writes into an in-memory
 * StringWriter. Every tag uses the one namespace given at construction, and a null or empty
 * namespace is stored as the empty string. Callers must pair openElement and closeElement in
 * matching order themselves, while addElement writes a complete text element. toString flushes the
 * serializer before reading the writer, so buffered text is included.
 */
package via.rider.util;

import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class XmlRequestBuilder {
    private XmlSerializer serializer;
    private StringWriter writer;
    private String namespace;


    public XmlRequestBuilder(@Nullable String namespace) throws IOException {
        serializer = Xml.newSerializer();
        writer = new StringWriter();
        serializer.setOutput(writer);

        if (TextUtils.isEmpty(namespace)) {
            this.namespace = "";
        } else {
            this.namespace = namespace;
        }

    }

    public XmlRequestBuilder closeElement(@NonNull String name) throws IOException {
        serializer.endTag(namespace, name);
        return this;
    }

    /**
     * A null value writes nothing at all, not even an empty element.
     */
    public XmlRequestBuilder addElement(@NonNull String name, @Nullable Object value) throws IOException {
        if (value != null) {
            openElement(name);
            serializer.text(value.toString());
            closeElement(name);
        }

        return this;
    }

    public XmlRequestBuilder openElement(@NonNull String name) throws IOException {
        serializer.startTag(namespace, name);
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        try {
            serializer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return writer.toString();
    }
}
