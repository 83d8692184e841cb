package org.xmlrpc.android;

public class XMLRPCException {
}
