package com.pelvara.oa.mail.utils.FileDecompress;

public class ZipDecompression {
}
