/*
 * Event that carries one string of data, set in the constructor and read back through getData.
 */
package com.pelvara.app.oa.hybrid;

public class CreateScriptEvent {
    private String data;

    public CreateScriptEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
