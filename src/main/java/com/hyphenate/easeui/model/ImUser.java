/*
 * Serializable value holding a user's id, IM account and name, with getters, setters and a
 * one-line text form used when an ImFridents tree is printed.
 */
package com.hyphenate.easeui.model;

import java.io.Serializable;

public class ImUser implements Serializable{

    @Override
    public String toString() {
        // Fields print in declaration order, and a null field shows as 'null' inside its quotes,
        // for example id='null'.
        return "ImUser{" +
                "id='" + id + '\'' +
                ", imAccount='" + imAccount + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    private String id;

    private String imAccount;

    private String name;

    public String getId() {
        return id;
    }

    public String getImAccount() {
        return imAccount;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImAccount(String imAccount) {
        this.imAccount = imAccount;
    }

    public void setName(String name) {
        this.name = name;
    }
}
