/*
 * The callback LoadImageAsyncRequest calls with the image id after each load attempt.
 */
package de.obnebex.listener;

public interface OnImagesLoadedListener {
    void imageLoaded(Integer imageID);
}
