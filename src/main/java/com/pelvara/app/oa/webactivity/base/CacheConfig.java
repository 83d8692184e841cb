/*
 * Holds one parsed version file: a top-level "v" string plus a "resource" array of {url, v}
 * objects, kept as a map from relative URL to resource version. load reads and parses a file and
 * records its parent directory. save writes the same JSON shape back, so a loaded config can be
 * edited with setVersion and putResource and then saved. CacheLoader compares two of these to
 * decide which cached files to delete or fetch again.
 */
package com.pelvara.app.oa.webactivity.base;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheConfig {
    private String version;
    private String directory;
    private HashMap<String, String> resources = new HashMap<>();

    /**
     * Instances come only from load through parse, which always sets directory.
     */
    private CacheConfig() {

    }

    /**
     * Returns null, rather than throwing, when the file can't be read or its JSON can't be parsed;
     * the exception is only logged.
     */
    public static CacheConfig load(File configFile) {
        JSONObject jsonObject = null;

        try {
            String configSrcBuffer = FileUtils.readFileToString(configFile.getAbsolutePath());
            if (configSrcBuffer != null) {
                jsonObject = new JSONObject(configSrcBuffer.toString());
            }
        } catch (Exception e) {
            PelvaraLog.error("CacheConfig", e.toString());
        }
        if (jsonObject != null) {
            // getParent yields the directory without a trailing separator, which
            // CacheLoader.resolveResponse adds back when stripping it from paths.
            return parse(configFile.getParent(),jsonObject);
        } else {
            return null;
        }
    }

    private static CacheConfig parse(String directory,JSONObject configJson) {
        CacheConfig res = new CacheConfig();
        res.directory = directory;
        // A config missing "v" is rejected whole as null. So is one whose "resource" array, or any
        // entry's "url" or "v", is absent or mistyped. Nothing is returned partly filled.
        if (!configJson.has("v")) {
            PelvaraLog.error("CacheConfig", "no version value in res.json file...");
            return null;
        } else {
            try {
                res.version = configJson.getString("v");
                JSONArray resJsonArray = configJson.getJSONArray("resource");
                for (int i = 0; i < resJsonArray.length(); i++) {
                    JSONObject item = resJsonArray.getJSONObject(i);
                    // If a url appears twice, the later entry's version wins.
                    res.resources.put(item.getString("url"), item.getString("v"));
                }
            } catch (JSONException e) {
                PelvaraLog.error("CacheConfig", "读取缓存配置文件失败: " + e.toString());
                return null;
            }
        }
        return res;
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * The returned set is the live key view of the map, so putResource changes it; callers that
     * need a stable set copy it.
     */
    public Set<String> getUrls() {
        return resources.keySet();
    }

    public String getResourceVersion(String path) {
        return resources.get(path);
    }

    public String getVersion() {
        return version;
    }

    /**
     * Failures are logged and swallowed, so callers can't tell whether the file was written.
     * Entries are written in HashMap order.
     */
    public void save(File configFile) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (Map.Entry<String, String> it : resources.entrySet()) {
                JSONObject properties = new JSONObject();
                properties.put("url", it.getKey());
                properties.put("v", it.getValue());
                jsonArray.put(properties);
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("v", version);
            jsonObject.put("resource", jsonArray);

            try (FileWriter fw = new FileWriter(configFile)) {
                fw.write(jsonObject.toString());
                fw.flush();
            } catch (IOException e) {
                PelvaraLog.error("CacheConfig",e.toString());
            }

        } catch (JSONException e) {
            PelvaraLog.error("CacheConfig",e.toString());
        }
    }

    public void putResource(String path, String version) {
        resources.put(path, version);
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("config version: ").append(version);

        for (Map.Entry<String, String> e : resources.entrySet()) {
            builder.append("\n   ").append(e.getKey()).append("    ").append(e.getValue());
        }

        return builder.toString();
    }
}
