package com.pelvara.oa.mail.controller;

public interface MessageRetrievalListener {
}
