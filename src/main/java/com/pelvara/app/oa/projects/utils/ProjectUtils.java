/*
 * Answers project role and permission questions and holds two small view helpers. Role checks look
 * for a user id in a project's leaders or participators arrays. Permission checks test one bit of
 * a long mask through hasPermission, with the bit position taken from a ProjectUserPermission or
 * TeamPermission constant. The remaining methods clear a SearchView's plate background through
 * reflection and flash a view's background color, optionally calling back once the flash ends.
 */
package com.pelvara.app.oa.projects.utils;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.lib.sdk.utils.Callback;

import java.lang.reflect.Field;

import static com.pelvara.app.oa.projects.utils.ProjectUserPermission.*;

public class ProjectUtils {

    public static boolean alwaysTrue() {
        return true;
    }

    /**
     * 项目负责人权限
     */
    public static boolean isLeader(ProjectModel model, long userId) {
        // A null model or a null or empty leaders array yields false.
        return model != null && containsId(model.leaders, userId);
    }

    /**
     * Scans the array linearly; a null or empty array contains nothing.
     */
    private static boolean containsId(Long[] ids, long userId) {
        if (ids != null && ids.length > 0) {
            for (long id : ids) {
                if (id == userId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 项目负责人与成员权限
     */
    public static boolean isLeaderOrParticipator(ProjectModel model, long userId) {
        // True when the user appears in either array; a null model yields false.
        return model != null && (containsId(model.leaders, userId)
                || containsId(model.participators, userId));
    }

    /**
     * 创建任务板权限判断
     */
    public static boolean canCreateTaskboard(long permissions) {
        // Each can... method below passes its constant's bit position to hasPermission and returns
        // whether that bit is set.
        return hasPermission(permissions, CREATE_TASKBOARD.userPermission);
    }

    /**
     * 编辑任务板权限判断
     */
    public static boolean canEditTaskboard(long permissions) {
        return hasPermission(permissions, EDIT_TASKBOARD.userPermission);
    }

    /**
     * Tests bit operationType of the mask. For example, CREATE_TASKBOARD is 1, so the mask 1 << 1
     * = 2 is used. Permissions 6 (binary 110) grant create and edit task board but not view task
     * board, which is bit 3.
     */
    private static boolean hasPermission(long permissions, long operationType) {
        return ((permissions & (1 << operationType)) != 0);
    }

    /**
     * 查看任务板权限判断
     */
    public static boolean canWatchTaskboard(long permissions) {
        return hasPermission(permissions, WATCH_TASKBOARD.userPermission);
    }

    /**
     * 移动任务板权限判断
     */
    public static boolean canMoveTaskboard(long permissions) {
        return hasPermission(permissions, MOVE_TASKBOARD.userPermission);
    }

    /**
     * 移动任务权限判断
     */
    public static boolean canMoveTask(long permissions) {
        return hasPermission(permissions, MOVE_TASK.userPermission);
    }

    /**
     * 删除任务板权限判断
     */
    public static boolean canDeleteTaskboard(long permissions) {
        return hasPermission(permissions, DELETE_TASKBOARD.userPermission);
    }

    /**
     * 新建任务权限判断
     */
    public static boolean canCreateTask(long permissions) {
        return hasPermission(permissions, CREATE_TASK.userPermission);
    }

    /**
     * 查看任务权限判断
     */
    public static boolean canWatchTask(long permissions) {
        return hasPermission(permissions, WATCH_TASK.userPermission);
    }

    /**
     * 添加成员权限判断
     */
    public static boolean canAddMember(long permissions) {
        return hasPermission(permissions, ADD_MEMBER.userPermission);
    }

    /**
     * 成员设置权限判断
     */
    public static boolean canSetMember(long permissions) {
        return hasPermission(permissions, SET_MEMBER.userPermission);
    }

    /**
     * 移除成员权限判断
     */
    public static boolean canRemoveMember(long permissions) {
        return hasPermission(permissions, REMOVE_MEMBER.userPermission);
    }

    /**
     * 查看网盘权限判断
     */
    public static boolean canWatchOnlineDisk(long permissions) {
        return hasPermission(permissions, WATCH_ONLINEDISK.userPermission);
    }

    /**
     * 查看审批记录权限判断
     */
    public static boolean canWatchApproval(long permissions) {
        return hasPermission(permissions, WATCH_APPROVAL.userPermission);
    }

    /**
     * 查看项目统计权限判断
     */
    public static boolean canWatchStat(long permissions) {
        return hasPermission(permissions, WATCH_STAT.userPermission);
    }

    /**
     * 查看项目日历权限判断
     */
    public static boolean canWatchCalendar(long permissions) {
        return hasPermission(permissions, WATACH_CALENDAR.userPermission);
    }

    /**
     * 编辑项目资料权限判断
     */
    public static boolean canEditProjectInfo(long permissions) {
        return hasPermission(permissions, EDIT_PROJECTINFO.userPermission);
    }

    /**
     * 添加客户权限判断
     */
    public static boolean canAddCustomer(long permissions) {
        return hasPermission(permissions, ADD_CUSTOMER.userPermission);
    }

    /**
     * 查看客户权限判断
     */
    public static boolean canWatchCustomer(long permissions) {
        return hasPermission(permissions, WATCH_CUSTOMER.userPermission);
    }

    /**
     * 解除客户权限判断
     */
    public static boolean canDeleteCustomer(long permissions) {
        return hasPermission(permissions, DELETE_CUSTOMER.userPermission);
    }

    /**
     * 归档项目权限判断
     */
    public static boolean canArchiveProject(long permissions) {
        return hasPermission(permissions, ARCHIVE_PROJECT.userPermission);
    }

    /**
     * 恢复项目权限判断
     */
    public static boolean canUnarchiveProject(long permissions) {
        return hasPermission(permissions, UNARCHIVE_PROJECT.userPermission);
    }

    /**
     * 删除项目权限判断
     */
    public static boolean canDeleteProject(long permissions) {
        return hasPermission(permissions, DELETE_PROJECT.userPermission);
    }

    /**
     * 创建项目动态权限判断
     */
    public static boolean canCreateProjectPosts(long permissions) {
        return hasPermission(permissions, CREATE_PROJECTPOSTS.userPermission);
    }

    /**
     * 项目动态回复权限判断
     */
    public static boolean canReplyProjectPosts(long permissions) {
        return hasPermission(permissions, REPLY_PROJECTPOSTS.userPermission);
    }

    /**
     * 退出项目权限判断
     */
    public static boolean canQuitProject(long permissions) {
        return hasPermission(permissions, ProjectUserPermission.QUIT_PROJECT.userPermission);
    }

    /**
     * 新建根目录文件夹权限判断
     */
    public static boolean canCreateRootFolderPermission(long permissions) {
        return hasPermission(permissions, ProjectUserPermission.CREATE_ROOT_FOLDER_PERMISSION.userPermission);
    }

    /**
     * 修改文件夹权限判断
     */
    public static boolean canChangeFolderPermission(long permissions) {
        return hasPermission(permissions, ProjectUserPermission.CHANGE_FOLDER_PERMISSION.userPermission);
    }


    /**
     * 查看合同权限判断
     */
    public static boolean canViewContract(long permissions) {
        return hasPermission(permissions, CONTRACT_PERMISSION.userPermission);
    }

    /**
     * 顶层(parentId为0)移动任务权限判断
     */
    public static boolean canEditRootProjectInfo(long permissions, long parentId) {
        // True only when parentId is 0 and bit 5, move task, is set; any other parent denies it
        // even when the bit is set.
        return (parentId == 0L && canMoveTask(permissions));
    }

    /**
     * 顶层(parentId为0)编辑任务板权限判断
     */
    public static boolean canEditRootTaskboard(long permissions, long parentId) {
        // Applies the same top-level rule with bit 2, edit task board.
        return parentId == 0 && canEditTaskboard(permissions);
    }

    /**
     * 退出团队权限判断
     */
    public static boolean canQuitTeam(long permissions) {
        // Team checks use the same bit test, with positions taken from TeamPermission instead of
        // ProjectUserPermission.
        return hasPermission(permissions, TeamPermission.QUIT_TEAM.teamPermission);
    }

    /**
     * 添加团队成员权限判断
     */
    public static boolean canAddTeamMembers(long permissions) {
        return hasPermission(permissions, TeamPermission.ADD_TEAMMEMBERS.teamPermission);
    }

    /**
     * 移除团队成员权限判断
     */
    public static boolean canRemoveTeamMembers(long permissions) {
        return hasPermission(permissions, TeamPermission.REMOVE_TEAMMEMBERS.teamPermission);
    }

    /**
     * 更新团队成员权限判断
     */
    public static boolean canUpdateTeamMemberSide(long permissions) {
        return hasPermission(permissions, TeamPermission.UPDATE_TEAMMEMBERSIDE.teamPermission);
    }

    /**
     * 去除底部分隔线
     */
    public static void removeSearchPlateBackground(SearchView searchView) {
        // A null view is ignored. The plate is a private field of SearchView, read by name through
        // reflection. If the field is absent or inaccessible, the exception is printed and the
        // view keeps its background.
        if (searchView != null) {
            try {
                Field field = searchView.getClass().getDeclaredField("mSearchPlate");
                field.setAccessible(true);
                View mView = (View) field.get(searchView);
                mView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 高亮一下视图
     */
    public static void highlightView(View view) {
        // Animates the background from white to the highlight color. ArgbEvaluator makes
        // intermediate values blend each color channel instead of counting through the packed
        // integer.
        ObjectAnimator anim = ObjectAnimator.ofInt(view, "backgroundColor", Color.WHITE, Color.parseColor("#64FE9A8D"));
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(200L);
        // Three repeats in REVERSE mode give four 200 ms passes (white to highlight, back, again
        // and back), so the view ends white after 800 ms.
        anim.setRepeatCount(3);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setEvaluator(new ArgbEvaluator());
        anim.start();
    }

    /**
     * 高亮一下视图
     */
    public static void highlightViewWithCallback(View view, final Callback callback) {
        // Runs the same flash as highlightView; only onAnimationEnd acts. Under the Android
        // animator contract a cancelled animation also reaches onAnimationEnd, so the callback
        // runs in that case too.
        ObjectAnimator anim = ObjectAnimator.ofInt(view, "backgroundColor", Color.WHITE, Color.parseColor("#64FE9A8D"));
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(200L);
        anim.setRepeatCount(3);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // callback must be non-null; it receives 0 once, after the last of the four
                // passes.
                callback.call(0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setEvaluator(new ArgbEvaluator());
        anim.start();
    }
}
