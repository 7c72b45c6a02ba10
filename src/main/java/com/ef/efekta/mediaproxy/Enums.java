/*
 * Action and media type names used in message bundles. MediaHandler handles the first six actions
 * itself and passes the rest to dispatchCustomMessage.
 */
package com.ef.efekta.mediaproxy;

public class Enums {

    public static enum MediaType {
        audio,
        video
    }

    public static enum MediaAction {
        setSrc,
        play,
        pause,
        stop,
        setCurrentTime,
        dispose,
        showVideo,
        hideVideo,
        setVideoLayout,
        translateVideoX,
        setSubtitleVisible,
        setSubtitleText,
        setOverlayVisible,
        setOverlayText,
        showPlayButton,
    }

}
