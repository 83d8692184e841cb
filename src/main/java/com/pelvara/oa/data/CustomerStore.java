package com.pelvara.oa.data;

public class CustomerStore {
}
