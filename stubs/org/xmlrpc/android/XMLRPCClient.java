package org.xmlrpc.android;

public class XMLRPCClient {
}
