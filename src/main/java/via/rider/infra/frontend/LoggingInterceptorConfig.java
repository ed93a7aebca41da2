package via.rider.infra.frontend;

import java.util.List;

/**
 * What the request logger must hide and which URLs it leaves unformatted.
 */
public interface LoggingInterceptorConfig {

    /**
     * Names of headers, query parameters and JSON fields whose values are masked in the log.
     */
    List<String> getValuesToHide();

    /**
     * URL parts whose response bodies are logged as received, without pretty-printing.
     */
    List<String> getUrlToNotBeautify();
}
