/*
 * Set by the core downloader: a non-200 reply, or any IOException.
 */
package com.lanlevan.vrcamera.ui.fetch.download.core;

/**
 * Why a download failed: the server refused the file, or reading or writing it broke off.
 */
public enum DownloadFailReason {
    SERVER_ERROR, IO_ERROR
}
