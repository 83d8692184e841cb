package com.pelvara.app.oa.crm.controller;

public class TextTwoLinkageController {
}
