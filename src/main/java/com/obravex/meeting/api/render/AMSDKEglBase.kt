/*
 * Wraps an AMRTCEglBase; the public constructor always creates a new one.
 */
package com.obravex.meeting.api.render

import com.obravex.mediasdk.render.AMRTCEglBase

class AMSDKEglBase private constructor(val eglBase: AMRTCEglBase?) {

    constructor() : this(AMRTCEglBase())
}
