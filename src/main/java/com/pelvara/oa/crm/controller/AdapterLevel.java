/*
 * Marks whether a LinkageAdapter serves the first or second list.
 */
package com.pelvara.oa.crm.controller;

enum AdapterLevel {
    OneLevel, TwoLevel
}
