package com.pelvara.oa.mail.mail.internet;

import com.pelvara.oa.mail.mail.Body;
import com.pelvara.oa.mail.mail.MessagingException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decoded content kept in a temporary file. It is written back in its transfer encoding
 * (base64, quoted-printable, or as it is for 7bit/8bit/binary).
 */
public class BinaryTempFileBody implements Body {
    private static File sTempDirectory;

    private File mFile;
    private final String mEncoding;

    public static void setTempDirectory(File tempDirectory) {
        sTempDirectory = tempDirectory;
    }

    public BinaryTempFileBody(String encoding) {
        mEncoding = encoding == null ? "7bit" : encoding.toLowerCase();
    }

    /**
     * Copies the decoded content into a new temporary file and returns that file's stream.
     */
    public OutputStream getOutputStream() throws IOException {
        mFile = File.createTempFile("body", null, sTempDirectory);
        mFile.deleteOnExit();
        return new FileOutputStream(mFile);
    }

    public void setContent(InputStream in) throws IOException {
        OutputStream out = getOutputStream();
        try {
            MimeUtility.copy(in, out);
        } finally {
            out.close();
        }
    }

    public String getEncoding() {
        return mEncoding;
    }

    public long getSize() {
        return mFile == null ? 0 : mFile.length();
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        try {
            return new FileInputStream(mFile);
        } catch (IOException e) {
            throw new MessagingException("Unable to open body", e);
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        InputStream in = getInputStream();
        try {
            MimeUtility.writeEncoded(in, out, mEncoding);
        } finally {
            in.close();
        }
    }
}
