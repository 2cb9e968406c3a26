/*
 * Holds one app version record: identifiers, a description, two location strings and a force flag,
 * each with a getter and setter and no logic. Nothing here compares version numbers or acts on the
 * flag; that is left to callers.
 */
package com.pelnolio.beans;

public class AppVersion {

    private String downloadUrl;
    private String fullpath;
    /**
     * An int, not a boolean, so the meaning of each value is decided by the code that reads it.
     */
    private int isForce;
    private String versionDes;
    private String versionId;
    private String versionNo;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFullpath() {
        return fullpath;
    }

    public int getIsForce() {
        return isForce;
    }

    public String getVersionDes() {
        return versionDes;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFullpath(String fullpath) {
        this.fullpath = fullpath;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }

    public void setVersionDes(String versionDes) {
        this.versionDes = versionDes;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }
}
