package org.xmlrpc.android;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for android-xmlrpc (not served): an XML-RPC client over HTTP(S) POST, with HTTP basic
 * authentication when a user is given. Parameters: String, Integer/Short/Byte, Long (as i8),
 * Boolean, Double/Float, Date, byte[] (base64), Map (struct) and List or Object[] (array). Answers
 * are mapped back: struct to HashMap&lt;String,Object&gt;, array to Object[], int/i4 to Integer,
 * i8 to Long, boolean to Boolean, double to Double, dateTime to Date, base64 to byte[], string
 * to String. A fault answer throws XMLRPCException.
 */
public class XMLRPCClient {

    private static final String DATE_FORMAT = "yyyyMMdd'T'HH:mm:ss";

    private final String url;
    private final String httpUser;
    private final String httpPassword;
    private int timeoutMillis = 30000;

    public XMLRPCClient(String url, String httpUser, String httpPassword) {
        this.url = url;
        this.httpUser = httpUser;
        this.httpPassword = httpPassword;
    }

    public Object call(String method, Object... params) throws XMLRPCException {
        String body = buildCall(method, params);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            if (!TextUtils.isEmpty(httpUser)) {
                String credentials = httpUser + ":" + (httpPassword == null ? "" : httpPassword);
                connection.setRequestProperty("Authorization",
                        "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new XMLRPCException("HTTP status code: " + code + " != " + HttpURLConnection.HTTP_OK);
            }
            InputStream in = connection.getInputStream();
            try {
                return parseResponse(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new XMLRPCException(e);
        } catch (XmlPullParserException e) {
            throw new XMLRPCException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // ---- request ----

    static String buildCall(String method, Object[] params) throws XMLRPCException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodCall><methodName>");
        xml.append(escape(method)).append("</methodName><params>");
        if (params != null) {
            for (Object param : params) {
                xml.append("<param>");
                appendValue(xml, param);
                xml.append("</param>");
            }
        }
        xml.append("</params></methodCall>");
        return xml.toString();
    }

    private static void appendValue(StringBuilder xml, Object value) throws XMLRPCException {
        xml.append("<value>");
        if (value == null) {
            xml.append("<string></string>");
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            xml.append("<i4>").append(value).append("</i4>");
        } else if (value instanceof Long) {
            xml.append("<i8>").append(value).append("</i8>");
        } else if (value instanceof Boolean) {
            xml.append("<boolean>").append(((Boolean) value) ? "1" : "0").append("</boolean>");
        } else if (value instanceof Double || value instanceof Float) {
            xml.append("<double>").append(value).append("</double>");
        } else if (value instanceof Date) {
            xml.append("<dateTime.iso8601>").append(new SimpleDateFormat(DATE_FORMAT, Locale.US).format((Date) value))
                    .append("</dateTime.iso8601>");
        } else if (value instanceof byte[]) {
            xml.append("<base64>").append(Base64.encodeToString((byte[]) value, Base64.NO_WRAP)).append("</base64>");
        } else if (value instanceof Map) {
            xml.append("<struct>");
            for (Object entry : ((Map<?, ?>) value).entrySet()) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
                xml.append("<member><name>").append(escape(String.valueOf(e.getKey()))).append("</name>");
                appendValue(xml, e.getValue());
                xml.append("</member>");
            }
            xml.append("</struct>");
        } else if (value instanceof List || value instanceof Object[]) {
            Object[] items = value instanceof List ? ((List<?>) value).toArray() : (Object[]) value;
            xml.append("<array><data>");
            for (Object item : items) {
                appendValue(xml, item);
            }
            xml.append("</data></array>");
        } else {
            xml.append("<string>").append(escape(value.toString())).append("</string>");
        }
        xml.append("</value>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- answer ----

    static Object parseResponse(InputStream in) throws IOException, XmlPullParserException, XMLRPCException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "methodResponse");
        parser.nextTag();
        String tag = parser.getName();
        if ("params".equals(tag)) {
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "param");
            parser.nextTag();
            return readValue(parser);
        }
        if ("fault".equals(tag)) {
            parser.nextTag();
            Object fault = readValue(parser);
            if (fault instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) fault;
                // A fault answer throws a plain XMLRPCException here, with faultString and
                // faultCode only in its message; android-xmlrpc throws its XMLRPCFault subclass
                // instead, which carries both as fields.
                throw new XMLRPCException("XMLRPC Fault: " + map.get("faultString") + " [code " + map.get("faultCode") + "]");
            }
            throw new XMLRPCException("XMLRPC Fault");
        }
        throw new XMLRPCException("Bad tag <" + tag + "> in XMLRPC response");
    }

    /** Reads a &lt;value&gt; element (the parser is on its start tag) and leaves the parser on its end tag. */
    private static Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException, XMLRPCException {
        parser.require(XmlPullParser.START_TAG, null, "value");
        int event = parser.next();
        Object result;
        if (event == XmlPullParser.TEXT) {
            String text = parser.getText();
            event = parser.next();
            if (event == XmlPullParser.END_TAG) {
                return text;
            }
            while (event == XmlPullParser.TEXT) {
                event = parser.next();
            }
        }
        if (event == XmlPullParser.END_TAG) {
            return "";
        }
        String type = parser.getName();
        if ("struct".equals(type)) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                parser.require(XmlPullParser.START_TAG, null, "member");
                String name = null;
                Object value = null;
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if ("name".equals(parser.getName())) {
                        name = parser.nextText();
                    } else if ("value".equals(parser.getName())) {
                        value = readValue(parser);
                    } else {
                        skip(parser);
                    }
                }
                if (name != null) {
                    map.put(name, value);
                }
            }
            result = map;
        } else if ("array".equals(type)) {
            List<Object> list = new ArrayList<Object>();
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "data");
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                list.add(readValue(parser));
            }
            parser.nextTag();
            result = list.toArray();
        } else {
            String text = parser.nextText().trim();
            result = scalar(type, text);
        }
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "value");
        return result;
    }

    private static Object scalar(String type, String text) throws XMLRPCException {
        try {
            if ("int".equals(type) || "i4".equals(type)) {
                return Integer.valueOf(text);
            }
            if ("i8".equals(type)) {
                return Long.valueOf(text);
            }
            if ("boolean".equals(type)) {
                return "1".equals(text) || "true".equalsIgnoreCase(text);
            }
            if ("double".equals(type)) {
                return Double.valueOf(text);
            }
            if ("dateTime.iso8601".equals(type)) {
                return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
            }
            if ("base64".equals(type)) {
                return Base64.decode(text, Base64.DEFAULT);
            }
            if ("nil".equals(type)) {
                return null;
            }
            return text;
        } catch (NumberFormatException e) {
            throw new XMLRPCException("Bad " + type + " value: " + text, e);
        } catch (ParseException e) {
            throw new XMLRPCException("Bad date: " + text, e);
        }
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                default:
                    break;
            }
        }
    }
}
