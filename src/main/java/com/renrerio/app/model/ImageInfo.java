/*
 * Serializable bean for one entry of the image picker or one photo placed in a collage, so it can
 * travel in an Intent or Bundle as a Serializable extra. The type field tells the two picker cases
 * apart: 1 for an album folder and 2 for a single image. For a collage photo, sourcePath keeps
 * where the photo came from and copiedPath where its working copy lives.
 */
package com.renrerio.app.model;

import java.io.File;
import java.io.Serializable;

/**
 * One album folder (type 1) or one image (type 2) of the picker, and a photo of the collage with
 * the path of its copy.
 */
public class ImageInfo implements Serializable {
    private String path;
    private String sourcePath;
    private String copiedPath;
    /**
     * java.io.File is itself Serializable, so holding one does not stop this object from being
     * serialized.
     */
    private File file;
    private int type;
    private String thumbnail;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getCopiedPath() {
        return copiedPath;
    }

    public void setCopiedPath(String copiedPath) {
        this.copiedPath = copiedPath;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
