package com.pelvara.oa;

public class exception {
}
