/*
 * Holds the shared state plus the storage and upload logic behind the statistic singletons.
 * loadStatisticXml parses the app's statistic XML resource into per-tag lists of name/id maps that
 * subclasses use to turn page names into event ids. saveEvent appends one JSON line per event to
 * data.log under the files directory, or holds lines in memory while an upload runs; uploadEvents
 * reads the file into a JSON array, posts it and deletes the file on success. All fields are
 * static, so every subclass instance shares the map, the buffer and the flag.
 */
package com.pelvara.lib.statistic;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.TimingLogger;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class StatisticManager
{

    // parsed statistic.xml entries, keyed by tag name ("wap", "activity", "fragment")
    protected static Map<String, List<Map<String,String>>>statisticMap;

    // 事件的数据将存入此目录
    private static File cacheDir = App.context.getFilesDir();

    // 一条条的事件信息 积攒后在写入文件
    protected static StringBuilder logBuffer;
    /**
     * True from the moment uploadEvents starts reading until its callback or error handler ends;
     * while set, saveEvent keeps events in logBuffer instead of the file.
     */
    protected static boolean buffering ;

    public StatisticManager()
    {
        // Each construction replaces the shared buffer with an empty one and clears the flag.
        logBuffer = new StringBuilder();
        buffering = false;
    }

    protected void loadStatisticXml()
    {
        XmlResourceParser xrp = App.context.getResources().getXml(R.xml.statistic);
        // The map is replaced before parsing; if parsing throws it is set back to null so the next
        // lookup tries again.
        statisticMap = new HashMap<>();

        TimingLogger timings = new TimingLogger("_statistic", "parse xml");

        List<Map<String, String>> activitiesList = new ArrayList<>();
        List<Map<String, String>> fragmentsList = new ArrayList<>();
        List<Map<String, String>> wapsList = new ArrayList<>();

        int eventType = 0;
        Map<String, String> attributes;

        // todo. need read <resources> tag?
        try
        {
            timings.addSplit("----parse start");

            while ((eventType = xrp.next()) != XmlPullParser.END_DOCUMENT)
            {
                // A map is built for every parser event, but only start tags named wap, activity
                // or fragment are kept; other tags and events are discarded.
                String pagename = xrp.getAttributeValue(null, "name");
                String id = xrp.getAttributeValue(null, "id");

                attributes = new HashMap<>();
                attributes.put("name", pagename);
                attributes.put("id", id);

                if (eventType == XmlPullParser.START_TAG && "wap".equals(xrp.getName()))
                {
                    wapsList.add(attributes);
                }
                else if (eventType == XmlPullParser.START_TAG && "activity".equals(xrp.getName()))
                {
                    activitiesList.add(attributes);
                }
                else if (eventType == XmlPullParser.START_TAG && "fragment".equals(xrp.getName()))
                {
                    fragmentsList.add(attributes);
                }
            }

            // All three keys are added even when a list is empty, so the map size stays three
            // after any successful parse.
            statisticMap.put("wap", wapsList);
            statisticMap.put("activity", activitiesList);
            statisticMap.put("fragment", fragmentsList);

            timings.addSplit("----parse end");
            timings.dumpToLog();
        }
        catch (Exception e)
        {
            PelvaraLog.error("_statistic", "ERROR parsing statistic.xml");
            statisticMap = null;
        }
        finally
        {
            xrp.close();
        }
    }

    public void onFragmentCreate(String fragmentName){}

    public void onActivityCreate(String activityName){}

    public void onActivityPause(String activityName){}

    public void onActivityResume(String activityName){}

    public void onActivityDestroy(String activityName){}

    public void onEvent(){}

    public void onWebEvent(String strUrl){}

    protected void saveEvent(String actionName, long time)
    {
        if(null == cacheDir || ! cacheDir.isDirectory())
        {
            PelvaraLog.debug("_statistic", "no cache dir");
            return;
        }

        TimingLogger timings = new TimingLogger("_statistic", "SAVE STATISTIC");

        // An empty actionName is dropped before anything is written.
        if(actionName.length() <= 0)
            return;

        // Each event becomes one line: actionName login at time 1000 gives {"a":"login","t":1000}.
        String logEvent = "{\"a\":\"" + actionName + "\",\"t\":" + time + "}";
        timings.addSplit("to Json String");

        try
        {

            String dir = cacheDir.getPath() + "/statistic";

            if (buffering)
            {
                // Buffered lines carry their own line break, so the buffer holds complete lines
                // ready to be written later.
                logEvent += "\r\n";
                logBuffer.append(logEvent);
            }
            else
            {
                // The first save after an upload ends flushes buffered events ahead of the new
                // one, keeping the file in order of saving. The buffer already ends with a line
                // break, so the extra one leaves a blank line, which uploadEvents skips.
                if (logBuffer.length() > 0)
                {
                    File f = new File(dir);
                    if (!f.exists())
                    {
                        boolean created = f.mkdirs();
                        timings.addSplit("new folder " + created);
                    }

                    // The second argument opens data.log in append mode, so earlier events stay
                    // until an upload deletes the file.
                    FileWriter fWriter = new FileWriter(dir + "/data.log", true);

                    // 将缓存中的数据写入
                    fWriter.write(logBuffer.toString() + "\r\n");
                    logBuffer.delete(0, logBuffer.length());
                    fWriter.write(logEvent + "\r\n");

                    fWriter.flush();
                    fWriter.close();
                }
                else
                {
                    File f = new File(dir);
                    if (!f.exists())
                    {
                        boolean created = f.mkdirs();
                        timings.addSplit("new folder " + created);
                    }

                    FileWriter fWriter = new FileWriter(dir + "/data.log", true);

                    fWriter.write(logEvent + "\r\n");

                    fWriter.flush();
                    fWriter.close();
                }
            }

            timings.addSplit("write into file");
            timings.dumpToLog();
        }
        catch (IOException e)
        {
            PelvaraLog.error("_statistic", "file error" + e.toString());
        }
    }

    protected void uploadEvents(Context context, final boolean deleteWhenFail)
    {
        if(null == cacheDir || ! cacheDir.isDirectory())
        {
            PelvaraLog.debug("_statistic", "no cache dir");
            return;
        }

        final TimingLogger timings = new TimingLogger("_statistic", "send data ");

        // 1. 读取文件. 格式化成json串
        try
        {

            final File logFile = new File(cacheDir.getPath() + "/statistic/data.log");

            // A missing file returns here, before buffering is set, so saves keep going straight
            // to disk.
            if(!logFile.exists())
            {
                PelvaraLog.debug("_statistic", "NO statistic information FOUND");
                return;
            }

            // From here new events go to memory, so those saved while the file is read and posted
            // survive its deletion.
            buffering = true;

            FileReader fReader = new FileReader(logFile);
            BufferedReader bReader = new BufferedReader(fReader);

            // actionList:[{"a":"<action>","t":<time>},...]
            StringBuilder actionList = new StringBuilder();

            StringBuilder sbEvents = new StringBuilder();

            sbEvents.append("[");

            String event;
            while ((event = bReader.readLine())!=null)
            {
                // Blank lines, such as those left after a buffer flush, are skipped.
                if(event.length() > 0)
                    sbEvents.append(event+ ",");
            }

            // Removes the trailing comma: lines A and B give [A,B, then [A,B; an empty file gives
            // [ with no comma, pos -1, and the result is [].
            int pos = sbEvents.lastIndexOf(",");
            if(pos > 0)
                sbEvents.deleteCharAt(pos);

            actionList.append(sbEvents.append("]"));

            JSONObject jsonData = new JSONObject();
            // The array is stored as a JSON string value rather than a nested array, so the posted
            // body carries it escaped inside actionList.
            jsonData.put("actionList", actionList.toString());

            bReader.close();

            timings.addSplit("read file ");

            // 2. 上传
            PelvaraRestClient.postWithCallbacks(
                    context,
                    "statistics/actions",
                    null,
                    jsonData.toString(),
                    new PelvaraRestClient.SuccessCallBack()
                    {
                        @Override
                        public void dispatchResult(String str, Object obj)
                        {
                            // Success removes the uploaded file and clears buffering; buffered
                            // events reach a new file on the next saveEvent.
                            boolean deleted = logFile.delete();
                            timings.addSplit("success: delete file " + deleted);
                            buffering = false;

                            timings.dumpToLog();
                        }
                    },
                    new PelvaraRestClient.FailCallBack()
                    {
                        @Override
                        public void onFail(Context context, int code, String errorCode, String errorMessage)
                        {
                            // On failure the file is deleted only if the caller asked for it;
                            // otherwise its events go out again with the next upload.
                            if(deleteWhenFail)
                            {
                                boolean deleted = logFile.delete();
                                timings.addSplit("fail: delete file " + deleted);
                            }
                            else
                            {
                                timings.addSplit("fail: keep file");
                            }
                            buffering = false;

                            timings.dumpToLog();
                        }
                    }
            );
        }
        catch (FileNotFoundException e)
        {
            // Each error path clears buffering itself, since no callback will run to do it.
            PelvaraLog.error("_statistic", "file not found");
            buffering = false;
        }
        catch (IOException e)
        {
            PelvaraLog.error("_statistic", "IOException while read file");
            buffering = false;
        }
        catch (JSONException e)
        {
            PelvaraLog.error("_statistic", "JASONException occurs");
            buffering = false;
        }
    }
}
