package com.pelvara.app.oa.agora.event;

/**
 * Older conference stack: the current traffic rate, as text such as "40KB/s".
 */
public class NetworkSpeedEvent {
    private final String rates;

    public NetworkSpeedEvent(String rates) {
        this.rates = rates;
    }

    public String getRates() {
        return rates;
    }
}
