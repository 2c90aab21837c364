/*
 * Holds one folder's cover file, name and path together with a counter that starts at zero and
 * grows by one per increaseCount call.
 */
package com.lanlevan.vrcamera.ui.mine.mobileResource.bean;

/**
 * A folder on the phone that holds panoramas: its first file (the cover), its name, its path and
 * how many panoramas were found in it. Folders sort by path.
 */
public class Folder implements Comparable<Folder> {
    public final String coverPath;
    public final String name;
    public final String path;
    private int count;

    public Folder(String coverPath, String name, String path) {
        this.coverPath = coverPath;
        this.name = name;
        this.path = path;
    }

    public void increaseCount() {
        count++;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int compareTo(Folder other) {
        // Only the path decides order and sameness under compareTo, so in a sorted set a second
        // Folder with the same path counts as a duplicate whatever its cover or name.
        return path.compareTo(other.path);
    }
}
