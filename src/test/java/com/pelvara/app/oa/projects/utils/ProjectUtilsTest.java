/*
 * Checks how ProjectUtils turns a member's permission number into rights: each right is tested
 * against a single set bit, the root rights also depend on a second argument, and isLeader and
 * isLeaderOrParticipator read the project's leaders and participators arrays.
 */
package com.pelvara.app.oa.projects.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvara.app.oa.projects.model.ProjectModel;

import org.junit.Test;

/**
 * The project rights: each right is one bit of the member's userPermission, at the position of its
 * ProjectUserPermission code.
 */
public class ProjectUtilsTest {

    @Test
    public void eachRightReadsItsOwnBit() {
        // Only bit 2 is set, so the edit right holds while the create and watch rights report
        // false.
        long editBoards = 1L << 2;
        assertTrue(ProjectUtils.canEditTaskboard(editBoards));
        assertFalse(ProjectUtils.canCreateTaskboard(editBoards));
        assertFalse(ProjectUtils.canWatchTaskboard(editBoards));

        // Bit 26 alone grants contract viewing, but the quit right does not share that bit.
        long contracts = 1L << 26;
        assertTrue(ProjectUtils.canViewContract(contracts));
        assertFalse(ProjectUtils.canQuitProject(contracts));
        // Bit 28 alone, with no other bit set, is enough for the folder-permission right.
        assertTrue(ProjectUtils.canChangeFolderPermission(1L << 28));
    }

    @Test
    public void rootRightsHoldOnlyInARootProject() {
        // Bits 2 and 5 together give a value of 4 + 32 = 36.
        long rights = (1L << 2) | (1L << 5);
        // With the same rights, the second argument decides: 0 grants the root right and 7
        // withholds it.
        assertTrue(ProjectUtils.canEditRootTaskboard(rights, 0));
        assertFalse(ProjectUtils.canEditRootTaskboard(rights, 7));
        assertTrue(ProjectUtils.canEditRootProjectInfo(rights, 0));
        // Bit 16 alone does not grant the root project-info right, even with a second argument of
        // 0.
        assertFalse(ProjectUtils.canEditRootProjectInfo(1L << 16, 0));
    }

    @Test
    public void leadersAndParticipatorsAreToldApart() {
        // The project has user 1 as its only leader and user 2 as its only participator.
        ProjectModel project = new ProjectModel();
        project.leaders = new Long[]{1L};
        project.participators = new Long[]{2L};
        assertTrue(ProjectUtils.isLeader(project, 1));
        assertFalse(ProjectUtils.isLeader(project, 2));
        // A participator who is not a leader still passes the combined check, while user 3, in
        // neither array, fails it.
        assertTrue(ProjectUtils.isLeaderOrParticipator(project, 2));
        assertFalse(ProjectUtils.isLeaderOrParticipator(project, 3));
        // A null project yields false instead of throwing.
        assertFalse(ProjectUtils.isLeader(null, 1));
    }
}
