/*
 * Only a namespace for the download callback interface.
 */
package com.solvenor.catcamera.utils;

/**
 * Holds the callback of ImageFileHelper's downloads.
 */
public final class DownloadProgress {

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private DownloadProgress() {
    }

    /**
     * onStart runs on the calling thread; the other methods run on the UI thread. onProgress gets
     * 0..100; onFailure's showError is true when there is no network.
     */
    public interface DownloadCallback {
        void onStart();

        void onProgress(int progress);

        void onSuccess();

        /**
         * The message comes with both values of showError, so a receiver can log or ignore it when
         * showError is false.
         */
        void onFailure(boolean showError, String message);
    }
}
