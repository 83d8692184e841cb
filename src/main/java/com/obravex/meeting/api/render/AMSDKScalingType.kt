package com.obravex.meeting.api.render

/**
 * How video fills a view: FIT shows the whole frame, FILL covers the view and crops, BALANCED
 * lies between the two.
 */
enum class AMSDKScalingType {
    SCALE_ASPECT_FIT,
    SCALE_ASPECT_FILL,
    SCALE_ASPECT_BALANCED
}
