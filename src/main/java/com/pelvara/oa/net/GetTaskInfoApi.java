package com.pelvara.oa.net;

public class GetTaskInfoApi {
}
