package com.pelvara.oa.sdk.model;

public class ListAbstractModel<T0, T1, T2> {
}
