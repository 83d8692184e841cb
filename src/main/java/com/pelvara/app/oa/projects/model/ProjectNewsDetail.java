package com.pelvara.app.oa.projects.model;

public class ProjectNewsDetail {
}
