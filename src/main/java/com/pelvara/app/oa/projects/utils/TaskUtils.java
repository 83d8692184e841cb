/*
 * Static helpers that read bits from a task's packed int flags, check whether a user appears in a
 * task's completion or like lists, and gather the distinct contact ids from a task's two scope
 * arrays. Every isFlagN method passes a fixed bit position to hasFlag. hasAnyFlag and
 * getTypeFromFlags build on bits 10 to 13. getContacts and buildIdsString both go through
 * collectIds, so they work from the same deduplicated id set.
 */
package com.pelvara.app.oa.projects.utils;

import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class TaskUtils {

	/**
	 * True when at least one of bits 10, 11, 12 or 13 is set, the same four bits getTypeFromFlags
	 * maps to a type.
	 */
	public static boolean hasAnyFlag(int flag) {
		return isFlag13(flag) || isFlag11(flag) || isFlag12(flag) || isFlag10(flag);
	}

	public static boolean hasFlag(int flag, int pos) {
		// Tests one bit with a shifted mask: pos 11 gives mask 2048, so flag 2048 returns true and
		// flag 1024 returns false.
		return ((flag & (1 << pos)) != 0);
	}

	/**
	 * A null task, or a null or empty completion list, returns false before the current user's id
	 * is compared.
	 */
	public static boolean isCompletedByCurrentUser(TaskDetail task) {
		if (task == null)
			return false;
		long id = ContactDoc.getUserIdLong();
		if (task.completedPrincipalIds == null || task.completedPrincipalIds.length == 0)
			return false;
		for (Long completedId : task.completedPrincipalIds) {
			// completedId is unboxed to a primitive here, so numeric values are compared, not Long
			// references.
			if (completedId == id)
				return true;
		}
		return false;
	}

	public static boolean isFlag11(int flag) {
		return hasFlag(flag, 11);
	}

	public static boolean isFlag14(int flag) {
		return hasFlag(flag, 14);
	}

	public static boolean isFlag8(int flag) {
		return hasFlag(flag, 8);
	}

	public static boolean isFlag16(int flag) {
		return hasFlag(flag, 16);
	}

	public static boolean isFlag9(int flag) {
		return hasFlag(flag, 9);
	}

	public static boolean isFlag17(int flag) {
		return hasFlag(flag, 17);
	}

	public static boolean isFlag19(int flag) {
		return hasFlag(flag, 19);
	}

	public static boolean isFlag15(int flag) {
		return hasFlag(flag, 15);
	}

	public static boolean isFlag6(int flag) {
		return hasFlag(flag, 6);
	}

	public static boolean isFlag12(int flag) {
		return hasFlag(flag, 12);
	}

	public static boolean isFlag13(int flag) {
		return hasFlag(flag, 13);
	}

	public static boolean isFlag10(int flag) {
		return hasFlag(flag, 10);
	}

	public static boolean isFlag21(int flag) {
		return hasFlag(flag, 21);
	}

	public static boolean isFlag20(int flag) {
		return hasFlag(flag, 20);
	}

	/**
	 * Linear scan of the like list by creator id; a null like list returns false.
	 */
	public static boolean isLikedBy(TaskDetail taskDetail, String userId) {
		if (taskDetail.likeList != null) {
			for (BasicDetailModel.Liker liker : taskDetail.likeList) {
				if (liker.createdById.equals(userId))
					return true;
			}
		}
		return false;
	}

	public static boolean isFlag18(int flag) {
		return hasFlag(flag, 18);
	}

	public static boolean isFlag4(int flag) {
		return hasFlag(flag, 4);
	}

	public static List<Contact> getContacts(TaskDetail itemData) {
		Long[] ids = collectIds(itemData);
		return ContactDoc.getInstance().getContactsFromCollection(Arrays.asList(ids));
	}

	public static StringBuilder buildIdsString(TaskDetail itemData) {
		StringBuilder ids = new StringBuilder();
		ids.append(Contact.buildIdsString(Arrays.asList(collectIds(itemData))));
		return ids;
	}

	/**
	 * Merges scope and atScope into a HashSet, so an id listed in both arrays appears once. The
	 * array's order follows the set's iteration order, not the order of the source arrays.
	 */
	private static Long[] collectIds(TaskDetail itemData) {
		HashSet<Long> users = new HashSet<>();
		addNonEmptyIds(users, itemData.scope);
		addNonEmptyIds(users, itemData.atScope);
		Long[] ids = new Long[users.size()];
		users.toArray(ids);
		return ids;
	}

	private static void addNonEmptyIds(HashSet<Long> users, Long[] scope) {
		// A null or empty array is skipped and adds nothing.
		if (scope != null && scope.length > 0)
			Collections.addAll(users, scope);
	}

	/**
	 * Bits are checked in the fixed order 10, 11, 12, 13, and the first set bit wins. Flags 5120
	 * have bits 10 and 12 set and yield 3, not 2. When none of the four bits is set, the result is
	 * -1.
	 */
	public static int getTypeFromFlags(int flags) {
		boolean flag10 = isFlag10(flags);
		if (flag10)
			return 3;
		boolean flag11 = isFlag11(flags);
		if (flag11)
			return 4;
		boolean flag12 = isFlag12(flags);
		if (flag12)
			return 2;
		boolean flag13 = isFlag13(flags);
		if (flag13)
			return 0;
		return -1;
	}
}
