package com.pelvara.oa;

public class data {
}
