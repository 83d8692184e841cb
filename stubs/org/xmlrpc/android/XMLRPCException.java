package org.xmlrpc.android;

/**
 * Stand-in for android-xmlrpc (not served): a failed XML-RPC call (transport, HTTP status,
 * malformed answer or a fault the server returned).
 */
public class XMLRPCException extends Exception {

    private static final long serialVersionUID = 1L;

    public XMLRPCException(String message) {
        super(message);
    }

    public XMLRPCException(Throwable cause) {
        super(cause);
    }

    public XMLRPCException(String message, Throwable cause) {
        super(message, cause);
    }
}
