package com.duapps.ad.entity.video;

/**
 * Controls an ad's video, where the ad has one.
 */
public interface DuVideoController {
}
