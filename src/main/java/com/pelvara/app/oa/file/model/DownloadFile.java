/*
 * Describes one file to download: its source URL, the local name and folder to save it under, an
 * expected size and optional request headers. Every constructor chains down to the five-argument
 * one, which fills in a name and folder when they are null, and getPath joins the two into the
 * absolute save location. Each setter returns this, so calls can be chained.
 */
package com.pelvara.app.oa.file.model;

import com.lanritor.file.utils.SDCardUtils;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DownloadFile implements Serializable {

    private String id;
    private String key;
    private String url;
    private String name;
    private String targetDir; //目标文件夹
    private long size;
    private Map<String, String> header;

    public DownloadFile(String url) {
        this(url, null);
    }

    public DownloadFile(String url, String name) {
        this(url, name, null);
    }

    public DownloadFile(String url, String name, String targetDir) {
        this(url, name, targetDir, 0);
    }

    public DownloadFile(String url, String name, String targetDir, long size) {
        this(url, name, targetDir, size, null);
    }

    public DownloadFile(String url, String name, String targetDir, long size, Map<String, String> header) {
        this.url = url;
        this.name = name == null ? url.substring(url.lastIndexOf('/') + 1) : name;
        this.targetDir = targetDir == null ? SDCardUtils.getDownloadPath() : targetDir;
        this.size = size;
        this.header = header;
    }

    /**
     * A null header yields a fresh empty map on each call, so entries put into that map are not
     * kept; setHeader is the way to attach headers.
     */
    public Map<String, String> getHeader() {
        if (header == null) return new HashMap<>();
        return header;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return new File(targetDir, name).getAbsolutePath();
    }

    public long getSize() {
        return size;
    }

    public String getTargetDir() {
        return targetDir == null ? SDCardUtils.getDownloadPath() : targetDir;
    }

    public String getUrl() {
        return url;
    }

    public DownloadFile setHeader(HashMap<String, String> header) {
        this.header = header;
        return this;
    }

    public DownloadFile setId(String id) {
        this.id = id;
        return this;
    }

    public DownloadFile setKey(String key) {
        this.key = key;
        return this;
    }

    public DownloadFile setName(String name) {
        this.name = name;
        return this;
    }

    public DownloadFile setSize(long size) {
        this.size = size;
        return this;
    }

    public DownloadFile setTargetDir(String downloadDir) {
        this.targetDir = downloadDir;
        return this;
    }

    public DownloadFile setUrl(String url) {
        this.url = url;
        return this;
    }
}
