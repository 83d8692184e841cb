/*
 * Maps activity creation and visited web pages to event ids from the parsed statistic XML and
 * records the matching id through the inherited saveEvent. Both lookups first load the shared map
 * lazily, then scan one tag list and stop at the first entry whose name matches.
 */
package com.pelvara.lib.statistic;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class PelvaraActivityStatistic extends StatisticManager
{
    /**
     * Lazily created singleton; volatile so the double-checked null test sees a fully built
     * instance.
     */
    private static volatile PelvaraActivityStatistic instance = null;

    public static StatisticManager getInstance()
    {
        if(null == instance)
        {
            // Locks on the base class, the same monitor the fragment singleton uses.
            synchronized (StatisticManager.class)
            {
                if (null == instance)
                {
                    instance = new PelvaraActivityStatistic();
                }
            }
        }

        return instance;
    }

    @Override
    public void onActivityCreate(String activityName)
    {
        super.onActivityCreate(activityName);

        PelvaraLog.debug("_statistic_activity", "onCreate " + activityName);
        // After a successful parse the map always has three keys, so this reloads only while an
        // earlier parse left it null.
        if(null == statisticMap || statisticMap.size() <=0)
            loadStatisticXml();

        if(null != statisticMap)
        {
            List<Map<String, String>> activitiesList = statisticMap.get("activity");
            if(null != activitiesList)
            {
                for (Map<String, String> activity : activitiesList)
                {
                    // The key is the activity's simple class name as passed by PelvaraAgent; names
                    // with no entry record nothing.
                    if(activity.get("name").equals(activityName))
                    {
                        saveEvent(activity.get("id"), System.currentTimeMillis());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResume(String activityName)
    {
        super.onActivityResume(activityName);
    }

    @Override
    public void onActivityPause(String activityName)
    {
        super.onActivityPause(activityName);
    }

    @Override
    public void onWebEvent(String strUrl)
    {
        try
        {
            URL url = new URL(strUrl);
            // The match key is authority plus path with the query dropped: authority host:8080,
            // path /a/b and query x=1 give host:8080/a/b.
            String host = url.getAuthority();
            String path = url.getPath();

            PelvaraLog.debug("_statistic_activity", host+path);

            if(null == statisticMap || statisticMap.size() <=0)
                loadStatisticXml();

            if(null != statisticMap)
            {
                List<Map<String, String>> wapsList = statisticMap.get("wap");
                if(null != wapsList)
                {
                    for (Map<String, String> wap : wapsList)
                    {
                        if(wap.get("name").equals(host+path))
                        {
                            saveEvent(wap.get("id"), System.currentTimeMillis());
                            break;
                        }
                    }
                }
            }
        }
        catch (MalformedURLException e)
        {
            // A malformed URL is only logged and no event is saved.
            PelvaraLog.error("_statistic_activity", e.toString());
        }
    }

}
