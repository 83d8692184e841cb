package com.pelvara.oa;

public class DraftStore {
}
