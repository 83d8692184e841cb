/*
 * Converts mail bodies between HTML and plain text with three static methods that share only the
 * LINK pattern. htmlToText walks the jsoup body and writes text nodes, adding line breaks at block
 * edges and at br tags. textToHtmlFragment HTML-escapes the text, turns LINK matches into anchors
 * and turns newlines into br tags. textToHtml splits the text into lines, nests blockquotes by the
 * count of leading ">" characters and passes each line through textToHtmlFragment.
 */
package com.pelvara.oa.mail.helper;

import android.text.TextUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts message bodies between plain text and HTML (HTML is read with jsoup).
 */
public class HtmlConverter {
    private static final Pattern LINK = Pattern.compile(
            "(https?://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+|www\\.[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+)");

    /**
     * The text of an HTML document: block elements and <br> become line breaks, scripts and
     * styles are dropped.
     */
    public static String htmlToText(final String html) {
        if (html == null) {
            return null;
        }
        Document document = Jsoup.parse(html);
        // Script and style elements inside the body are removed here, so their source text never
        // reaches the traversal.
        document.select("script, style, head").remove();
        final StringBuilder sb = new StringBuilder();
        // head runs when a node is entered and tail when it is left, so a block element can get a
        // break both before and after its content.
        NodeTraversor.traverse(new NodeVisitor() {
            @Override
            public void head(Node node, int depth) {
                if (node instanceof TextNode) {
                    sb.append(((TextNode) node).text());
                } else if (node instanceof Element) {
                    String tag = ((Element) node).tagName();
                    // A br always adds a newline, so two in a row leave a blank line. A block adds
                    // one only when the text is non-empty and does not already end in a newline,
                    // so nested blocks such as a p inside a div give a single break.
                    if (tag.equals("br") || (((Element) node).isBlock() && sb.length() > 0
                            && sb.charAt(sb.length() - 1) != '\n')) {
                        sb.append('\n');
                    }
                }
            }

            @Override
            public void tail(Node node, int depth) {
                // br is skipped here because head has already written its newline.
                if (node instanceof Element && ((Element) node).isBlock() && !((Element) node).tagName().equals("br")
                        && sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n') {
                    sb.append('\n');
                }
            }
        }, document.body());
        // Example: "<p>a</p><p>b</p>" builds "a\nb\n", then trim gives "a\nb". Non-breaking spaces
        // become plain spaces first.
        return sb.toString().replace('\u00a0', ' ').trim();
    }

    /**
     * A text as an HTML fragment: special characters escaped, line breaks as <br />, links made
     * clickable.
     */
    public static String textToHtmlFragment(final String text) {
        if (text == null) {
            // Unlike the other two methods, a null input gives an empty string here, not null.
            return "";
        }
        Matcher m = LINK.matcher(text);
        StringBuffer sb = new StringBuffer();
        int last = 0;
        while (m.find()) {
            sb.append(TextUtils.htmlEncode(text.substring(last, m.start())));
            String url = m.group(1);
            String href = url.startsWith("www.") ? "http://" + url : url;
            sb.append("<a href=\"").append(TextUtils.htmlEncode(href)).append("\">")
                    .append(TextUtils.htmlEncode(url)).append("</a>");
            last = m.end();
        }
        sb.append(TextUtils.htmlEncode(text.substring(last)));
        // Newlines are replaced after escaping, so the br tags are not escaped. CRLF is folded
        // first so no stray "\r" remains.
        return sb.toString().replace("\r\n", "\n").replace("\n", "<br />\n");
    }

    /**
     * A text as a whole HTML document; lines starting with ">" (quotes) can be shown as
     * blockquotes.
     */
    public static String textToHtml(String text, boolean useHtmlTag) {
        if (text == null) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        int quoteDepth = 0;
        // The -1 limit keeps trailing empty strings, so a text ending in "\n" gets one more empty
        // line with its own br.
        for (String line : text.replace("\r\n", "\n").split("\n", -1)) {
            int depth = 0;
            // Only unbroken '>' characters count, so "> > x" has depth 1 and keeps " > x" as its
            // text.
            while (depth < line.length() && line.charAt(depth) == '>') {
                depth++;
            }
            // These loops open or close blockquotes until the nesting equals this line's depth.
            // Lines ">>a" then "b" open two before "a" and close both before "b".
            while (quoteDepth < depth) {
                body.append("<blockquote style=\"margin: 0 0 0 .8ex; border-left: 1px #ccc solid; padding-left: 1ex;\">");
                quoteDepth++;
            }
            while (quoteDepth > depth) {
                body.append("</blockquote>");
                quoteDepth--;
            }
            // A quoted line that is blank after its markers is written as empty. Lines are
            // converted one by one, so a link cannot span lines.
            body.append(textToHtmlFragment(line.substring(depth).trim().isEmpty() && depth > 0 ? "" : line.substring(depth)))
                    .append("<br />\n");
        }
        while (quoteDepth-- > 0) {
            body.append("</blockquote>");
        }
        return useHtmlTag ? "<html><head></head><body>" + body + "</body></html>" : body.toString();
    }
}
