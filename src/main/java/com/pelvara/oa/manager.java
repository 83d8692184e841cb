package com.pelvara.oa;

public class manager {
}
