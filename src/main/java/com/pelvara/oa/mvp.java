package com.pelvara.oa;

public class mvp {
}
