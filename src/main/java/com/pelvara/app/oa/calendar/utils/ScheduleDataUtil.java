/*
 * Keeps an in-memory, per-day index of calendar schedules that is filled from the local database
 * and from the server's "schedule" endpoints, and hands each day's list to the calendar UI. Parsed
 * server data is saved through ScheduleManager, split by indexSchedule into per-day entries in
 * singleSchedules or repeatSchedules (keyed by schedule id, then by day key), and rebuildDayCache
 * flattens these into dayCache, expanding repeat series only inside the startTime–endTime window.
 * getDaySchedules reads dayCache and, for days outside the window, starts a page fetch that widens
 * it. syncStatus lets only one sync run at a time and each change is posted on EventBus. Callers
 * learn of new data through notifyDataChanged.
 */
package com.pelvara.app.oa.calendar.utils;

import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.calendar.db.ScheduleManager;
import com.pelvara.app.oa.calendar.event.SyncCalendarStatusEvent;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.calendar.model.ScheduleHoliday;
import com.pelvara.design.widget.calendar.common.CalendarUtil;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

/**
 * One shared instance; the synchronized methods and the block in fetchAllSchedules all lock this
 * object, so index rebuilds never interleave.
 */
public class ScheduleDataUtil {
	public static final String TAG = "ScheduleDataUtil";
	//数据同步的时间范围
	private long startTime = 0;
	/**
	 * Both bounds stay 0 until syncCalendarRange sets them, and getDaySchedules returns null while
	 * either is 0; the page fetches later move one bound outwards.
	 */
	private long endTime = 0;
	//单次日程缓存
	private Map<String, LinkedHashMap<String, ScheduleData>> singleSchedules = new HashMap<>();
	//重复日程缓存
	private Map<String, LinkedHashMap<String, ScheduleData>> repeatSchedules = new HashMap<>();
	//日历缓存
	private Map<String, List<ScheduleData>> dayCache = new HashMap<>();
	//日程变化监听器
	private List<OnScheduleDataChangeListener> changeListeners = new ArrayList<>();
	//数据接收监听器
	private OnDataReceivedListener dataReceivedListener;
	//日程数据同步状态 1:同步中 2:同步完成 3:同步失败
	private AtomicInteger syncStatus = new AtomicInteger(0);

	/**
	 * 生成一天的缓存key
	 */
	private static String dayKey(int year, int month, int day) {
		// Month is the zero-based Calendar.MONTH value and nothing is padded, so day 5 of January
		// in year Y is keyed "Y_0_5". Every caller must pass the same zero-based month, or lookups
		// miss.
		return year + "_" + month + "_" + day;
	}

