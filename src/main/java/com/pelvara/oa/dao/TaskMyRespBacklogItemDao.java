package com.pelvara.oa.dao;

public class TaskMyRespBacklogItemDao {
}
