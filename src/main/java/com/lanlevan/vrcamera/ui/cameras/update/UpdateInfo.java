/*
 * Holder that pairs a version string with a size; both fields are package-visible and also
 * reachable through getters and setters.
 */
package com.lanlevan.vrcamera.ui.cameras.update;

public class UpdateInfo {
	String version;
	long size;

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
