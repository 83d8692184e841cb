package com.pelvara.app.oa.attendance;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * The field part's process-wide singletons (alarm builders, schedule and plan caches, databases
 * of the signed-in user) as a new process starts without them: Robolectric runs every test in one
 * JVM, so each test of the field part clears them first, as FreshProcess does for the app's core.
 */
public final class FreshField {

    private FreshField() {
    }

    public static void reset() {
        try {
            // ButterKnife's click debounce re-enables itself from the main looper, whose queue a
            // test's end clears: a click left pending there would swallow every later click.
            set("butterknife.internal.DebouncingOnClickListener", "enabled", true);
            set("com.pelvara.app.oa.attendance.utils.AttendanceAlertUtil", "sInstance", null);
            renew("com.pelvara.app.oa.calendar.utils.ScheduleDataUtil$ScheduleDataUtilHolder", "INSTANCE",
                    "com.pelvara.app.oa.calendar.utils.ScheduleDataUtil");
            renew("com.pelvara.app.oa.calendar.utils.ScheduleAlertUtil$ScheduleAlertUtilHolder", "instance",
                    "com.pelvara.app.oa.calendar.utils.ScheduleAlertUtil");
            renew("com.pelvara.app.oa.outdoor.moudle.plan.canlendar.ODPlanDataUtil$ODPlanDataUtilHolder", "instance",
                    "com.pelvara.app.oa.outdoor.moudle.plan.canlendar.ODPlanDataUtil");
            set("com.pelvara.app.oa.outdoor.ODConfig", "instance", null);
            set("com.pelvara.app.oa.workreport.widget.calendar.selecttime.SelectTime", "instance", null);
            set("com.pelvara.app.oa.calendar.db.ScheduleHelper", "instance", null);
            set("com.pelvara.app.oa.calendar.db.ScheduleManager", "instance", null);
            set("com.pelvara.app.oa.calendar.db.ScheduleAlertManager", "instance", null);
            set("com.pelvara.app.oa.outdoor.db.OutdoorHelper", "instance", null);
            set("com.pelvara.app.oa.outdoor.db.ODOutdoorManager", "instance", null);
            set("com.pelvara.app.oa.outdoor.db.ODPlanManager", "instance", null);
            set("com.pelvara.app.oa.outdoor.db.ODPlanAlertManager", "instance", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(String type, String name, Object value) throws ReflectiveOperationException {
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void renew(String holder, String name, String type) throws ReflectiveOperationException {
        Constructor<?> constructor = Class.forName(type).getDeclaredConstructor();
        constructor.setAccessible(true);
        set(holder, name, constructor.newInstance());
    }
}
