/*
 * Signs in, inserts a project led by the signed-in user, opens that project's home through its
 * detail link and taps the search action there, which is the step the starred grid is expected to
 * reflect. It then opens the projects main screen, starts by hand the activity behind its tab
 * tagged "project", and waits until that screen's grid shows the project as a card.
 */
package com.pelvara.app.oa.projects;

import static com.pelvara.app.oa.projects.ProjectsFixture.link;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import server.StandInServer;

/**
 * A project starred on its home shows as a card in the starred grid of the projects home.
 */
@RunWith(RobolectricTestRunner.class)
public class StarredProjectTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aStarredProjectShowsOnTheProjectsHome() throws Exception {
        standIn.signIn();
        JsonObject project = ProjectsFixture.project(standIn.server(), standIn.me(), "新产品研发");
        ProjectHomeActivity home = (ProjectHomeActivity) StandIn.open(
                link("wbg://project/detail?projectId=" + StandInServer.str(project, "id")));
        StandIn.await("the project", () -> "新产品研发".contentEquals(home.getTitle()));
        Screen.tap(home, R.id.action_search);
        // Lets the replies to the tap's requests arrive before the main screen is opened and loads
        // its own lists.
        StandIn.awaitReplies();

        ProjectMainActivity main = (ProjectMainActivity) StandIn.open(link("wbg://project"));
        ShadowTabHost tabs = Shadow.extract(main.getTabHost());
        // The tab host's content is an intent, so the test pulls it out of the shadow tab spec and
        // opens that activity itself.
        ProjectsActivity projects = (ProjectsActivity) StandIn.open(
                ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabs.getSpecByTag("project"))).getContentAsIntent());
        GridView stars = projects.findViewById(R.id.mGridView);
        // rows() ends every TextView's text with a newline, so this only matches a text that ends
        // with the title.
        StandIn.await("the starred card", () -> ProjectsFixture.rows(stars).contains("新产品研发\n"));
        assertTrue(ProjectsFixture.rows(stars).contains("0/0"));
    }
}
