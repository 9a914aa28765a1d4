/*
 * Distinguishes media by source, local or streamed, and by kind, audio or video.
 */
package tv.ir.easymedia.iranseda;

public enum MediaType {
    LOCAL_AUDIO,
    STREAM_AUDIO,
    LOCAL_VIDEO,
    STREAM_VIDEO
}
