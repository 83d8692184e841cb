package com.pelvara.oa;

public class presenter {
}
