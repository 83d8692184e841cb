package com.pelvara.oa.net;

public class UnReadCommentListApi {
}
