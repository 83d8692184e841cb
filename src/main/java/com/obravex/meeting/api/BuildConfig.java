package com.obravex.meeting.api;

public final class BuildConfig {
}
