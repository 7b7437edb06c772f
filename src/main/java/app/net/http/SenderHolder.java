/*
 * A process-wide RequestSender that can be replaced, initialised with the AsyncTask-based default
 * sender.
 */
package app.net.http;

public class SenderHolder {
    public static RequestSender sender = new DefaultRequestSender();
}
