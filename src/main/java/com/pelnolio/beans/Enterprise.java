/*
 * Holds one enterprise record as six private strings with getters and setters and no other logic.
 * Identifier, name, type, state, URL and update time are all kept as text, so any parsing or
 * comparison happens in the code that reads them. toString prints all six fields with each value
 * quoted, so a null field shows as 'null' in quotes.
 */
package com.pelnolio.beans;

public class Enterprise {
    private String enterpriseId;
    private String enterpriseUrl;
    /**
     * A string, so any state value the source sends is stored unchanged.
     */
    private String state;
    private String enterpriseName;
    private String updateTime;
    private String enterpriseType;

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public String getEnterpriseType() {
        return enterpriseType;
    }

    public String getEnterpriseUrl() {
        return enterpriseUrl;
    }

    public String getState() {
        return state;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public void setEnterpriseType(String enterpriseType) {
        this.enterpriseType = enterpriseType;
    }

    public void setEnterpriseUrl(String enterpriseUrl) {
        this.enterpriseUrl = enterpriseUrl;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "Enterprise{" +
                "enterpriseId='" + enterpriseId + '\'' +
                ", enterpriseUrl='" + enterpriseUrl + '\'' +
                ", state='" + state + '\'' +
                ", enterpriseName='" + enterpriseName + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", enterpriseType='" + enterpriseType + '\'' +
                '}';
    }
}
