/*
 * Contract for sending a request whose outcome arrives through a typed callback.
 */
package app.net.http;

import java.net.URL;
import java.util.Map;

public interface RequestSender {
    <T> void send(URL url, byte[] body, Map<String, String> headers, ResponseCallback<T> callback);

}
