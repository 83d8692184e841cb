/*
 * Builds one database session over a single SQLite handle and bundles 45 entity DAOs, each with
 * its own identity scope. The constructor runs in three fixed phases. First it copies every DAO
 * configuration from the supplied map and gives each copy an identity scope of the requested type.
 * Then it creates each DAO from its copy, and finally it registers each DAO under its entity class
 * with the base session. Callers reach the DAOs through the getters, and clear() empties every
 * identity scope at once without touching stored rows.
 */
package com.pelvara.oa.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

/**
 * Extends the greenDAO base session, which keeps the entity-class-to-DAO registry filled by
 * registerDao and offers generic operations that find the DAO from an entity's class. Adding an
 * entity means adding seven things and keeping them in step: a config field, a DAO field, a
 * clone-and-init pair, a construction, a registration, a clear() call and a getter.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session configuration copies, one per DAO. Each one holds the identity scope
     * its DAO caches entities in, so clear() reaches those caches through these fields rather than
     * through the DAOs.
     */
    private final DaoConfig chatDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig activitiesDaoConfig;
    private final DaoConfig myActivitiesDaoConfig;
    private final DaoConfig organizationDaoConfig;
    private final DaoConfig myCreatedDaoConfig;
    private final DaoConfig myReceivedDaoConfig;
    private final DaoConfig myCopyOfReceivedDaoConfig;
    private final DaoConfig reportAllItemDaoConfig;
    private final DaoConfig myLeaveCreatedDaoConfig;
    private final DaoConfig myLeaveReceivedDaoConfig;
    private final DaoConfig reportCenterItemDaoConfig;
    private final DaoConfig approveCenterItemDaoConfig;
    private final DaoConfig unreadCommentDaoConfig;
    private final DaoConfig announcementCenterItemDaoConfig;
    private final DaoConfig myPostCreatedDaoConfig;
    private final DaoConfig taskBackLogItemDaoConfig;
    private final DaoConfig taskCenterItemDaoConfig;
    private final DaoConfig taskCompleteItemDaoConfig;
    private final DaoConfig userDepartmentRelationDaoConfig;
    private final DaoConfig activitiesDetailDaoConfig;
    private final DaoConfig myReimburseUnCompletedDaoConfig;
    private final DaoConfig myReimburseCompletedDaoConfig;
    private final DaoConfig myOutsideAllDaoConfig;
    private final DaoConfig myOutsideSendedDaoConfig;
    private final DaoConfig myOutsideReceivedDaoConfig;
    private final DaoConfig myOutsideCcDaoConfig;
    private final DaoConfig taskCopyToMeBacklogItemDaoConfig;
    private final DaoConfig taskCopyToMeCompleteItemDaoConfig;
    private final DaoConfig taskMyCreatedBacklogItemDaoConfig;
    private final DaoConfig taskMyCreatedCompleteItemDaoConfig;
    private final DaoConfig taskMyRespBacklogItemDaoConfig;
    private final DaoConfig taskMyRespCompleteItemDaoConfig;
    private final DaoConfig taskAllBacklogItemDaoConfig;
    private final DaoConfig taskAllCompleteItemDaoConfig;
    private final DaoConfig approvalMyCreatedBacklogItemDaoConfig;
    private final DaoConfig approvalMyCreatedCompleteItemDaoConfig;
    private final DaoConfig approvalMyRespBacklogItemDaoConfig;
    private final DaoConfig approvalMyRespCompleteItemDaoConfig;
    private final DaoConfig approvalMyAllBacklogItemDaoConfig;
    private final DaoConfig approvalMyAllCompleteItemDaoConfig;
    private final DaoConfig myFileDaoConfig;
    private final DaoConfig contactFeedListDaoConfig;
    private final DaoConfig uploadFilesDaoConfig;
    private final DaoConfig groupsDaoConfig;

    /**
     * The DAO instances are built once in the constructor from the matching config above and
     * handed out unchanged by the getters. So every caller of a given getter on this session
     * shares the same DAO and the same identity scope.
     */
    private final ChatDao chatDao;
    private final UserDao userDao;
    private final ActivitiesDao activitiesDao;
    private final MyActivitiesDao myActivitiesDao;
    private final OrganizationDao organizationDao;
    private final MyCreatedDao myCreatedDao;
    private final MyReceivedDao myReceivedDao;
    private final MyCopyOfReceivedDao myCopyOfReceivedDao;
    private final ReportAllItemDao reportAllItemDao;
    private final MyLeaveCreatedDao myLeaveCreatedDao;
    private final MyLeaveReceivedDao myLeaveReceivedDao;
    private final ReportCenterItemDao reportCenterItemDao;
    private final ApproveCenterItemDao approveCenterItemDao;
    private final UnreadCommentDao unreadCommentDao;
    private final AnnouncementCenterItemDao announcementCenterItemDao;
    private final MyPostCreatedDao myPostCreatedDao;
    private final TaskBackLogItemDao taskBackLogItemDao;
    private final TaskCenterItemDao taskCenterItemDao;
    private final TaskCompleteItemDao taskCompleteItemDao;
    private final UserDepartmentRelationDao userDepartmentRelationDao;
    private final ActivitiesDetailDao activitiesDetailDao;
    private final MyReimburseUnCompletedDao myReimburseUnCompletedDao;
    private final MyReimburseCompletedDao myReimburseCompletedDao;
    private final MyOutsideAllDao myOutsideAllDao;
    private final MyOutsideSendedDao myOutsideSendedDao;
    private final MyOutsideReceivedDao myOutsideReceivedDao;
    private final MyOutsideCcDao myOutsideCcDao;
    private final TaskCopyToMeBacklogItemDao taskCopyToMeBacklogItemDao;
    private final TaskCopyToMeCompleteItemDao taskCopyToMeCompleteItemDao;
    private final TaskMyCreatedBacklogItemDao taskMyCreatedBacklogItemDao;
    private final TaskMyCreatedCompleteItemDao taskMyCreatedCompleteItemDao;
    private final TaskMyRespBacklogItemDao taskMyRespBacklogItemDao;
    private final TaskMyRespCompleteItemDao taskMyRespCompleteItemDao;
    private final TaskAllBacklogItemDao taskAllBacklogItemDao;
    private final TaskAllCompleteItemDao taskAllCompleteItemDao;
    private final ApprovalMyCreatedBacklogItemDao approvalMyCreatedBacklogItemDao;
    private final ApprovalMyCreatedCompleteItemDao approvalMyCreatedCompleteItemDao;
    private final ApprovalMyRespBacklogItemDao approvalMyRespBacklogItemDao;
    private final ApprovalMyRespCompleteItemDao approvalMyRespCompleteItemDao;
    private final ApprovalMyAllBacklogItemDao approvalMyAllBacklogItemDao;
    private final ApprovalMyAllCompleteItemDao approvalMyAllCompleteItemDao;
    private final MyFileDao myFileDao;
    private final ContactFeedListDao contactFeedListDao;
    private final UploadFilesDao uploadFilesDao;
    private final GroupsDao groupsDao;

    /**
     * Precondition: daoConfigMap must hold an entry for each of the 45 DAO classes used below. A
     * missing key makes get return null, and the following clone() call throws
     * NullPointerException, so no session is built. The type argument picks the kind of identity
     * scope for every DAO in this session, so all of them share one caching policy.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The language requires this call first. It also means the base session's registry exists
        // before any registerDao call further down.
        super(db);

        // Cloning gives this session a private copy of the template from the map, so the identity
        // scope created on the next line belongs to this session alone. Two sessions built from
        // the same map therefore cache separately, and the map's entries stay reusable for the
        // next session.
        chatDaoConfig = daoConfigMap.get(ChatDao.class).clone();
        // This must run before ChatDao is constructed below, because a greenDAO DAO takes the
        // identity scope from its config when it is created. Example: with
        // IdentityScopeType.Session, loading the same chat key twice through this session returns
        // one object until clear() runs.
        chatDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        activitiesDaoConfig = daoConfigMap.get(ActivitiesDao.class).clone();
        activitiesDaoConfig.initIdentityScope(type);

        myActivitiesDaoConfig = daoConfigMap.get(MyActivitiesDao.class).clone();
        myActivitiesDaoConfig.initIdentityScope(type);

        organizationDaoConfig = daoConfigMap.get(OrganizationDao.class).clone();
        organizationDaoConfig.initIdentityScope(type);

        myCreatedDaoConfig = daoConfigMap.get(MyCreatedDao.class).clone();
        myCreatedDaoConfig.initIdentityScope(type);

        myReceivedDaoConfig = daoConfigMap.get(MyReceivedDao.class).clone();
        myReceivedDaoConfig.initIdentityScope(type);

        myCopyOfReceivedDaoConfig = daoConfigMap.get(MyCopyOfReceivedDao.class).clone();
        myCopyOfReceivedDaoConfig.initIdentityScope(type);

        reportAllItemDaoConfig = daoConfigMap.get(ReportAllItemDao.class).clone();
        reportAllItemDaoConfig.initIdentityScope(type);

        myLeaveCreatedDaoConfig = daoConfigMap.get(MyLeaveCreatedDao.class).clone();
        myLeaveCreatedDaoConfig.initIdentityScope(type);

        myLeaveReceivedDaoConfig = daoConfigMap.get(MyLeaveReceivedDao.class).clone();
        myLeaveReceivedDaoConfig.initIdentityScope(type);

        reportCenterItemDaoConfig = daoConfigMap.get(ReportCenterItemDao.class).clone();
        reportCenterItemDaoConfig.initIdentityScope(type);

        approveCenterItemDaoConfig = daoConfigMap.get(ApproveCenterItemDao.class).clone();
        approveCenterItemDaoConfig.initIdentityScope(type);

        unreadCommentDaoConfig = daoConfigMap.get(UnreadCommentDao.class).clone();
        unreadCommentDaoConfig.initIdentityScope(type);

        announcementCenterItemDaoConfig = daoConfigMap.get(AnnouncementCenterItemDao.class).clone();
        announcementCenterItemDaoConfig.initIdentityScope(type);

        myPostCreatedDaoConfig = daoConfigMap.get(MyPostCreatedDao.class).clone();
        myPostCreatedDaoConfig.initIdentityScope(type);

        taskBackLogItemDaoConfig = daoConfigMap.get(TaskBackLogItemDao.class).clone();
        taskBackLogItemDaoConfig.initIdentityScope(type);

        taskCenterItemDaoConfig = daoConfigMap.get(TaskCenterItemDao.class).clone();
        taskCenterItemDaoConfig.initIdentityScope(type);

        taskCompleteItemDaoConfig = daoConfigMap.get(TaskCompleteItemDao.class).clone();
        taskCompleteItemDaoConfig.initIdentityScope(type);

        // The clone-then-init pair repeats for every entity. The order between pairs does not
        // matter, but inside each pair clone must come first so the scope lands on the copy and
        // not on the shared template in the map.
        userDepartmentRelationDaoConfig = daoConfigMap.get(UserDepartmentRelationDao.class).clone();
        userDepartmentRelationDaoConfig.initIdentityScope(type);

        activitiesDetailDaoConfig = daoConfigMap.get(ActivitiesDetailDao.class).clone();
        activitiesDetailDaoConfig.initIdentityScope(type);

        myReimburseUnCompletedDaoConfig = daoConfigMap.get(MyReimburseUnCompletedDao.class).clone();
        myReimburseUnCompletedDaoConfig.initIdentityScope(type);

        myReimburseCompletedDaoConfig = daoConfigMap.get(MyReimburseCompletedDao.class).clone();
        myReimburseCompletedDaoConfig.initIdentityScope(type);

        myOutsideAllDaoConfig = daoConfigMap.get(MyOutsideAllDao.class).clone();
        myOutsideAllDaoConfig.initIdentityScope(type);

        myOutsideSendedDaoConfig = daoConfigMap.get(MyOutsideSendedDao.class).clone();
        myOutsideSendedDaoConfig.initIdentityScope(type);

        myOutsideReceivedDaoConfig = daoConfigMap.get(MyOutsideReceivedDao.class).clone();
        myOutsideReceivedDaoConfig.initIdentityScope(type);

        myOutsideCcDaoConfig = daoConfigMap.get(MyOutsideCcDao.class).clone();
        myOutsideCcDaoConfig.initIdentityScope(type);

        // The TaskCopyToMe, TaskMyCreated, TaskMyResp and TaskAll configs come in Backlog and
        // Complete variants. Each variant gets its own scope, so nothing cached for one variant is
        // visible to its partner.
        taskCopyToMeBacklogItemDaoConfig = daoConfigMap.get(TaskCopyToMeBacklogItemDao.class).clone();
        taskCopyToMeBacklogItemDaoConfig.initIdentityScope(type);

        taskCopyToMeCompleteItemDaoConfig = daoConfigMap.get(TaskCopyToMeCompleteItemDao.class).clone();
        taskCopyToMeCompleteItemDaoConfig.initIdentityScope(type);

        taskMyCreatedBacklogItemDaoConfig = daoConfigMap.get(TaskMyCreatedBacklogItemDao.class).clone();
        taskMyCreatedBacklogItemDaoConfig.initIdentityScope(type);

        taskMyCreatedCompleteItemDaoConfig = daoConfigMap.get(TaskMyCreatedCompleteItemDao.class).clone();
        taskMyCreatedCompleteItemDaoConfig.initIdentityScope(type);

        taskMyRespBacklogItemDaoConfig = daoConfigMap.get(TaskMyRespBacklogItemDao.class).clone();
        taskMyRespBacklogItemDaoConfig.initIdentityScope(type);

        taskMyRespCompleteItemDaoConfig = daoConfigMap.get(TaskMyRespCompleteItemDao.class).clone();
        taskMyRespCompleteItemDaoConfig.initIdentityScope(type);

        taskAllBacklogItemDaoConfig = daoConfigMap.get(TaskAllBacklogItemDao.class).clone();
        taskAllBacklogItemDaoConfig.initIdentityScope(type);

        taskAllCompleteItemDaoConfig = daoConfigMap.get(TaskAllCompleteItemDao.class).clone();
        taskAllCompleteItemDaoConfig.initIdentityScope(type);

        // The six approval configs follow the same pattern as the task ones above: MyCreated,
        // MyResp and MyAll, each in a Backlog and a Complete variant, each with a separate
        // identity scope.
        approvalMyCreatedBacklogItemDaoConfig = daoConfigMap.get(ApprovalMyCreatedBacklogItemDao.class).clone();
        approvalMyCreatedBacklogItemDaoConfig.initIdentityScope(type);

        approvalMyCreatedCompleteItemDaoConfig = daoConfigMap.get(ApprovalMyCreatedCompleteItemDao.class).clone();
        approvalMyCreatedCompleteItemDaoConfig.initIdentityScope(type);

        approvalMyRespBacklogItemDaoConfig = daoConfigMap.get(ApprovalMyRespBacklogItemDao.class).clone();
        approvalMyRespBacklogItemDaoConfig.initIdentityScope(type);

        approvalMyRespCompleteItemDaoConfig = daoConfigMap.get(ApprovalMyRespCompleteItemDao.class).clone();
        approvalMyRespCompleteItemDaoConfig.initIdentityScope(type);

        approvalMyAllBacklogItemDaoConfig = daoConfigMap.get(ApprovalMyAllBacklogItemDao.class).clone();
        approvalMyAllBacklogItemDaoConfig.initIdentityScope(type);

        approvalMyAllCompleteItemDaoConfig = daoConfigMap.get(ApprovalMyAllCompleteItemDao.class).clone();
        approvalMyAllCompleteItemDaoConfig.initIdentityScope(type);

        myFileDaoConfig = daoConfigMap.get(MyFileDao.class).clone();
        myFileDaoConfig.initIdentityScope(type);

        contactFeedListDaoConfig = daoConfigMap.get(ContactFeedListDao.class).clone();
        contactFeedListDaoConfig.initIdentityScope(type);

        uploadFilesDaoConfig = daoConfigMap.get(UploadFilesDao.class).clone();
        uploadFilesDaoConfig.initIdentityScope(type);

        // This is the last clone-and-init pair, so every config field is set from here on. The
        // construction phase below relies on that, because each DAO constructor receives one of
        // these configs.
        groupsDaoConfig = daoConfigMap.get(GroupsDao.class).clone();
        groupsDaoConfig.initIdentityScope(type);

        // In the construction phase, each DAO gets its session-private config plus this session,
        // which is still being built. A DAO constructor that called a getter here would see null
        // for any DAO field not yet assigned further down.
        chatDao = new ChatDao(chatDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        activitiesDao = new ActivitiesDao(activitiesDaoConfig, this);
        myActivitiesDao = new MyActivitiesDao(myActivitiesDaoConfig, this);
        organizationDao = new OrganizationDao(organizationDaoConfig, this);
        myCreatedDao = new MyCreatedDao(myCreatedDaoConfig, this);
        myReceivedDao = new MyReceivedDao(myReceivedDaoConfig, this);
        myCopyOfReceivedDao = new MyCopyOfReceivedDao(myCopyOfReceivedDaoConfig, this);
        reportAllItemDao = new ReportAllItemDao(reportAllItemDaoConfig, this);
        myLeaveCreatedDao = new MyLeaveCreatedDao(myLeaveCreatedDaoConfig, this);
        myLeaveReceivedDao = new MyLeaveReceivedDao(myLeaveReceivedDaoConfig, this);
        reportCenterItemDao = new ReportCenterItemDao(reportCenterItemDaoConfig, this);
        approveCenterItemDao = new ApproveCenterItemDao(approveCenterItemDaoConfig, this);
        unreadCommentDao = new UnreadCommentDao(unreadCommentDaoConfig, this);
        announcementCenterItemDao = new AnnouncementCenterItemDao(announcementCenterItemDaoConfig, this);
        myPostCreatedDao = new MyPostCreatedDao(myPostCreatedDaoConfig, this);
        taskBackLogItemDao = new TaskBackLogItemDao(taskBackLogItemDaoConfig, this);
        taskCenterItemDao = new TaskCenterItemDao(taskCenterItemDaoConfig, this);
        taskCompleteItemDao = new TaskCompleteItemDao(taskCompleteItemDaoConfig, this);
        // At this point the first 19 DAO fields are set and the remaining 26 are still null. This
        // is the reason the construction order matters only to code that reads the session during
        // construction.
        userDepartmentRelationDao = new UserDepartmentRelationDao(userDepartmentRelationDaoConfig, this);
        activitiesDetailDao = new ActivitiesDetailDao(activitiesDetailDaoConfig, this);
        myReimburseUnCompletedDao = new MyReimburseUnCompletedDao(myReimburseUnCompletedDaoConfig, this);
        myReimburseCompletedDao = new MyReimburseCompletedDao(myReimburseCompletedDaoConfig, this);
        myOutsideAllDao = new MyOutsideAllDao(myOutsideAllDaoConfig, this);
        myOutsideSendedDao = new MyOutsideSendedDao(myOutsideSendedDaoConfig, this);
        myOutsideReceivedDao = new MyOutsideReceivedDao(myOutsideReceivedDaoConfig, this);
        myOutsideCcDao = new MyOutsideCcDao(myOutsideCcDaoConfig, this);
        taskCopyToMeBacklogItemDao = new TaskCopyToMeBacklogItemDao(taskCopyToMeBacklogItemDaoConfig, this);
        taskCopyToMeCompleteItemDao = new TaskCopyToMeCompleteItemDao(taskCopyToMeCompleteItemDaoConfig, this);
        taskMyCreatedBacklogItemDao = new TaskMyCreatedBacklogItemDao(taskMyCreatedBacklogItemDaoConfig, this);
        taskMyCreatedCompleteItemDao = new TaskMyCreatedCompleteItemDao(taskMyCreatedCompleteItemDaoConfig, this);
        taskMyRespBacklogItemDao = new TaskMyRespBacklogItemDao(taskMyRespBacklogItemDaoConfig, this);
        taskMyRespCompleteItemDao = new TaskMyRespCompleteItemDao(taskMyRespCompleteItemDaoConfig, this);
        taskAllBacklogItemDao = new TaskAllBacklogItemDao(taskAllBacklogItemDaoConfig, this);
        taskAllCompleteItemDao = new TaskAllCompleteItemDao(taskAllCompleteItemDaoConfig, this);
        approvalMyCreatedBacklogItemDao = new ApprovalMyCreatedBacklogItemDao(approvalMyCreatedBacklogItemDaoConfig, this);
        approvalMyCreatedCompleteItemDao = new ApprovalMyCreatedCompleteItemDao(approvalMyCreatedCompleteItemDaoConfig, this);
        approvalMyRespBacklogItemDao = new ApprovalMyRespBacklogItemDao(approvalMyRespBacklogItemDaoConfig, this);
        approvalMyRespCompleteItemDao = new ApprovalMyRespCompleteItemDao(approvalMyRespCompleteItemDaoConfig, this);
        approvalMyAllBacklogItemDao = new ApprovalMyAllBacklogItemDao(approvalMyAllBacklogItemDaoConfig, this);
        approvalMyAllCompleteItemDao = new ApprovalMyAllCompleteItemDao(approvalMyAllCompleteItemDaoConfig, this);
        myFileDao = new MyFileDao(myFileDaoConfig, this);
        contactFeedListDao = new ContactFeedListDao(contactFeedListDaoConfig, this);
        uploadFilesDao = new UploadFilesDao(uploadFilesDaoConfig, this);
        // After this assignment all 45 DAO fields are set, so every getter returns a non-null DAO.
        // The registration below only affects the base session's lookup by entity class.
        groupsDao = new GroupsDao(groupsDaoConfig, this);

        // The registration phase maps each entity class to its DAO in the base session. Generic
        // calls such as insert(entity) or load(Chat.class, key) on the session then find the right
        // DAO from the entity's class. An unregistered entity class still works through its
        // getter's DAO but not through those generic session calls.
        registerDao(Chat.class, chatDao);
        registerDao(User.class, userDao);
        registerDao(Activities.class, activitiesDao);
        registerDao(MyActivities.class, myActivitiesDao);
        registerDao(Organization.class, organizationDao);
        registerDao(MyCreated.class, myCreatedDao);
        registerDao(MyReceived.class, myReceivedDao);
        registerDao(MyCopyOfReceived.class, myCopyOfReceivedDao);
        registerDao(ReportAllItem.class, reportAllItemDao);
        registerDao(MyLeaveCreated.class, myLeaveCreatedDao);
        registerDao(MyLeaveReceived.class, myLeaveReceivedDao);
        registerDao(ReportCenterItem.class, reportCenterItemDao);
        registerDao(ApproveCenterItem.class, approveCenterItemDao);
        registerDao(UnreadComment.class, unreadCommentDao);
        registerDao(AnnouncementCenterItem.class, announcementCenterItemDao);
        registerDao(MyPostCreated.class, myPostCreatedDao);
        registerDao(TaskBackLogItem.class, taskBackLogItemDao);
        registerDao(TaskCenterItem.class, taskCenterItemDao);
        registerDao(TaskCompleteItem.class, taskCompleteItemDao);
        registerDao(UserDepartmentRelation.class, userDepartmentRelationDao);
        registerDao(ActivitiesDetail.class, activitiesDetailDao);
        registerDao(MyReimburseUnCompleted.class, myReimburseUnCompletedDao);
        registerDao(MyReimburseCompleted.class, myReimburseCompletedDao);
        registerDao(MyOutsideAll.class, myOutsideAllDao);
        registerDao(MyOutsideSended.class, myOutsideSendedDao);
        registerDao(MyOutsideReceived.class, myOutsideReceivedDao);
        registerDao(MyOutsideCc.class, myOutsideCcDao);
        registerDao(TaskCopyToMeBacklogItem.class, taskCopyToMeBacklogItemDao);
        registerDao(TaskCopyToMeCompleteItem.class, taskCopyToMeCompleteItemDao);
        registerDao(TaskMyCreatedBacklogItem.class, taskMyCreatedBacklogItemDao);
        registerDao(TaskMyCreatedCompleteItem.class, taskMyCreatedCompleteItemDao);
        registerDao(TaskMyRespBacklogItem.class, taskMyRespBacklogItemDao);
        registerDao(TaskMyRespCompleteItem.class, taskMyRespCompleteItemDao);
        registerDao(TaskAllBacklogItem.class, taskAllBacklogItemDao);
        registerDao(TaskAllCompleteItem.class, taskAllCompleteItemDao);
        registerDao(ApprovalMyCreatedBacklogItem.class, approvalMyCreatedBacklogItemDao);
        registerDao(ApprovalMyCreatedCompleteItem.class, approvalMyCreatedCompleteItemDao);
        registerDao(ApprovalMyRespBacklogItem.class, approvalMyRespBacklogItemDao);
        registerDao(ApprovalMyRespCompleteItem.class, approvalMyRespCompleteItemDao);
        registerDao(ApprovalMyAllBacklogItem.class, approvalMyAllBacklogItemDao);
        registerDao(ApprovalMyAllCompleteItem.class, approvalMyAllCompleteItemDao);
        registerDao(MyFile.class, myFileDao);
        registerDao(ContactFeedList.class, contactFeedListDao);
        registerDao(UploadFiles.class, uploadFilesDao);
        // This is the last registration. Each entity class appears exactly once in this block, so
        // no pairing is replaced by a later registerDao call for the same class.
        registerDao(Groups.class, groupsDao);
    }
    
    /**
     * Drops every cached entity from all the identity scopes, so the next load of any key reads
     * the row from the database and builds a new object; the rows themselves are untouched.
     * Example with a caching scope type: load user key 7, call clear(), then load key 7 again, and
     * the two results are different objects. Objects that callers still hold stay usable but are
     * no longer tracked.
     */
    public void clear() {
        // Each scope is reached through its config rather than its DAO. Because the DAO was built
        // from this same config, clearing here empties exactly the cache that DAO reads.
        chatDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        activitiesDaoConfig.getIdentityScope().clear();
        myActivitiesDaoConfig.getIdentityScope().clear();
        organizationDaoConfig.getIdentityScope().clear();
        myCreatedDaoConfig.getIdentityScope().clear();
        myReceivedDaoConfig.getIdentityScope().clear();
        myCopyOfReceivedDaoConfig.getIdentityScope().clear();
        reportAllItemDaoConfig.getIdentityScope().clear();
        myLeaveCreatedDaoConfig.getIdentityScope().clear();
        myLeaveReceivedDaoConfig.getIdentityScope().clear();
        reportCenterItemDaoConfig.getIdentityScope().clear();
        approveCenterItemDaoConfig.getIdentityScope().clear();
        unreadCommentDaoConfig.getIdentityScope().clear();
        announcementCenterItemDaoConfig.getIdentityScope().clear();
        myPostCreatedDaoConfig.getIdentityScope().clear();
        taskBackLogItemDaoConfig.getIdentityScope().clear();
        taskCenterItemDaoConfig.getIdentityScope().clear();
        taskCompleteItemDaoConfig.getIdentityScope().clear();
        userDepartmentRelationDaoConfig.getIdentityScope().clear();
        activitiesDetailDaoConfig.getIdentityScope().clear();
        myReimburseUnCompletedDaoConfig.getIdentityScope().clear();
        myReimburseCompletedDaoConfig.getIdentityScope().clear();
        myOutsideAllDaoConfig.getIdentityScope().clear();
        myOutsideSendedDaoConfig.getIdentityScope().clear();
        myOutsideReceivedDaoConfig.getIdentityScope().clear();
        myOutsideCcDaoConfig.getIdentityScope().clear();
        taskCopyToMeBacklogItemDaoConfig.getIdentityScope().clear();
        taskCopyToMeCompleteItemDaoConfig.getIdentityScope().clear();
        taskMyCreatedBacklogItemDaoConfig.getIdentityScope().clear();
        taskMyCreatedCompleteItemDaoConfig.getIdentityScope().clear();
        taskMyRespBacklogItemDaoConfig.getIdentityScope().clear();
        taskMyRespCompleteItemDaoConfig.getIdentityScope().clear();
        taskAllBacklogItemDaoConfig.getIdentityScope().clear();
        taskAllCompleteItemDaoConfig.getIdentityScope().clear();
        approvalMyCreatedBacklogItemDaoConfig.getIdentityScope().clear();
        approvalMyCreatedCompleteItemDaoConfig.getIdentityScope().clear();
        approvalMyRespBacklogItemDaoConfig.getIdentityScope().clear();
        approvalMyRespCompleteItemDaoConfig.getIdentityScope().clear();
        approvalMyAllBacklogItemDaoConfig.getIdentityScope().clear();
        approvalMyAllCompleteItemDaoConfig.getIdentityScope().clear();
        myFileDaoConfig.getIdentityScope().clear();
        contactFeedListDaoConfig.getIdentityScope().clear();
        uploadFilesDaoConfig.getIdentityScope().clear();
        // This list mirrors the config fields one to one. A config added to the class but missing
        // here would keep serving cached objects after clear() returns.
        groupsDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each call on the same session yields the same instance, bound to this session's cloned
     * configs and scopes. A ChatDao taken from another session reads the same table but keeps a
     * separate cache.
     */
    public ChatDao getChatDao() {
        return chatDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public ActivitiesDao getActivitiesDao() {
        return activitiesDao;
    }

    public MyActivitiesDao getMyActivitiesDao() {
        return myActivitiesDao;
    }

    public OrganizationDao getOrganizationDao() {
        return organizationDao;
    }

    public MyCreatedDao getMyCreatedDao() {
        return myCreatedDao;
    }

    public MyReceivedDao getMyReceivedDao() {
        return myReceivedDao;
    }

    public MyCopyOfReceivedDao getMyCopyOfReceivedDao() {
        return myCopyOfReceivedDao;
    }

    public ReportAllItemDao getReportAllItemDao() {
        return reportAllItemDao;
    }

    public MyLeaveCreatedDao getMyLeaveCreatedDao() {
        return myLeaveCreatedDao;
    }

    public MyLeaveReceivedDao getMyLeaveReceivedDao() {
        return myLeaveReceivedDao;
    }

    public ReportCenterItemDao getReportCenterItemDao() {
        return reportCenterItemDao;
    }

    public ApproveCenterItemDao getApproveCenterItemDao() {
        return approveCenterItemDao;
    }

    public UnreadCommentDao getUnreadCommentDao() {
        return unreadCommentDao;
    }

    public AnnouncementCenterItemDao getAnnouncementCenterItemDao() {
        return announcementCenterItemDao;
    }

    public MyPostCreatedDao getMyPostCreatedDao() {
        return myPostCreatedDao;
    }

    /**
     * The TaskBackLogItem, TaskCenterItem and TaskCompleteItem DAOs each cache only their own
     * entity type. This session offers only the all-at-once clear() for their caches, not a
     * per-DAO reset.
     */
    public TaskBackLogItemDao getTaskBackLogItemDao() {
        return taskBackLogItemDao;
    }

    public TaskCenterItemDao getTaskCenterItemDao() {
        return taskCenterItemDao;
    }

    public TaskCompleteItemDao getTaskCompleteItemDao() {
        return taskCompleteItemDao;
    }

    public UserDepartmentRelationDao getUserDepartmentRelationDao() {
        return userDepartmentRelationDao;
    }

    public ActivitiesDetailDao getActivitiesDetailDao() {
        return activitiesDetailDao;
    }

    public MyReimburseUnCompletedDao getMyReimburseUnCompletedDao() {
        return myReimburseUnCompletedDao;
    }

    public MyReimburseCompletedDao getMyReimburseCompletedDao() {
        return myReimburseCompletedDao;
    }

    public MyOutsideAllDao getMyOutsideAllDao() {
        return myOutsideAllDao;
    }

    public MyOutsideSendedDao getMyOutsideSendedDao() {
        return myOutsideSendedDao;
    }

    public MyOutsideReceivedDao getMyOutsideReceivedDao() {
        return myOutsideReceivedDao;
    }

    public MyOutsideCcDao getMyOutsideCcDao() {
        return myOutsideCcDao;
    }

    /**
     * Each Backlog getter returns a DAO separate from its Complete partner, with its own entity
     * class and scope. An object loaded through one is therefore never the same instance as one
     * loaded through the other.
     */
    public TaskCopyToMeBacklogItemDao getTaskCopyToMeBacklogItemDao() {
        return taskCopyToMeBacklogItemDao;
    }

    public TaskCopyToMeCompleteItemDao getTaskCopyToMeCompleteItemDao() {
        return taskCopyToMeCompleteItemDao;
    }

    public TaskMyCreatedBacklogItemDao getTaskMyCreatedBacklogItemDao() {
        return taskMyCreatedBacklogItemDao;
    }

    public TaskMyCreatedCompleteItemDao getTaskMyCreatedCompleteItemDao() {
        return taskMyCreatedCompleteItemDao;
    }

    public TaskMyRespBacklogItemDao getTaskMyRespBacklogItemDao() {
        return taskMyRespBacklogItemDao;
    }

    public TaskMyRespCompleteItemDao getTaskMyRespCompleteItemDao() {
        return taskMyRespCompleteItemDao;
    }

    public TaskAllBacklogItemDao getTaskAllBacklogItemDao() {
        return taskAllBacklogItemDao;
    }

    public TaskAllCompleteItemDao getTaskAllCompleteItemDao() {
        return taskAllCompleteItemDao;
    }

    /**
     * The approval getters mirror the task ones: six separate DAOs registered under six separate
     * entity classes, all using the scope type passed to the constructor.
     */
    public ApprovalMyCreatedBacklogItemDao getApprovalMyCreatedBacklogItemDao() {
        return approvalMyCreatedBacklogItemDao;
    }

    public ApprovalMyCreatedCompleteItemDao getApprovalMyCreatedCompleteItemDao() {
        return approvalMyCreatedCompleteItemDao;
    }

    public ApprovalMyRespBacklogItemDao getApprovalMyRespBacklogItemDao() {
        return approvalMyRespBacklogItemDao;
    }

    public ApprovalMyRespCompleteItemDao getApprovalMyRespCompleteItemDao() {
        return approvalMyRespCompleteItemDao;
    }

    public ApprovalMyAllBacklogItemDao getApprovalMyAllBacklogItemDao() {
        return approvalMyAllBacklogItemDao;
    }

    public ApprovalMyAllCompleteItemDao getApprovalMyAllCompleteItemDao() {
        return approvalMyAllCompleteItemDao;
    }

    /**
     * Each getter returns the instance created in the constructor, so a caller may keep the
     * reference for the session's lifetime instead of calling the getter repeatedly.
     */
    public MyFileDao getMyFileDao() {
        return myFileDao;
    }

    public ContactFeedListDao getContactFeedListDao() {
        return contactFeedListDao;
    }

    public UploadFilesDao getUploadFilesDao() {
        return uploadFilesDao;
    }

    /**
     * This is the last getter. Like the others, it cannot return null once the constructor has
     * finished, because every DAO field is final and assigned a new instance there.
     */
    public GroupsDao getGroupsDao() {
        return groupsDao;
    }

}
