/*
 * A one-shot event object whose int type field tells receivers what happened. Each factory sets
 * the type together with at most one payload. Types 1, 3, 5, 12, 16, 17, 18 and 20 carry a string
 * in text, and type 6 carries a ContractSpec. Type 11 carries a ContractModel, type 13 carries an
 * int, and the remaining types carry nothing. Receivers must branch on type before reading a
 * payload field, because unused fields stay null or 0.
 */
package com.pelvara.app.oa.projects.contract.utils;

import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;

public class OnContractEvent {

    /**
     * The discriminator set by every factory. Nothing in this class assigns flag.
     */
    public int type;
    public int flag;
    public String text;
    public ContractModel model;
    public ContractSpec spec;
    public int intValue;
    /**
     * The constructors are private, so the static factories are the only way to get a typed event.
     */
    private OnContractEvent(String text) {
        this.text = text;
    }

    private OnContractEvent(int intValue) {
        this.intValue = intValue;
    }

    private OnContractEvent() {

    }

    /**
     * Type 6 carries only the spec. The text, model and intValue fields stay null or 0.
     */
    public static OnContractEvent ofSpec(ContractSpec spec) {
        OnContractEvent event = new OnContractEvent();
        event.spec = spec;
        event.type = 6;
        return event;
    }
    /**
     * Type 11 carries only the model.
     */
    public static OnContractEvent ofModel(ContractModel model) {
        OnContractEvent event = new OnContractEvent();
        event.model = model;
        event.type = 11;
        return event;
    }

    /**
     * The string factories all store the contract id in text and differ only in the type number
     * they set.
     */
    public static OnContractEvent ofType1(String contractId) {
        OnContractEvent event = new OnContractEvent(contractId);
        event.type = 1;
        return event;
    }
    public static OnContractEvent ofType3(String contractId) {
        OnContractEvent event = new OnContractEvent(contractId);
        event.type = 3;
        return event;
    }
    public static OnContractEvent ofType5(String contractId) {
        OnContractEvent event = new OnContractEvent(contractId);
        event.type = 5;
        return event;
    }
    public static OnContractEvent ofType12(String contractId) {
        OnContractEvent event = new OnContractEvent(contractId);
        event.type = 12;
        return event;
    }
    public static OnContractEvent ofType16(String contractId) {
        OnContractEvent event = new OnContractEvent(contractId);
        event.type = 16;
        return event;
    }
    public static OnContractEvent ofType17(String contractId) {
        OnContractEvent event = new OnContractEvent(contractId);
        event.type = 17;
        return event;
    }
    public static OnContractEvent ofType18(String contractId) {
        OnContractEvent event = new OnContractEvent(contractId);
        event.type = 18;
        return event;
    }
    public static OnContractEvent ofType20(String contractId) {
        OnContractEvent event = new OnContractEvent(contractId);
        event.type = 20;
        return event;
    }
    /**
     * The payload-free factories set only the type, which leaves every payload field null or 0.
     */
    public static OnContractEvent ofType2() {
        OnContractEvent event = new OnContractEvent();
        event.type = 2;
        return event;
    }
    public static OnContractEvent ofType14() {
        OnContractEvent event = new OnContractEvent();
        event.type = 14;
        return event;
    }
    public static OnContractEvent ofType15() {
        OnContractEvent event = new OnContractEvent();
        event.type = 15;
        return event;
    }
    public static OnContractEvent ofType10() {
        OnContractEvent event = new OnContractEvent();
        event.type = 10;
        return event;
    }
    public static OnContractEvent ofType7() {
        OnContractEvent event = new OnContractEvent();
        event.type = 7;
        return event;
    }
    public static OnContractEvent ofType21() {
        OnContractEvent event = new OnContractEvent();
        event.type = 21;
        return event;
    }
    public static OnContractEvent ofType8() {
        OnContractEvent event = new OnContractEvent();
        event.type = 8;
        return event;
    }
    public static OnContractEvent ofType9() {
        OnContractEvent event = new OnContractEvent();
        event.type = 9;
        return event;
    }
    public static OnContractEvent ofType19() {
        OnContractEvent event = new OnContractEvent();
        event.type = 19;
        return event;
    }

    /**
     * Type 13 is the only event that uses intValue, which it fills with the given status.
     */
    public static OnContractEvent ofType13(int status) {
        OnContractEvent event = new OnContractEvent(status);
        event.type = 13;
        return event;
    }
}