	/**
	 * 计算指定时间所在日期的缓存key
	 */
	private static String keyOfMillis(long millis) {
		// Uses the device's default time zone, so the day a timestamp falls on follows the local
		// calendar.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return dayKey(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	private int[] toYmdArray(Calendar cal) {
		return new int[]{cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)};
	}

	/**
	 * 保存日程至数据库
	 */
	private synchronized void saveSchedules(List<ScheduleData> schedules) {
		// Adds entries to the index without clearing it first; an entry for an id and day that is
		// already present is overwritten, and then dayCache is rebuilt from the whole index.
		ScheduleManager.getInstance().saveOrUpdateAll(schedules);
		indexSchedules(schedules);
		rebuildDayCache();
	}

	/**
	 * 比较日期是否在最大和最小日期间
	 *
	 * @return 1 :比最大日期还大
	 * -1: 比最小的日期还小
	 * 0:在时间区间段内
	 */
	private int compareDay(int year, int month, int day) {
		// Compares the given day at its start, as CalendarUtil computes it, against the current
		// sync window.
		long time = CalendarUtil.getTimeInMillisByYMD(year, month, day);
		// A day equal to endTime counts as outside and returns 1, which triggers a page fetch.
		// A day equal to startTime counts as inside.
		if (time >= endTime) {
			return 1;
		}
		if (time < startTime) {
			return -1;
		}
		return 0;
	}

	/**
	 * 保存或更新单次或重复日程
	 */
	private void addToDayCache(String key, ScheduleData data) {
		// Day lists are created on first use and keep insertion order; getDaySchedules sorts them
		// when they are read.
		List<ScheduleData> dayList = dayCache.get(key);
		if (dayList != null) {
			//添加单次或重复日程
			dayList.add(data);
		} else {
			dayList = new ArrayList<>();
			dayList.add(data);
			dayCache.put(key, dayList);
		}
	}

	/**
	 * The holder class is only initialised when this method is first called, and the JVM makes
	 * that initialisation happen once.
	 */
	public static ScheduleDataUtil getInstance() {
		return ScheduleDataUtilHolder.INSTANCE;
	}

	/**
	 * 日程新增,日程邀请接收，日历推送，日程编辑
	 */
	private synchronized void cacheSchedule(ScheduleData data) {
		// Every per-day entry of the id is dropped from both maps before re-indexing, so days that
		// an edited schedule no longer covers (for example after it was shortened) leave the
		// cache.
		ScheduleManager.getInstance().replace(data);
		String id = data.getId();
		if (singleSchedules.containsKey(id)) {
			singleSchedules.remove(id);
		}
		if (repeatSchedules.containsKey(id)) {
			repeatSchedules.remove(id);
		}
		indexSchedule(data);
		rebuildDayCache();
	}

	/**
	 * Type 1 excludes just the occurrence at time and type 2 ends the series at time. A single
	 * schedule is deleted outright whatever the type. A repeat series is reloaded from the
	 * database, changed, passed to ScheduleManager.delete and then indexed again in memory. For
	 * any other type the series only leaves the index, and dayCache is not rebuilt here.
	 */
	private synchronized void removeRepeatOccurrence(long time, int type, String id) {
		if (singleSchedules.containsKey(id)) {
			ScheduleManager.getInstance().delete("id=?", new String[]{id});
			singleSchedules.remove(id);
			rebuildDayCache();
		} else if (repeatSchedules.containsKey(id)) {
			repeatSchedules.remove(id);
			ScheduleData scheduleData = ScheduleManager.getInstance().getById(id);
			switch (type) {
				case 1:
					//仅排除本次
					scheduleData.addRepeatExcludeTime(time);
					ScheduleManager.getInstance().delete(scheduleData);
					indexSchedule(scheduleData);
					rebuildDayCache();
					break;
				case 2:
					//本次及以后
					scheduleData.setRepeatEndAt(time);
					ScheduleManager.getInstance().delete(scheduleData);
					indexSchedule(scheduleData);
					rebuildDayCache();
					break;
			}
		}
	}

	/**
	 * 替换单次或重复日程
	 */
	private synchronized void replaceOccurrence(String id, long time, int scope, ScheduleData schedule) {
		// Scope has the same meaning as in removeRepeatOccurrence, but time is first cut to the
		// start of its day, because indexRepeatSchedule checks exclusions at the occurrence's
		// midnight. The edited schedule is stored and indexed next to the trimmed series. An id
		// found in neither map is handled as a new schedule.
		if (singleSchedules.containsKey(id)) {
			ScheduleManager.getInstance().replace(schedule);
			singleSchedules.remove(id);
			indexSchedule(schedule);
			rebuildDayCache();
		} else if (repeatSchedules.containsKey(id)) {
			repeatSchedules.remove(id);
			ScheduleData scheduleData = ScheduleManager.getInstance().getById(id);
			switch (scope) {
				case 1:
					//仅排除本次
					scheduleData.addRepeatExcludeTime(ScheduleUtil.startOfDay(time));
					ScheduleManager.getInstance().delete(scheduleData);
					ScheduleManager.getInstance().replace(schedule);
					indexSchedule(scheduleData);
					indexSchedule(schedule);
					rebuildDayCache();
					break;
				case 2:
					//本次及以后
					scheduleData.setRepeatEndAt(ScheduleUtil.startOfDay(time));
					ScheduleManager.getInstance().delete(scheduleData);
					ScheduleManager.getInstance().replace(schedule);
					indexSchedule(scheduleData);
					indexSchedule(schedule);
					rebuildDayCache();
					break;
			}
		} else {
			cacheSchedule(schedule);
		}
	}

	/**
	 * 重新计算缓存的日程
	 */
	private synchronized void rebuildDayCache() {
		// Single schedules already sit split by day, so they are copied straight in. Repeat series
		// are expanded again on every rebuild, so the cost grows with the window size and with the
		// number of series.
		dayCache.clear();
		for (HashMap<String, ScheduleData> sMap : singleSchedules.values()) {
			for (String key : sMap.keySet()) {
				addToDayCache(key, sMap.get(key));
			}
		}
		for (HashMap<String, ScheduleData> rMap : repeatSchedules.values()) {
			indexRepeatSchedule(rMap);
		}
	}

	/**
	 * 建立单个日程的按天索引
	 */
	private synchronized void indexSchedule(ScheduleData data) {
		// TextUtils.isEmpty also covers null. Day types: 0 starts and ends on the same day, 1 is
		// the first day, 3 a middle day, 2 the last day. Example: start day D at 10:00, end D+2 at
		// 09:00. The end is past D 23:59:59.999, so D gets type 1. The loop moves to D+1 (type 3)
		// and to D+2 (type 3), then stops, and type 2 then replaces the D+2 entry under the same
		// key.
		if (data == null || data.getId() == null || TextUtils.isEmpty(data.getId())) {
			return;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(data.getStartAt());
		//以开始当天的23:59:59作为判断是否跨天的依据
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		int[] ymd = this.toYmdArray(cal);

		//同一天开始和结束
		if (data.getEndAt() < cal.getTimeInMillis()) {
			// builder is called once for each day entry, and each result is tagged with its own
			// day type.
			ScheduleData sd = ScheduleData.builder(data);
			sd.setDayType(0);
			this.putIndexed(sd, ymd);
		} else {
			ScheduleData sd = ScheduleData.builder(data);
			sd.setDayType(1);
			this.putIndexed(sd, ymd);
			while (data.getEndAt() > cal.getTimeInMillis()) {
				cal.add(Calendar.DATE, 1);
				int[] ymdd = this.toYmdArray(cal);
				ScheduleData sdd = ScheduleData.builder(data);
				sdd.setDayType(3);
				this.putIndexed(sdd, ymdd);
			}
			ymd = this.toYmdArray(cal);
			ScheduleData ssd = ScheduleData.builder(data);
			ssd.setDayType(2);
			this.putIndexed(ssd, ymd);
		}
	}

	/**
	 * 索引多个日程
	 */
	private synchronized void indexSchedules(List<ScheduleData> data) {
		if (data == null || data.isEmpty()) {
			return;
		}
		for (ScheduleData schedule : data) {
			indexSchedule(schedule);
		}
	}

	/**
	 * 添加单次或重复日程（dayKey）
	 */
	private void putIndexed(ScheduleData data, int[] ymd) {
		// Repeat and single schedules go into separate maps, so rebuildDayCache can copy singles
		// as they are and expand repeats. Within one id the map keeps days in the order they were
		// indexed.
		if (data.isRepeatSchedule()) {
			LinkedHashMap<String, ScheduleData> rMap = repeatSchedules.get(data.getId());
			if (rMap == null) {
				rMap = new LinkedHashMap<>();
				repeatSchedules.put(data.getId(), rMap);
			}
			rMap.put(dayKey(ymd[0], ymd[1], ymd[2]), data);
		} else {
			LinkedHashMap<String, ScheduleData> sMap = singleSchedules.get(data.getId());
			if (sMap == null) {
				sMap = new LinkedHashMap<>();
				singleSchedules.put(data.getId(), sMap);
			}
			sMap.put(dayKey(ymd[0], ymd[1], ymd[2]), data);
		}
	}

	/**
	 * 建立重复日程索引
	 */
	private void indexRepeatSchedule(Map<String, ScheduleData> rMap) {
		// The first value, which is the start-day entry because of the LinkedHashMap order,
		// defines the series. Any of the IllegalArgumentExceptions below propagates out through
		// rebuildDayCache to whichever method started the rebuild.
		ScheduleData data = rMap.values().iterator().next();
		if (data.getRepeatFrequency() <= 0) {
			throw new IllegalArgumentException("repeatFrequency can not be a negative number or zero");
		}
		if (data.getRepeatEndType() == 2) {
			if (data.getRepeatMaxNums() < 0) {
				throw new IllegalArgumentException("repeatMaxNums can not be a negative number");
			}
		}
		if (data.getRepeatEndType() == 1) {
			if (data.getRepeatEndTime() <= 0) {
				throw new IllegalArgumentException("repeatEndTime can not be a negative number");
			}
		}

		// The local startTime and endTime hide the fields of the same names; the window bounds are
		// reached through this.startTime and this.endTime.
		List<Integer> weeklyTimes = data.getRepeatStartTimeNums();
		long originalTime = data.getStartAt();
		long startTime = data.getStartAt();
		int repeatType = data.getRepeatType();
		int repeatFreq = data.getRepeatFrequency();
		// This is the latest start an occurrence may have. Example: with repeatEndAt T and a
		// one-hour duration, the limit is T − 3,600,000 + 1,000 ms.
		long endTime = data.getRepeatEndAt() - data.getScheduleDuration() + 1000;
		int n = 0;
		//按周重复且起始时间不在重复时间点内时，起始时间也单独显示一次
		if (repeatType == 2) {
			List<Long> timeList = data.getRepeatStartTimeMills();
			if (!timeList.contains(startTime)) {
				if (startTime <= this.startTime) {
					startTime = ScheduleUtil.nextWeeklyDate(repeatFreq, startTime, weeklyTimes);
				} else {
					for (ScheduleData data1 : rMap.values()) {
						ScheduleData sc = ScheduleData.builder(data1);
						sc.setCurrentN(n);
						sc.setStartAt(startTime);
						sc.setEndAt(data1.getScheduleDuration() + startTime);
						sc.setNoticedAt(data1.getNoticedAt() + startTime - data1.getStartAt());
						this.addToDayCache(this.keyOfMillis(sc.getStartAt()), sc);
					}
					startTime = ScheduleUtil.nextWeeklyDate(repeatFreq, startTime, weeklyTimes);
				}
			}
		}

		// Skips forward to the first occurrence after the window start, counting skipped
		// occurrences in n so that daily, monthly and yearly steps stay anchored to the original
		// start. An occurrence exactly at this.startTime is also stepped past.
		while (startTime <= this.startTime) {
			startTime = this.nextOccurrenceTime(repeatType, n, repeatFreq, originalTime, startTime, weeklyTimes);
			n += 1;
		}

		// An occurrence is emitted only while it is inside both the sync window and the series'
		// own end limit.
		while (startTime <= this.endTime && startTime <= endTime) {
			//按当天零点判断本次重复是否被排除
			long useless = CalendarUtil.getTimeOfZeroInMillis(startTime);
			if (data.isRepeatExclude(useless)) {
				startTime = this.nextOccurrenceTime(repeatType, n, repeatFreq, originalTime, startTime, weeklyTimes);
				n += 1;
				continue;
			}
			// Every per-day entry of the series is placed under the occurrence's start day, each
			// keeping its own dayType.
			for (ScheduleData data1 : rMap.values()) {
				ScheduleData sc = ScheduleData.builder(data1);
				sc.setCurrentN(n);
				sc.setStartAt(startTime);
				long duration = data1.getScheduleDuration();
				sc.setEndAt(duration + startTime);
				// The reminder keeps the same offset from the start. Example: a reminder 15
				// minutes before the original start S gives, for an occurrence at S+7d, a reminder
				// at S+7d−15min.
				long left = data1.getNoticedAt() + startTime - data1.getStartAt();
				sc.setNoticedAt(left);
				this.addToDayCache(this.keyOfMillis(sc.getStartAt()), sc);
			}
			startTime = this.nextOccurrenceTime(repeatType, n, repeatFreq, originalTime, startTime, weeklyTimes);
			n += 1;
		}

	}

	/**
	 * 加载本地数据
	 */
	private synchronized void loadLocalSchedules() {
		// syncCalendarRange runs this off the UI thread, so the cached data can be shown before
		// the network reply comes in.
		List<ScheduleData> localSchedules = ScheduleManager.getInstance().queryAll();
		indexSchedules(localSchedules);
		rebuildDayCache();
	}

	/**
	 * 替换所有日程
	 */
	private synchronized void replaceAllSchedules(List<ScheduleData> schedules) {
		//保存数据
		ScheduleManager.getInstance().deleteAll();
		// The database ends up holding just this list; fetchAllSchedules clears the in-memory maps
		// first, so the index matches it.
		ScheduleManager.getInstance().insertAll(schedules);
		indexSchedules(schedules);
		rebuildDayCache();
	}

	/**
	 * 删除某个特定日程
	 */
	private synchronized void removeSchedule(String scheduleId) {
		// The row is deleted even if the id is not in either map.
		ScheduleManager.getInstance().delete("id=?", new String[]{scheduleId});
		if (singleSchedules.containsKey(scheduleId)) {
			singleSchedules.remove(scheduleId);
		}
		if (repeatSchedules.containsKey(scheduleId)) {
			repeatSchedules.remove(scheduleId);
		}
		rebuildDayCache();
	}

	/**
	 * 获取下一周期时间
	 */
	private long nextOccurrenceTime(int type, int n, int freq, long original, long startTime, List<Integer> weeklyTimes) {
		// Types 1, 3 and 4 count from the original start using freq*(n+1), so a series with freq 2
		// gives +2, +4, +6 days for n = 0, 1, 2 with no drift around month ends. Type 2 steps from
		// the current start and ignores n. Any other type yields 0.
		long target = 0;
		switch (type) {
			case 1:
				target = ScheduleUtil.addDays(original, freq * (n + 1));
				break;
			case 2:
				target = ScheduleUtil.nextWeeklyDateInterval(freq, startTime, weeklyTimes);
				break;
			case 3:
				target = ScheduleUtil.addMonths(original, freq * (n + 1));
				break;
			case 4:
				target = ScheduleUtil.addYears(original, freq * (n + 1));
				break;
		}
		return target;
	}

	/**
	 * 获取一天日程
	 */
	public synchronized List<ScheduleData> getDaySchedules(int year, int month, int day) {
		// Returns null before the first sync and for any day outside the window.
		if (this.endTime == 0 || this.startTime == 0) {
			return null;
		}

		List<ScheduleData> realTimeData = null;
		int res = this.compareDay(year, month, day);

		if (res == 0) {
			realTimeData = dayCache.get(dayKey(year, month, day));
			if (realTimeData != null && realTimeData.size() > 0) {
				// Sorts the cached list itself, in place, using its first element as the
				// comparator, and returns that same list rather than a copy.
				Collections.sort(realTimeData, realTimeData.get(0));
			}
			return realTimeData;
		} else if (res > 0) {
			// Outside the window, the gap up to the month end (or from the month start) of the
			// requested day is fetched, the bound moves once that page arrives, and null is
			// returned. The data arrives later through notifyDataChanged.
			long originalEndTime = endTime;
			Calendar calendar = Calendar.getInstance();
			// set keeps the current time-of-day fields; only the month that contains the day
			// matters for the bound.
			calendar.set(year, month, day);
			long newEndTime = CalendarUtil.getCurrentMonthEndDay(calendar.getTimeInMillis());

			// Asks for the gap from the old end to the end of the requested day's month; endTime
			// moves only after that page has been parsed.
			fetchNextPage(originalEndTime, newEndTime);
		} else if (res < 0) {
			long originalStartTime = startTime;
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month, day);
			long newStartTime = CalendarUtil.getCurrentMonthStartDay(calendar.getTimeInMillis());

			fetchPreviousPage(newStartTime, originalStartTime);
		}
		return null;
	}

	/**
	 * Returns the live map without locking, so callers see later rebuilds and must not change it.
	 */
	public Map<String, List<ScheduleData>> getDayCache() {
		return dayCache;
	}

	public int getSyncStatus() {
		return syncStatus.get();
	}

	/**
	 * 获取下页日程
	 */
	private void fetchNextPage(final long startTime, final long endTime) {
		// Any sync already running, the full sync included, makes this call return without doing
		// anything; the request is not queued.
		if (1 == syncStatus.get()) {
			return;
		}
		syncStatus.set(1);
		EventBus.getDefault().post(new SyncCalendarStatusEvent(1));

		HashMap<String, String> params = new HashMap<>();
		params.put("startAt", String.valueOf(startTime));
		params.put("endAt", String.valueOf(endTime));

		PelvaraRestClient.get("schedule").tag(TAG).params(params).execute(new WbgResponseCallback<WbgResponse<WbgListModel<ScheduleData>>>() {
			@Override
			public void onSuccess(WbgResponse<WbgListModel<ScheduleData>> wbgResponse) {
				notifyDataChanged();
				syncStatus.set(2);
				EventBus.getDefault().post(new SyncCalendarStatusEvent(syncStatus.get()));
				PelvaraLog.debug(TAG, "[日程同步] 获取下一页成功");
			}

			@Override
			public WbgResponse<WbgListModel<ScheduleData>> parseNetworkResponse(Response response) throws Exception {
				WbgResponse<WbgListModel<ScheduleData>> res = super.parseNetworkResponse(response);

				// A missing body sets status 3, but no status event is posted from here.
				if (res.data == null) {
					syncStatus.set(3);
					return null;
				}

				long start = System.currentTimeMillis();
				List<ScheduleData> schedules = res.data.items;
				for (ScheduleData data : schedules) {
					ScheduleData.buildData(data);
				}
				// The bound is moved before saving, so that saveSchedules' rebuild expands repeat
				// series into the newly covered days.
				ScheduleDataUtil.this.endTime = endTime;
				saveSchedules(schedules);

				long end = System.currentTimeMillis();
				PelvaraLog.debug(TAG, String.format(Locale.getDefault(), "[日程同步]获取下一页%d条日程，耗时%d(ms)!", schedules.size(), end - start));

				return res;
			}

			@Override
			public void onError(String s, String s1) {
				syncStatus.set(3);
				EventBus.getDefault().post(new SyncCalendarStatusEvent(syncStatus.get()));
				PelvaraLog.debug(TAG, "[日程同步] 获取下一页失败 --> " + s1);
			}
		});
	}

	/**
	 * 获取前一页日程
	 */
	private void fetchPreviousPage(final long startTime, final long endTime) {
		// Mirrors fetchNextPage for the range before the window.
		if (1 == syncStatus.get()) {
			return;
		}
		syncStatus.set(1);
		EventBus.getDefault().post(new SyncCalendarStatusEvent(1));

		HashMap<String, String> params = new HashMap<>();
		params.put("startAt", String.valueOf(startTime));
		params.put("endAt", String.valueOf(endTime));

		PelvaraRestClient.get("schedule").tag(TAG).params(params).execute(new WbgResponseCallback<WbgResponse<WbgListModel<ScheduleData>>>() {
			@Override
			public void onSuccess(WbgResponse<WbgListModel<ScheduleData>> wbgResponse) {
				notifyDataChanged();
				syncStatus.set(2);
				EventBus.getDefault().post(new SyncCalendarStatusEvent(syncStatus.get()));
				PelvaraLog.debug(TAG, "[日程同步] 获取上一页成功!");
			}

			@Override
			public WbgResponse<WbgListModel<ScheduleData>> parseNetworkResponse(Response response) throws Exception {
				WbgResponse<WbgListModel<ScheduleData>> res = super.parseNetworkResponse(response);

				if (res.data == null) {
					syncStatus.set(3);
					return null;
				}

				long start = System.currentTimeMillis();
				List<ScheduleData> schedules = res.data.items;
				for (ScheduleData data : schedules) {
					ScheduleData.buildData(data);
				}
				// The start bound moves before saving, for the same reason as in fetchNextPage.
				ScheduleDataUtil.this.startTime = startTime;
				saveSchedules(schedules);

				long end = System.currentTimeMillis();
				PelvaraLog.debug(TAG, String.format(Locale.getDefault(), "[日程同步]获取上一页%d条日程，耗时%d(ms)!", schedules.size(), end - start));

				return res;
			}

			@Override
			public void onError(String s, String s1) {
				syncStatus.set(3);
				EventBus.getDefault().post(new SyncCalendarStatusEvent(syncStatus.get()));
				PelvaraLog.debug(TAG, "[日程同步] 获取上一页失败 --> " + s1);
			}
		});
	}

	/**
	 * ================================================================================
	 * --------------------------[新增、删除、修改、接收邀请、拒绝邀请]--------------------------
	 */
	public interface NetCallback {
		/**
		 * Called after notifyDataChanged, with the schedule the server returned.
		 */
		void onSuccess(ScheduleData scheduleData);

		void onError(String status, String errorMsg);
	}

	/**
	 * 注册数据变化监听器
	 */
	public void addChangeListener(OnScheduleDataChangeListener listener) {
		// Uses equals, so the same listener is registered once however often it is added.
		if (!changeListeners.contains(listener)) {
			changeListeners.add(listener);
		}
	}

	/**
	 * 设置通知一天日程的监听器
	 */
	public void setDataReceivedListener(OnDataReceivedListener listener) {
		dataReceivedListener = listener;
	}

	/**
	 * 同步日历
	 */
	public void syncCalendar() {
		// CalendarUtil supplies the default start and end of the window.
		syncCalendarRange(CalendarUtil.calSyncStartAndEnd());
	}

	/**
	 * 同步某段日历日程
	 */
	public void syncCalendarRange(long[] timeRange) {
		// When schedules are switched off, the status and the window stay as they were.
		if (ProductVersionConfig.isScheduleDisable()) {
			return;
		}

		if (1 == syncStatus.get()) {
			return;
		}
		syncStatus.set(1);
		EventBus.getDefault().post(new SyncCalendarStatusEvent(1));

		// The window is set before the local load so that repeat series are expanded over the new
		// range.
		startTime = timeRange[0];
		endTime = timeRange[1];
		final HashMap<String, String> params = new HashMap<>();
		params.put("startAt", String.valueOf(startTime));
		params.put("endAt", String.valueOf(endTime));

		// Loads the database in the background, then on the UI thread shows the cached data and
		// starts the full fetch; the status stays 1 until that fetch ends.
		Task.callInBackground(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				loadLocalSchedules();
				return null;
			}
		}).continueWith(new Continuation<Void, Void>() {
			@Override
			public Void then(Task<Void> task) throws Exception {
				notifyDataChanged();
				fetchAllSchedules(params);
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * 获取所有日程
	 */
	public void fetchAllSchedules(HashMap<String, String> params) {
		// Does not set the status to 1 itself; syncCalendarRange does that before calling it.
		PelvaraRestClient.get("schedule")
				.tag(TAG)
				.params(params)
				.execute(new WbgResponseCallback<WbgResponse<WbgListModel<ScheduleData>>>() {
					@Override
					public void onSuccess(WbgResponse<WbgListModel<ScheduleData>> wbgResponse) {
						notifyDataChanged();
						syncStatus.set(2);
						EventBus.getDefault().post(new SyncCalendarStatusEvent(syncStatus.get()));
						PelvaraLog.debug(TAG, "[日程同步]全量同步成功");
					}

					@Override
					public WbgResponse<WbgListModel<ScheduleData>> parseNetworkResponse(Response response) throws Exception {
						WbgResponse<WbgListModel<ScheduleData>> res = super.parseNetworkResponse(response);

						if (res.data == null) {
							syncStatus.set(3);
							return null;
						}

						long start = System.currentTimeMillis();
						List<ScheduleData> schedules = res.data.items;
						for (ScheduleData data : schedules) {
							ScheduleData.buildData(data);
						}
						//清除缓存
						synchronized (ScheduleDataUtil.this) {
							// Clearing and refilling happen under the same lock as the
							// synchronized readers, so getDaySchedules never sees the maps half
							// rebuilt.
							singleSchedules.clear();
							repeatSchedules.clear();
							dayCache.clear();
							replaceAllSchedules(schedules);
						}
						long end = System.currentTimeMillis();
						PelvaraLog.debug(TAG, String.format(Locale.getDefault(), "[日程缓存]全量构建%d条单条日程,%d条重复日程缓存，耗时%d(ms)!",singleSchedules.size(),repeatSchedules.size(), end - start));
						return res;
					}

					@Override
					public void onError(String s, String s1) {
						syncStatus.set(3);
						EventBus.getDefault().post(new SyncCalendarStatusEvent(syncStatus.get()));
						PelvaraLog.debug(TAG, "[日程同步]全量同步失败:" + s1);
					}
				});
	}

	/**
	 * 获取指定时间段的日程，完成后刷新列表
	 */
	public void loadListLayerData(final ListLayer layer, String startAt, String endAt) {
		// The response is not stored here; the layer reloads once the request finishes.
		HashMap<String, String> params = new HashMap<>();
		params.put("startAt", startAt);
		params.put("endAt", endAt);

		PelvaraRestClient.get("schedule").tag(App.context).params(params).execute(new WbgResponseCallback<WbgResponse<WbgListModel<ScheduleData>>>() {
			@Override
			public void onFinish() {
				layer.refreshData();
			}
		});
	}

	/**
	 * 通知数据变化
	 */
	public synchronized void notifyDataChanged() {
		// Listeners are called while the lock is held. Then today's list, or null when today is
		// outside the window, goes to dataReceivedListener, and the alarms are set again from the
		// updated data.
		long start = System.currentTimeMillis();
		for (int i = 0; i < changeListeners.size(); i++) {
			changeListeners.get(i).onScheduleDataChanged();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		List<ScheduleData> schedules = getDaySchedules(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		if (dataReceivedListener != null) {
			dataReceivedListener.onDataReceived(schedules);
		}
		// Alarms are set again after every change, so they follow the updated cache.
		ScheduleAlertUtil.getInstance().scheduleAlarms();
		long end = System.currentTimeMillis();
		PelvaraLog.debug(TAG, String.format(Locale.getDefault(), "[日程刷新]刷新%d天日程，耗时%d(ms)!", this.dayCache.size(),(end-start)));
	}

	/**
	 * 创建日程
	 */
	public void createSchedule(ScheduleData data, final NetCallback callback) {
		// Null data returns quietly without calling the callback.
		if (data == null) {
			return;
		}
		String postString = ScheduleData.buildCreateString(data);
		PelvaraRestClient.post("schedule").tag(App.context).body(postString).execute(new WbgResponseCallback<WbgResponse<ScheduleData>>() {
			@Override
			public void onError(String status, String errMsg) {
				callback.onError(status, errMsg);
			}

			@Override
			public void onSuccess(WbgResponse<ScheduleData> scheduleWbgResponse) {
				notifyDataChanged();
				callback.onSuccess(scheduleWbgResponse.data);
			}

			@Override
			public WbgResponse<ScheduleData> parseNetworkResponse(Response response) throws Exception {
				long start = System.currentTimeMillis();
				WbgResponse<ScheduleData> res = super.parseNetworkResponse(response);
				ScheduleData newData = ScheduleData.buildData(res.data);
				if (newData != null) {
					// A schedule this user created is stored with invite status 1.
					newData.setInviteStatus(1);
					cacheSchedule(newData);
				}
				long end = System.currentTimeMillis();
				PelvaraLog.debug(TAG, String.format(Locale.getDefault(), "[日程缓存]添加1条日程，耗时%d(ms)!", end - start));
				return res;
			}
		});
	}

	/**
	 * 修改日程
	 *
	 * @param schedule 要修改的日程
	 * @param scope    范围
	 * @param syncAt   结束时间
	 */
	public void modifySchedule(final ScheduleData schedule, final long syncAt, final int scope, final NetCallback callback) {
		// syncAt is the time of the occurrence being edited and is passed on to replaceOccurrence;
		// scope 1 or 2 picks this occurrence only, or this one and later ones.
		if (schedule == null) {
			return;
		}
		final String postString = ScheduleData.buildUpdatePostString(schedule, syncAt, scope);
		final String url = "schedule/" + schedule.getId();
		PelvaraRestClient.put(url).tag(App.context).body(postString).execute(new WbgResponseCallback<WbgResponse<ScheduleData>>() {
			@Override
			public WbgResponse<ScheduleData> parseNetworkResponse(Response response) throws Exception {
				long start = System.currentTimeMillis();
				WbgResponse<ScheduleData> res = super.parseNetworkResponse(response);
				ScheduleData newData = ScheduleData.buildData(res.data);
				if (newData != null) {
					newData.setInviteStatus(1);
					replaceOccurrence(schedule.getId(), syncAt, scope, newData);
				}
				long end = System.currentTimeMillis();
				PelvaraLog.debug(TAG, String.format(Locale.getDefault(), "[日程缓存]更新1条日程，耗时%d(ms)!", end - start));
				return res;
			}

			@Override
			public void onError(String status, String errMsg) {
				callback.onError(status, errMsg);
			}

			@Override
			public void onSuccess(WbgResponse<ScheduleData> scheduleWbgResponse) {
				notifyDataChanged();
				callback.onSuccess(scheduleWbgResponse.data);
			}
		});
	}

	/**
	 * 删除日程
	 */
	public void deleteSchedule(final int periodIndex, final long syncAt, final boolean inviteRevoke
			, final ScheduleData data, final NetCallback callback) {
		// Null data returns quietly without calling the callback.
		if (data == null) {
			return;
		}
		final String postJson = ScheduleData.buildDeletePostString(periodIndex, syncAt, inviteRevoke);
		final String url = "schedule/" + data.getId();
		PelvaraRestClient.delete(url).tag(App.context).body(postJson).execute(new WbgResponseCallback<WbgResponse<Boolean>>() {
			@Override
			public WbgResponse<Boolean> parseNetworkResponse(Response response) throws Exception {
				long start = System.currentTimeMillis();
				WbgResponse<Boolean> res = super.parseNetworkResponse(response);
				// The local copy is removed only when the server status is "0". periodIndex is
				// used as the removal type, so 1 or 2 trims a repeat series.
				if ("0".equals(res.status)) {
					removeRepeatOccurrence(syncAt, periodIndex, data.getId());
				}
				long end = System.currentTimeMillis();
				PelvaraLog.debug(TAG, String.format(Locale.getDefault(), "[日程缓存]删除1条日程，耗时%d(ms)!", end - start));
				return res;
			}

			@Override
			public void onError(String status, String errMsg) {
				callback.onError(status, errMsg);
			}

			@Override
			public void onSuccess(WbgResponse<Boolean> booleanWbgResponse) {
				notifyDataChanged();
				callback.onSuccess(data);
			}
		});
	}

	/**
	 * 接受邀请
	 */
	public void acceptInvite(final String scheduleId, final int periodIndex, final long syncAt, final NetCallback callback) {
		// On success the returned schedule is cached again, which replaces all of its per-day
		// entries.
		final String url = String.format("schedule/%s/invite/accept", scheduleId);
		final String postJson = ScheduleData.buildAcceptPostString(periodIndex, syncAt);
		PelvaraRestClient.put(url).tag(App.context).body(postJson).execute(new WbgResponseCallback<WbgResponse<ScheduleData>>() {
			@Override
			public void onError(String status, String errMsg) {
				callback.onError(status, errMsg);
			}

			@Override
			public void onSuccess(WbgResponse<ScheduleData> scheduleWbgResponse) {
				notifyDataChanged();
				callback.onSuccess(scheduleWbgResponse.data);
			}

			@Override
			public WbgResponse<ScheduleData> parseNetworkResponse(Response response) throws Exception {
				long start = System.currentTimeMillis();
				WbgResponse<ScheduleData> res = super.parseNetworkResponse(response);
				ScheduleData newData = ScheduleData.buildData(res.data);
				if (newData != null) {
					cacheSchedule(newData);
				}
				long end = System.currentTimeMillis();
				PelvaraLog.debug(TAG, String.format(Locale.getDefault(), "[日程缓存]接受1条日程，耗时%d(ms)!", end - start));
				return res;
			}
		});
	}

	/**
	 * 拒绝邀请
	 */
	public void refuseInvite(final String scheduleId, final int periodIndex, final long syncAt, final NetCallback callback) {
		// The local occurrence or series is removed only when the reply parses to a non-null
		// schedule; periodIndex selects the scope as in deleteSchedule.
		final String url = String.format("schedule/%s/invite/refuse", scheduleId);
		final String postJson = ScheduleData.buildRefusePostString(periodIndex, syncAt);
		PelvaraRestClient.put(url).tag(App.context).body(postJson).execute(new WbgResponseCallback<WbgResponse<ScheduleData>>() {
			@Override
			public void onError(String status, String errMsg) {
				callback.onError(status, errMsg);
			}

			@Override
			public void onSuccess(WbgResponse<ScheduleData> scheduleWbgResponse) {
				notifyDataChanged();
				callback.onSuccess(scheduleWbgResponse.data);
			}

			@Override
			public WbgResponse<ScheduleData> parseNetworkResponse(Response response) throws Exception {
				long start = System.currentTimeMillis();
				WbgResponse<ScheduleData> res = super.parseNetworkResponse(response);
				ScheduleData newData = ScheduleData.buildData(res.data);
				if (newData != null) {
					removeRepeatOccurrence(syncAt, periodIndex, scheduleId);
				}
				long end = System.currentTimeMillis();
				PelvaraLog.debug(TAG, String.format(Locale.getDefault(), "[日程缓存]拒绝1条日程，耗时%d(ms)!", end - start));
				return res;
			}
		});
	}

	/**
	 * 删除所有日程相关数据
	 */
	public void release() {
		// Clears the memory state and the listeners only; the database rows, the window and
		// syncStatus stay, and no lock is taken.
		singleSchedules.clear();
		repeatSchedules.clear();
		dayCache.clear();
		changeListeners.clear();
		dataReceivedListener = null;
	}

	/**
	 * 清除监听器
	 */
	public void removeChangeListeners(){
		// Leaves dataReceivedListener set.
		changeListeners.clear();
	}


	/* =====================private===================== */
	private ScheduleDataUtil() {
	}

	/**
	 * The instance is created when the holder class is loaded, on the first getInstance call.
	 */
	private static class ScheduleDataUtilHolder {
		private static ScheduleDataUtil INSTANCE = new ScheduleDataUtil();
	}


	// ====================== 监听器接口 ======================
	public interface OnScheduleDataChangeListener {
		//日程变更：创建，编辑，删除
		void onScheduleDataChanged();
	}

	/**
	 * Receives today's list from notifyDataChanged, or null when today is outside the sync window.
	 */
	public interface OnDataReceivedListener {
		void onDataReceived(List<ScheduleData> dayData);
	}

	/*  推送 */
	public void onPushReceived(final String pushScheduleId) {
		// A status of 40012 removes the schedule locally. Status 0 with invite status 2 also
		// removes it, and any other parsed schedule is cached again. Every other status changes
		// nothing. onFinish then notifies listeners in all cases.
		PelvaraLog.debug(TAG, "[日程推送]推送到来 ---- " + pushScheduleId);
		if (TextUtils.isEmpty(pushScheduleId)) {
			return;
		}

		HashMap<String, String> params = new HashMap<>();
		params.put("direct", "true");

		PelvaraRestClient.get("schedule/" + pushScheduleId).tag(App.context).params(params).execute(new WbgResponseCallback<WbgResponse<ScheduleData>>() {

			@Override
			public WbgResponse<ScheduleData> parseNetworkResponse(Response response) throws Exception {
				long start = System.currentTimeMillis();
				WbgResponse<ScheduleData> res = super.parseNetworkResponse(response);
				int code = StringUtils.toInt(res.status);
				if (code == 40012) { //已删除
					removeSchedule(pushScheduleId);
					long end = System.currentTimeMillis();
					PelvaraLog.debug(TAG, String.format(Locale.getDefault(), "[日程推送]删除一条日程,id:%s,耗时%d(ms)", pushScheduleId,end-start));
				} else if(code == 0){
					ScheduleData schedule = ScheduleData.buildData(res.data);
					if (schedule != null) {
						if (schedule.getInviteStatus() == 2) {
							//拒绝:接收对方的拒绝
							removeSchedule(pushScheduleId);
							long end = System.currentTimeMillis();
							PelvaraLog.debug(TAG, String.format(Locale.getDefault(), "[日程推送]拒绝一条日程,id:%s,耗时%d(ms)", pushScheduleId,end-start));
						} else {
							//修改或接收（其他用户）
							cacheSchedule(schedule);
							long end = System.currentTimeMillis();
							PelvaraLog.debug(TAG, String.format(Locale.getDefault(), "[日程推送]推送一条日程,id:%s,耗时%d(ms)", pushScheduleId,end-start));
						}
					}
				}

				return res;
			}

			@Override
			public void onFinish() {
				notifyDataChanged();
			}
		});
	}

	/**
	 * 远端获取节假日
	 */
	public void fetchHolidays() {
		// The reply is cached under the key "schedule_holiday"; each holiday fills in its own data
		// and this class keeps none of it.
		PelvaraRestClient.get("schedule/holiday").tag(App.context).cacheKey("schedule_holiday").execute(new WbgResponseCallback<WbgResponse<WbgListModel<ScheduleHoliday>>>() {
			@Override
			public void onSuccess(WbgResponse<WbgListModel<ScheduleHoliday>> wbgResponse) {
				if (wbgResponse.data != null) {
					for (ScheduleHoliday holiday : wbgResponse.data.items) {
						holiday.fillData();
					}
				}
			}
		});
	}

}
