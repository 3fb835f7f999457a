package com.evvenix.parser.video;

/**
 * Result of a client-side parse started with VideoParserManager.parser; called on the main thread.
 */
public interface VideoParserStatusListener {
    /**
     * The source gave at least one playable URL.
     */
    void parserVideoData(VideoData videoData);

    /**
     * No playable URL; errorCode is one of the VideoParserManager.ERROR_* codes.
     */
    void error(int errorCode, String error);
}
