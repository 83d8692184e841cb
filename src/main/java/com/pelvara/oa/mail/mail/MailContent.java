/*
 * Plain holder for three independent strings, a quote, a real quote and an expanded preview, read
 * and written only through getters and setters.
 */
package com.pelvara.oa.mail.mail;

public class MailContent {
    private String quote = null;
    private String quoteReal;
    private String previewExpand = null;

    /**
     * All fields stay null until set.
     */
    public MailContent() {

    }

    /**
     * Leaves quoteReal null; set it separately with setQuoteReal.
     */
    public MailContent(String quote, String previewExpand) {
        this.quote = quote;
        this.previewExpand = previewExpand;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getPreviewExpand() {
        return previewExpand;
    }

    public void setPreviewExpand(String previewExpand) {
        this.previewExpand = previewExpand;
    }

    public String getQuoteReal() {
        return quoteReal;
    }

    public void setQuoteReal(String quoteReal) {
        this.quoteReal = quoteReal;
    }
}
