/*
 * An SSLSocketFactory that delegates every socket creation and cipher-suite query to another
 * factory. On each socket it creates, if the socket is an SSLSocket, it restricts the enabled
 * protocols to TLS 1.2, 1.1 and 1.0. Each createSocket overload calls the matching delegate
 * overload and then passes the result through enableTls, so the restriction holds whichever
 * overload a caller uses.
 */
package app.net.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    final SSLSocketFactory delegate;
    /**
     * setEnabledProtocols throws IllegalArgumentException if the delegate's sockets do not support
     * one of these names.
     */
    private static final String[] protocols = new String[] {"TLSv1.2", "TLSv1.1", "TLSv1"};

    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Sockets that are not SSL sockets are returned unchanged.
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(protocols);
        }

        return socket;
    }

    /**
     * Layers TLS over an existing socket s. When autoClose is true, closing the returned socket
     * also closes s.
     */
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket socket = delegate.createSocket(s, host, port, autoClose);
        return enableTls(socket);
    }

    /**
     * The cipher suites are passed through unaltered. Only the protocols are restricted.
     */
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        return enableTls(socket);
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        return enableTls(socket);
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        return enableTls(socket);
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        return enableTls(socket);
    }

}
