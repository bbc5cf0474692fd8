/*
 * Stand-in for the Fast Android Networking library: upload progress.
 */
package com.androidnetworking.interfaces;

public interface UploadProgressListener {

    void onProgress(long bytesUploaded, long totalBytes);
}
