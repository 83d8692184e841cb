package com.obravex.meeting.impl.utils

/**
 * Marks classes whose names and members must survive shrinking, because they are created by
 * reflection or read and written by JSON.
 */
interface AMSDKProguardKeep
