package com.pelvara.oa;

public class chat {
}
