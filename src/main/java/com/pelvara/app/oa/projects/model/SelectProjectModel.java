package com.pelvara.app.oa.projects.model;

import java.io.Serializable;
import java.util.List;

/**
 * A project chosen for a task, with the task board chosen in it. id 0 stands for "no project".
 */
public class SelectProjectModel implements Serializable {

    public long id;
    public String title;
    public String bgSmallUrl;
    public Board board;
    public List<Board> boards;

    /**
     * A task board of the project.
     */
    public static class Board implements Serializable {
        public long id;
        public String title;

        public Board() {
        }

        public Board(long id, String title) {
            this.id = id;
            this.title = title;
        }
    }
}
