package com.mirobex.flashcardcommon;

/**
 * Receives the outcome of a video ad; action is one of the Ad.VIDEO_* codes.
 */
public interface IAdsCallbacks {
    void onRewardVideo(int action);
}
