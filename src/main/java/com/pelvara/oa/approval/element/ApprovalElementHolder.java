package com.pelvara.oa.approval.element;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.ApprovalFlow;
import com.pelvara.oa.model.Reimburse;

import java.util.List;

/**
 * Events between the approval screens and their form elements.
 */
public class ApprovalElementHolder {

    private ApprovalElementHolder() {
    }

    /** An approval flow was chosen for the approval shown (null: none). */
    public static class ApprovalFlowEvent {

        public final ApprovalFlow flow;

        public ApprovalFlowEvent(ApprovalFlow flow) {
            this.flow = flow;
        }
    }

    /** The approval shown was reviewed; reimburse holds its new reviews and state. */
    public static class ApprovalReviewEvent {

        public final Reimburse reimburse;

        public ApprovalReviewEvent(Reimburse reimburse) {
            this.reimburse = reimburse;
        }
    }

    /** Files chosen for the attachments element with the key. */
    public static class FileSelectEvent {

        private final String key;
        private final List<MyFile> files;

        public FileSelectEvent(String key, List<MyFile> files) {
            this.key = key;
            this.files = files;
        }

        public String getKey() {
            return key;
        }

        public List<MyFile> getFiles() {
            return files;
        }
    }
}
