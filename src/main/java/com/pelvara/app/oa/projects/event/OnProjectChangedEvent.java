/*
 * Describes a project-level change as an event object. Each static factory builds an instance
 * through a private constructor and stamps one of the integer type codes, so callers never set
 * type themselves. Receivers branch on type and read only the fields that factory filled, and
 * projectId, memberId and bIsAdmin are public and mutable. Factories that take no project id leave
 * projectId at 0, and memberId stays 0 unless a member factory supplies it.
 */
package com.pelvara.app.oa.projects.event;

public class OnProjectChangedEvent {

    public static final int PROJECT_CHANGED = 1;
    public static final int PROJECT_DELETED = 2;
    public static final int PROJECT_DETAIL_DESTORY = 3;
    public static final int PROJECT_LIST_CHANGED = 4;
    public static final int PROJECT_CREATE_NEWS = 5;
    public static final int PROJECT_MEMBER_RULE = 6;
    public static final int PROJECT_MEMBER_REMOVE = 7;
    public static final int PROJECT_MEMBER_UPDATE = 8;
    public static final int PROJECT_COPYED_BACK = 9;
    public static final int PROJECT_UPDATE_CUSTOM = 10;
    public static final int PROJECT_REFRESH = 11;



    /**
     * Sets only projectId. The calling factory must assign type; otherwise it stays 0, which
     * matches no defined code.
     */
    private OnProjectChangedEvent(long projectId) {
        this.projectId = projectId;
    }
    private OnProjectChangedEvent() {
    }

    /**
     * memberId is a boxed Long unboxed into a primitive field, so callers must pass a non-null
     * value or this throws NullPointerException.
     */
    private OnProjectChangedEvent(long projectId, Long memberId, boolean isAdmin) {
        this.projectId = projectId;
        this.memberId = memberId;
        this.bIsAdmin = isAdmin;
    }

    public long projectId;
    public int type;
    public long memberId;
    public boolean bIsAdmin;

    public static OnProjectChangedEvent OnProjectUpdateCustomEvent(long projectId) {
        OnProjectChangedEvent event = new OnProjectChangedEvent(projectId);
        event.type = OnProjectChangedEvent.PROJECT_UPDATE_CUSTOM;
        return event;
    }

    public static OnProjectChangedEvent projectChanged(long projectId) {
        OnProjectChangedEvent event = new OnProjectChangedEvent(projectId);
        event.type = OnProjectChangedEvent.PROJECT_CHANGED;
        return event;
    }

    public static OnProjectChangedEvent projectCopyedBack() {
        OnProjectChangedEvent event = new OnProjectChangedEvent();
        event.type = OnProjectChangedEvent.PROJECT_COPYED_BACK;
        return event;
    }
    public static OnProjectChangedEvent projectCreateNews(long projectId) {
        OnProjectChangedEvent event = new OnProjectChangedEvent(projectId);
        event.type = OnProjectChangedEvent.PROJECT_CREATE_NEWS;
        return event;
    }

    public static OnProjectChangedEvent projectDeleted(long projectId) {
        OnProjectChangedEvent event = new OnProjectChangedEvent(projectId);
        event.type = OnProjectChangedEvent.PROJECT_DELETED;
        return event;
    }

    /**
     * Passes 0 explicitly, which gives the same projectId as the no-argument constructor, so the
     * event carries no project.
     */
    public static OnProjectChangedEvent projectDetailDestory() {
        OnProjectChangedEvent event = new OnProjectChangedEvent(0);
        event.type = OnProjectChangedEvent.PROJECT_DETAIL_DESTORY;
        return event;
    }

    public static OnProjectChangedEvent projectListChanged() {
        OnProjectChangedEvent event = new OnProjectChangedEvent();
        event.type = OnProjectChangedEvent.PROJECT_LIST_CHANGED;
        return event;
    }

    /**
     * This is the only factory that takes bIsAdmin from the caller; the other member factories fix
     * it at false.
     */
    public static OnProjectChangedEvent projectMemberRule(long projectId, Long memberId, boolean isAdmin) {
        OnProjectChangedEvent event = new OnProjectChangedEvent(projectId, memberId, isAdmin);
        event.type = OnProjectChangedEvent.PROJECT_MEMBER_RULE;
        return event;
    }

    /**
     * Fills memberId with 0L and bIsAdmin with false, so receivers get only the project id.
     */
    public static OnProjectChangedEvent projectMemberUpdate(long projectId) {
        OnProjectChangedEvent event = new OnProjectChangedEvent(projectId, 0L, false);
        event.type = OnProjectChangedEvent.PROJECT_MEMBER_UPDATE;
        return event;
    }

    /**
     * bIsAdmin is fixed at false for this type, and memberId must be non-null for the unboxing in
     * the constructor.
     */
    public static OnProjectChangedEvent projectRemoveMember(long projectId, Long memberId) {
        OnProjectChangedEvent event = new OnProjectChangedEvent(projectId, memberId, false);
        event.type = OnProjectChangedEvent.PROJECT_MEMBER_REMOVE;
        return event;
    }
}
