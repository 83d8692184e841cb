package com.pelvara.app.oa.agora.model;

/**
 * Answer of the video conference calls: an inner response code (200 = done) and the broadcast.
 */
public class VideoDataResponse {
    public int responseCode;
    public VideoDataInfo data;
}
