/*
 * Mutable holder of two flags, one saying no process applies and one saying submission is allowed;
 * the one-argument constructor sets only the first, leaving submitAble false.
 */
package com.pelvara.app.oa.projects.event;

public class OnContractProcessEvent {

    private boolean noProcess;
    private boolean submitAble;

    public boolean isNoProcess() {
        return noProcess;
    }

    public boolean isSubmitAble() {
        return submitAble;
    }

    public void setNoProcess(boolean noProcess) {
        this.noProcess = noProcess;
    }

    public void setSubmitAble(boolean submitAble) {
        this.submitAble = submitAble;
    }

    public OnContractProcessEvent(boolean noProcess) {
        this.noProcess = noProcess;
    }

    public OnContractProcessEvent() {

    }

}
