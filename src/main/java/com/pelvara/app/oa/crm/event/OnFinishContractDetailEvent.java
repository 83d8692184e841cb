/*
 * Marker event with no fields; its type alone carries the meaning.
 */
package com.pelvara.app.oa.crm.event;

public class OnFinishContractDetailEvent {
    
    public OnFinishContractDetailEvent() {
        
    }
}
