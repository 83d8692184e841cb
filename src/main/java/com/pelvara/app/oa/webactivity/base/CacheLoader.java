/*
 * Serves web resources under baseUrl from a local mirror in cacheDir and keeps that mirror in step
 * with versions published on the server. getResponse maps a URL to a local path and finds the
 * version file, top-level or a nested resource.json, that governs it. It then returns the cached
 * file, or for a listed but missing file starts a background download for later requests.
 * checkUpdate compares the downloaded top-level version file with the local copy, deletes dropped
 * or changed files, fetches missing or changed ones and writes the merged versions back.
 */
package com.pelvara.app.oa.webactivity.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import bolts.Task;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class CacheLoader {
    /**
     * Shared by every instance and thread, so access goes through synchronized blocks in
     * startRecord and stopRecord; keyed by the caller's label.
     */
    private static final HashMap<String, Long> startTimes = new HashMap<>();
    private String baseUrl;
    private String configFileName;
    private String cacheDir;
    private String tag = CacheLoader.class.getName();
    /**
     * Nested configs keyed by directory path ending in "/". A load that returned null is stored
     * too, so that directory is not read again while this loader lives.
     */
    private HashMap<String, CacheConfig> configs = new HashMap<>();
    private Context context;

    public CacheLoader(Context context, String baseUrl, String configFileName) {
        this.baseUrl = baseUrl;
        this.context = context;
        this.configFileName = configFileName;
        // Paths elsewhere are made by appending names straight onto cacheDir, so whether it ends
        // in a separator decides every cached path.
        this.cacheDir = CacheUtil.getCacheDir(baseUrl);
        File file = new File(cacheDir);
        if (!file.exists()) {
            PelvaraLog.debug("CacheLoader", "mkdir: " + cacheDir + " " + file.mkdirs());
        }
    }

    /**
     * Copies the body of urlString into filename in 512-byte chunks and reports nothing. An empty
     * URL, null file or null stream returns silently, and a failure while copying deletes the
     * partial file. Callers judge success by whether the file exists afterwards.
     */
    public static void download(String urlString, File filename) {
        if (TextUtils.isEmpty(urlString) || filename == null) {
            return;
        }
        InputStream is = PelvaraRestClient.openInputStream(urlString);
        if (is == null) {
            return;
        }
        BufferedInputStream in = null;
        FileOutputStream fos = null;
        try {
            in = new BufferedInputStream(is);
            fos = new FileOutputStream(filename);
            byte[] data = new byte[512];
            int len;
            while ((len = in.read(data)) > 0) {
                fos.write(data, 0, len);
            }
        } catch (Exception e) {
            if (filename.exists()) {
                filename.delete();
            }
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Picks the config by path segments. One segment, such as /index.html, uses the top-level
     * file, read from disk on every call. Longer paths search downward for resource.json: for
     * /app/page/x.js it tests cacheDir+"app/resource.json", then
     * cacheDir+"app/page/resource.json", never the last segment, and the first existing file wins.
     * No segments, or no file found, gives null.
     */
    private CacheConfig findConfig(String url) {
        List<String> segments = Uri.parse(url).getPathSegments();

        if (segments.size() < 1) {
            return null;
        }

        if (segments.size() == 1) {
            return CacheConfig.load(new File(cacheDir + configFileName));
        }

        StringBuilder parent = new StringBuilder(cacheDir + segments.get(0) + "/");

        for (int level = 1; level < segments.size(); level++) {
            File test = new File(parent + "resource.json");
            if (!test.exists()) {
                parent.append(segments.get(level)).append("/");
            } else {
                if (!configs.containsKey(parent.toString())) {
                    CacheConfig c = CacheConfig.load(test);
                    configs.put(parent.toString(), c);
                    return c;
                } else {
                    return configs.get(parent.toString());
                }
            }
        }

        return null;
    }

    private WebResourceResponse buildCachedResponse(File file) {
        WebResourceResponse webResourceResponse = null;
        try {
            PelvaraLog.error("CacheLoader","loading cached file: " + file.getPath() + "\n");
            // html, js, css and ico extensions are mapped to MIME types below; the charset is
            // always utf-8.
            String fileType = file.getPath().substring(file.getPath().lastIndexOf(".") + 1);
            // 按扩展名设置 MimeType
            if (fileType.equalsIgnoreCase("html")) {
                fileType = "text/html";
            } else if (fileType.equalsIgnoreCase("js")) {
                fileType = "application/x-javascript";
            } else if (fileType.equalsIgnoreCase("css")) {
                fileType = "text/css";
            } else if (fileType.equalsIgnoreCase("ico")) {
                fileType = "image/x-icon";
            }

            // A path ending in a dot leaves an empty extension and gives null.
            if (fileType.equals("")) {
                return null;
            } else {
                webResourceResponse = new WebResourceResponse(fileType, "utf-8", new FileInputStream(file));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webResourceResponse.setStatusCodeAndReasonPhrase(200, "OK");
                }
                return webResourceResponse;
            }
        } catch (FileNotFoundException e) {
            // A missing file is logged and the method returns null, so the WebView falls back to
            // the network.
            PelvaraLog.error("CacheLoader", "Error loading cached file: " + file.getPath() + "\n" + e.toString());
        } catch (Exception e) {
            return null;
        }

        return webResourceResponse;
    }

    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first: with cacheDir
     * /data/c, /data/c/a/../b.js passes as /data/c/b.js while /data/c/../x fails. The target must
     * lie strictly below cacheDir, because base plus a separator is required. An IOException
     * counts as outside.
     */
    private boolean isInCacheDir(String path) {
        try {
            String base = new File(cacheDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A file already on disk is served at once. Otherwise the URL is made relative to the config's
     * directory: with directory /data/c/app and local path /data/c/app/page/x.js the key is
     * "page/x.js". A listed key goes to loadAndCache, which returns null, so this request still
     * uses the network and later ones hit the cache.
     */
    private WebResourceResponse resolveResponse(String url, CacheConfig config) {
        File cachedFile = getCachedFile(url);
        if (cachedFile != null) {
            log("cached: ", url);
            return buildCachedResponse(cachedFile);
        }
        String resPath = toLocalPath(url).replace(config.getDirectory() + "/", "");

        if (config.getUrls().contains(resPath)) {
            return loadAndCache(url);
        } else {
            log("no cache for ", url);
            return null;
        }
    }

    /**
     * Stores the nanoTime start under funcName; a second call with the same name before stopRecord
     * replaces the first.
     */
    public static void startRecord(String funcName) {
        PelvaraLog.error("CacheLoader", "start: " + Thread.currentThread().getName());
        Long startTime = System.nanoTime();
        synchronized (CacheLoader.startTimes) {
            CacheLoader.startTimes.put(funcName, startTime);
        }
    }

    public static void stopRecord(String funcName) {
        PelvaraLog.error("CacheLoader", "stop: " + Thread.currentThread().getName());
        long currentTime = System.nanoTime();
        long startTime = 0;
        synchronized (CacheLoader.startTimes) {
            Long t = CacheLoader.startTimes.remove(funcName);
            if (t != null) {
                startTime = t;
            }
        }
        // Elapsed nanoseconds are integer-divided to milliseconds, so 2,700,000 ns logs 2ms. A
        // name with no prior startRecord, or one already stopped, leaves startTime at 0.
        if (startTime > 0)
            PelvaraLog.debug("CacheLoader", funcName + " time: "
                    + (currentTime - startTime) / 1000000 + "ms");
        else
            PelvaraLog.debug("CacheLoader", funcName + " wrong functime, not call startRecordFunc");
    }

    public void checkUpdateInBackground() {
        // Runs checkUpdate on the Bolts background executor. The Task is not kept, so callers
        // can't wait on it or see its errors.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                checkUpdate();
                return null;
            }
        });
    }

    /**
     * 删除旧文件
     */
    public final void deleteFile(String oldPath) {
        File delFile;
        delFile = new File(oldPath);
        if (delFile.exists()) {
            // Logs whether delete succeeded; a failed delete is not retried.
            log("delete old : ", delFile.delete() + " ", oldPath);
        } else {
            log("delete old : not found...");
        }
    }

    /**
     * Refreshes a nested resource.json by downloading it beside the local copy as .temp. It
     * deletes each existing file whose version differs from the old config, then renames the new
     * file over the old one. Deleted files are not refetched here: the new config still lists
     * them, so resolveResponse fetches them on first request. Returns false if the new file can't
     * be parsed, leaving the old config in place.
     */
    public boolean fetchConfig(String url) {

        String localPath = toLocalPath(url);
        File tempFile = new File(localPath + ".temp");
        File tempParent = tempFile.getParentFile();
        if (!tempParent.exists()) {
            tempParent.mkdirs();
        }

        log("fetchConfig: ", url, " --> ", tempFile.getAbsolutePath());

        // 下载至 xx.json.temp
        download(url, tempFile);

        File oldConfigFile = new File(localPath);

        CacheConfig oldConfig = CacheConfig.load(oldConfigFile);
        CacheConfig newConfig = CacheConfig.load(tempFile);

        log("old config: \n" + oldConfig);
        log("new config: \n" + newConfig);

        if (newConfig == null) {
            return false;
        }


        // Nested entries are relative to the config's own directory: for localPath
        // /data/c/app/resource.json, basePath is /data/c/app/.
        String basePath = localPath.substring(0, localPath.lastIndexOf("/") + 1);


        for (String newConfigUrl : newConfig.getUrls()) {
            if (!isInCacheDir(basePath + newConfigUrl)) {
                log("skip path outside cache dir: ", newConfigUrl);
                continue;
            }
            if (fileExists(basePath + newConfigUrl)) {
                if (!isUnchanged(newConfigUrl, newConfig, oldConfig)) {
                    deleteFile(basePath + newConfigUrl);
                }
            }
        }

        if (oldConfigFile.exists()) {
            oldConfigFile.delete();
        }

        // 覆盖旧文件
        return tempFile.renameTo(oldConfigFile);
    }

    /**
     * Deletes the current copy before downloading straight into place, so a failed download leaves
     * no file and returns false. A URL that maps to an existing directory is refused.
     */
    public boolean fetchResource(String url) {


        File file = new File(toLocalPath(url));
        if (file.isDirectory()) {
            return false;
        }

        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }

        if (file.exists()) {
            file.delete();
        }

        log("fetchRes: ", url, " --> ", file.getAbsolutePath());

        download(url, file);
        return file.exists();

    }

    /**
     * Only an existing regular file counts; a directory at the path gives null.
     */
    public File getCachedFile(String url) {
        File file = new File(toLocalPath(url));
        if (file.exists() && file.isFile()) {
            return file;
        } else {
            return null;
        }
    }

    public interface InitCallback {
        void onFinish();
    }

    /**
     * Skips extraction when the prefs already hold this version for baseUrl, and then calls
     * callback on the calling thread. The version is stored only after extracting succeeds, so the
     * next call retries after a failure. callback is not called on failure.
     */
    public void extractAssets(final String assetName, String version, final InitCallback callback) {
        // Stored versions are keyed by baseUrl, so each mirror tracks its own extracted version.
        // version must not be null, since equals is called on it.
        final SharedPreferences prefs = context.getSharedPreferences("CacheLoader", Context.MODE_PRIVATE);
        String newVer = version;
        String oldVer = prefs.getString(baseUrl, null);
        if (newVer.equals(oldVer)) { // 版本一致，跳过解压
            log("no need to extracted again...");
            callback.onFinish();
            return;
        }
        final String extractedVer = newVer;

        // On the extraction path, callback runs on the background thread, not the caller's. A
        // failed extraction also removes any stored version, so a later call extracts again.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                log("extract resources： " + assetName);
                try {
                    CacheLoader.startRecord("CacheLoader ExtractAsset...");
                    FileUtils.extractAsset(assetName, cacheDir);
                    CacheLoader.stopRecord("CacheLoader ExtractAsset...");
                    prefs.edit().putString(baseUrl, extractedVer).apply();
                    callback.onFinish();
                } catch (IOException e) {
                    log(e.getMessage());
                    prefs.edit().remove(baseUrl).apply();
                    log(e.toString());
                    e.printStackTrace();
                }

                return null;
            }
        });
    }


    /**
     * True only when both configs give the same version text. Old "3" and new "3" is unchanged;
     * old "3" and new "4", or an old config without the entry, counts as changed, so the file is
     * deleted or refetched.
     */
    public boolean isUnchanged(String newConfigUrl, CacheConfig newConfig, CacheConfig oldConfig) {
        if (oldConfig == null || TextUtils.isEmpty(oldConfig.getResourceVersion(newConfigUrl))) {
            return false;
        }
        return (oldConfig.getResourceVersion(newConfigUrl).equals(newConfig.getResourceVersion(newConfigUrl)));
    }

    /**
     * Always returns null, so the current request goes to the network. The stream is opened on the
     * calling thread and copied on a background thread into a temp file in the target's directory.
     * The temp file is then renamed into place, so the real name only ever refers to a fully
     * written file.
     */
    public WebResourceResponse loadAndCache(final String url) {
        log("loadAndCache: " + url);

        if (!isInCacheDir(toLocalPath(url))) {
            log("skip path outside cache dir: ", url);
            return null;
        }

        InputStream is = PelvaraRestClient.openInputStream(url);
        if (is == null) {
            return null;
        }

        final InputStream finalIs = is;
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                File file = new File(toLocalPath(url));

                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }

                BufferedInputStream in = null;
                FileOutputStream fos = null;
                File tempFile = null;
                try {
                    tempFile = File.createTempFile("cache", ".tmp", parent);
                    in = new BufferedInputStream(finalIs);
                    fos = new FileOutputStream(tempFile);
                    byte[] data = new byte[512];
                    int len;
                    while ((len = in.read(data)) > 0) {
                        fos.write(data, 0, len);
                    }
                    fos.flush();
                    fos.close();
                    fos = null;
                    // If the rename fails, the temp file is removed and nothing is cached.
                    if (!tempFile.renameTo(file)) {
                        tempFile.delete();
                    }
                } catch (Exception e) {
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                    }
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }

                        if (in != null) {
                            in.close();
                        }

                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                return null;

            }
        });

        return null;
    }

    public WebResourceResponse getResponse(String url) {

        // Only URLs under baseUrl are handled; returning null leaves all others to the WebView.
        if (!url.startsWith(baseUrl)) {
            log("domain not match: ", url);
            return null;
        }

        // The fragment after "#" is dropped before lookup, so page.html#a and page.html#b share
        // one cached file.
        CacheConfig config = findConfig(url.split("#")[0]);
        if (config != null) {
            return resolveResponse(url.split("#")[0], config);
        } else {
            log("no config for ", url.split("#")[0]);
            return null;
        }
    }

    public String toLocalPath(String url) {
        int lastIndex = url.lastIndexOf("#");
        String hashUrl = lastIndex > 0 ? url.substring(0, lastIndex) : url;
        return hashUrl.replace(baseUrl, cacheDir);
    }

    /**
     * Joins the parts with spaces and logs them under tag, only when debug logging is on.
     */
    protected void log(String... msg) {
        if (PelvaraLog.isDebug()) {
            StringBuilder message = new StringBuilder();
            for (String s : msg) {
                message.append(s).append(" ");
            }
            PelvaraLog.debug(tag, message.toString());
        }
    }

    /**
     * 下载版本文件到 cacheDir 下的 configFileName.temp，与本地版本比较后更新有变化的资源，
     * 最后把新的版本信息写回本地版本文件。
     */
    public void checkUpdate() {
        log("checkUpdate...");
        log("download version file: ", baseUrl + configFileName);
        download(baseUrl + configFileName, new File(cacheDir + configFileName + ".temp"));
        File oldVersionFile = new File(cacheDir + configFileName);
        CacheConfig oldVersion = CacheConfig.load(oldVersionFile);
        CacheConfig newVersion = CacheConfig.load(new File(cacheDir + configFileName + ".temp"));
        log("old version file: \n" + oldVersion);
        log("new version file: \n" + newVersion);

        if (newVersion == null) {
            return;
        }

        // 需要删除的Urls = 老版本的所有URLS - (老版本URLS ∩ 新版本URLS)
        if (oldVersion != null) {
            // Old entries missing from the new file are removed. Old {a,b,c} and new {b,c,d}
            // removes a. Each removed entry's own file is deleted.
            Set<String> toBeDeleteUrls = new HashSet<>(oldVersion.getUrls());
            Set<String> commonUrls = new HashSet<>(newVersion.getUrls());
            commonUrls.retainAll(toBeDeleteUrls);
            toBeDeleteUrls.removeAll(commonUrls);

            // Removed entries are deleted from cacheDir directly, so entries in the top-level file
            // are paths relative to cacheDir.
            for (String toBeDeleteUrl : toBeDeleteUrls) {
                String oldPath = cacheDir + toBeDeleteUrl;
                if (!isInCacheDir(oldPath)) {
                    log("skip path outside cache dir: ", toBeDeleteUrl);
                    continue;
                }
                deleteFile(oldPath);
            }
        }

        for (String newUrl : newVersion.getUrls()) {
            log("check res", newUrl);

            if (!isInCacheDir(cacheDir + newUrl)) {
                log("skip path outside cache dir: ", newUrl);
                continue;
            }

            // A missing file is always fetched; an existing one is skipped only when its version
            // is unchanged.
            if (fileExists(cacheDir + newUrl)) {
                if (isUnchanged(newUrl, newVersion, oldVersion)) {
                    continue;
                }
            }
            log("update :", newUrl);

            // Entries ending in resource.json are nested configs and refresh their subtree through
            // fetchConfig; all others are plain files, fetched through whatever fetchResource the
            // runtime class provides.
            boolean success = newUrl.endsWith("resource.json") ? fetchConfig(baseUrl + newUrl) : fetchResource(baseUrl + newUrl);
            if (!success) {
                // On failure, the saved file keeps the old top-level version and the old version
                // for this entry, or "0" when there was no old file. The next check then sees a
                // mismatch and retries. For example, old entry "2", new "3" and a failed fetch
                // saves "2".
                newVersion.setVersion(oldVersion == null ? "0" : oldVersion.getVersion());
                newVersion.putResource(newUrl, oldVersion == null ? "0" : oldVersion.getResourceVersion(newUrl));
            }

        }

        // The merged config is written over the local version file; the .temp download is not
        // renamed and is left in place.
        newVersion.save(oldVersionFile);
    }
}
