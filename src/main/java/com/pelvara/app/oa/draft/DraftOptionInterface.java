package com.pelvara.app.oa.draft;

/**
 * The choices of the draft dialogs (DraftUtil) that a create screen carries out.
 */
public interface DraftOptionInterface {

    /**
     * Save what was written as a new draft.
     */
    void onSaveDraft();

    /**
     * Save the changes into the draft that was opened.
     */
    void onUpdateDraft();

    /**
     * Delete the draft that was opened.
     */
    void onDeleteDraft();

    /**
     * Leave without saving.
     */
    void onDiscard();
}
