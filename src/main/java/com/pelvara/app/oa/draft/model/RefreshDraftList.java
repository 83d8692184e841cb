package com.pelvara.app.oa.draft.model;

/**
 * Posted after a draft was created, changed or deleted; the draft box reloads.
 */
public class RefreshDraftList {
}
