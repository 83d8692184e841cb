/*
 * Records fragment creation: each call lazily loads the shared statistic map, looks for the first
 * "fragment" entry whose name equals the fragment's simple class name, and saves that entry's id
 * with the current time.
 */
package com.pelvara.lib.statistic;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.util.List;
import java.util.Map;

public class PelvaraFragmentStatistic extends StatisticManager
{
    private static volatile PelvaraFragmentStatistic instance = null;

    public static StatisticManager getInstance()
    {
        if(null == instance)
        {
            // Shares the StatisticManager.class lock with the activity singleton, so the two are
            // never constructed at the same time.
            synchronized (StatisticManager.class)
            {
                if (null == instance)
                {
                    instance = new PelvaraFragmentStatistic();
                }
            }
        }

        return instance;
    }

    @Override
    public void onFragmentCreate(String fragmentName)
    {
        super.onFragmentCreate(fragmentName);

        PelvaraLog.debug("_statistic_Fragment", "onCreate " + fragmentName);
        if(null == statisticMap || statisticMap.size() <=0)
            loadStatisticXml();

        if(null != statisticMap)
        {
            List<Map<String, String>> fragmentsList = statisticMap.get("fragment");
            if(null != fragmentsList)
            {
                for (Map<String, String> activity : fragmentsList)
                {
                    // Unmatched names record nothing, and only the first match is saved.
                    if(activity.get("name").equals(fragmentName))
                    {
                        saveEvent(activity.get("id"), System.currentTimeMillis());
                        break;
                    }
                }
            }
        }
    }
}
