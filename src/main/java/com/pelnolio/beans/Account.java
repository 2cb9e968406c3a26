/*
 * Holds an account number and password as plain strings, set through the two-argument constructor
 * or the setters; the no-argument constructor leaves both null.
 */
package com.pelnolio.beans;

public class Account {

    private String accountNum;
    private String pwd;

    public Account(){}

    public Account(String accountNum, String pwd) {
        this.accountNum = accountNum;
        this.pwd = pwd;
    }

    public String getAccountNum() {
        return accountNum;
    }

    public String getPwd() {
        return pwd;
    }

    public void setAccountNum(String accountNum) {
        this.accountNum = accountNum;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
