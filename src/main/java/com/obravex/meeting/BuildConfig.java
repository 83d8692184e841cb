package com.obravex.meeting;

public final class BuildConfig {
}
