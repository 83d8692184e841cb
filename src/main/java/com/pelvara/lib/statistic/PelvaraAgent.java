/*
 * Static entry points that hand lifecycle, fragment, web, text and custom events to the two
 * statistic singletons and trigger uploads. Activities and fragments are identified by their
 * simple class name, which the singletons match against the XML lists to find an event id, whereas
 * onEvent, onDialogEvent and trackEvent save the given string directly as the event id with no
 * lookup. A null context or fragment is logged as an error; any other object that is not an
 * Activity or fragment is ignored without a log.
 */
package com.pelvara.lib.statistic;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.pelvara.lib.sdk.log.PelvaraLog;

public class PelvaraAgent
{
    public static void onFragmentCreate(Object fragment)
    {
        if(null == fragment)
        {
            PelvaraLog.error("_statistic", "unexpected error: Fragment is null");
        }
        else
        {
            // Both the support-library and the framework Fragment classes are accepted.
            if (fragment instanceof Fragment || fragment instanceof android.app.Fragment)
                PelvaraFragmentStatistic.getInstance().onFragmentCreate(fragment.getClass().getSimpleName());
        }
    }

    public static void onDialogEvent(String NoResId)
    {
        // Unlike onEvent, this path writes no debug log.
        PelvaraActivityStatistic.getInstance().saveEvent(NoResId, System.currentTimeMillis());
    }

    public static void onEvent(String ResId)
    {
        PelvaraLog.debug("_statistic", ResId);
        PelvaraActivityStatistic.getInstance().saveEvent(ResId, System.currentTimeMillis());
    }

    public static void trackEvent(String actionName)
    {
        PelvaraLog.debug("_statistic", actionName);
        PelvaraActivityStatistic.getInstance().saveEvent(actionName, System.currentTimeMillis());
    }

    public static void recordActivityCreate(Context context)
    {
        if(null == context)
        {
            PelvaraLog.error("_statistic", "unexpected error: Context is NULL");
        }
        else
        {
            if (context instanceof Activity)
                PelvaraActivityStatistic.getInstance().onActivityCreate(context.getClass().getSimpleName());
        }
    }

    public static void onActivityCreate(Context context)
    {
        // Delegates wholly to recordActivityCreate, so both names behave the same.
        recordActivityCreate(context);
    }

    /**
     * Resume, pause and destroy reach only the empty base methods, so they record nothing.
     */
    public static void onActivityResume(Context context)
    {
        if(null == context)
        {
            PelvaraLog.error("_statistic", "unexpected error: Context is NULL");
        }
        else
        {
            if (context instanceof Activity)
                PelvaraActivityStatistic.getInstance().onActivityResume(context.getClass().getSimpleName());
        }
    }

    public static void onActivityPause(Context context)
    {
        if(null == context)
        {
            PelvaraLog.error("_statistic", "unexpected error: Context is NULL");
        }
        else
        {
            if (context instanceof Activity)
                PelvaraActivityStatistic.getInstance().onActivityPause(context.getClass().getSimpleName());
        }
    }

    public static void onActivityDestroy(Context context)
    {
        if(null == context)
        {
            PelvaraLog.error("_statistic", "unexpected error: Context is NULL");
        }
        else
        {
            if (context instanceof Activity)
                PelvaraActivityStatistic.getInstance().onActivityDestroy(context.getClass().getSimpleName());
        }
    }

    public static void trackWebEvent(String url)
    {
        // The URL string is passed on unchecked; parsing and the malformed case are handled in
        // onWebEvent.
        PelvaraActivityStatistic.getInstance().onWebEvent(url);
    }

    public static void uploadEvents(Context context, boolean deleteWhenFail)
    {
        // With deleteWhenFail false, a failed upload keeps the log file so its events are sent
        // again on the next call.
        PelvaraActivityStatistic.getInstance().uploadEvents(context, deleteWhenFail);
    }

    public static void bindTextWatcher(View edittext, final String actionName)
    {
        // The cast throws ClassCastException if the view is not an EditText.
        EditText editText = (EditText) edittext;
        editText.addTextChangedListener(
                new EditableViewWatcher(new EditableViewWatcher.TextChangeListener()
                {
                    @Override
                    public void onTextChanged()
                    {
                        // Every change the watcher reports saves actionName as a new event.
                        PelvaraAgent.trackEvent(actionName);
                    }
                })
        );
    }
}
