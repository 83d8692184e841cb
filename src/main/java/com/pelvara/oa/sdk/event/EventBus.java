package com.pelvara.oa.sdk.event;

public class EventBus {
}
