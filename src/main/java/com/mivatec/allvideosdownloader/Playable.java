/*
 * Two callbacks that a screen implements to react when a track is played or paused.
 */
package com.mivatec.allvideosdownloader;

public interface Playable {
    void OnTrackPlay();

    void OnTrackPause();
}
