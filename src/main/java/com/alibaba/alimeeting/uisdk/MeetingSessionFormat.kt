/*
 * Formats a second count as zero-padded hours, minutes and seconds.
 */
@file:JvmName("MeetingSessionViewModelKt")

package com.alibaba.alimeeting.uisdk

fun formatDuration(seconds: Long): String {
    return formatHms(seconds)
}

private fun formatHms(seconds: Long): String {
    val second = seconds % 60
    val minute = (seconds / 60) % 60
    // Hours wrap at 24, so 90061 seconds gives 01:01:01.
    val hour = (seconds / 3600) % 24

    return String.format("%02d:%02d:%02d", hour, minute, second)
}
