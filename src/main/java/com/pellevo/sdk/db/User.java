/*
 * Plain bean with no logic, holding every column of DBHelper's user table except the autoincrement
 * id.
 */
package com.pellevo.sdk.db;

/**
 * One stored account of the user table.
 */
public class User
{
    private String userName;

    /**
     * The tests store an empty string here for an account whose password was not remembered.
     */
    private String password;

    /**
     * The tests expect stored accounts to be listed with the largest value first, e.g. 2000 before
     * 1000.
     */
    private long lastLoginTime;

    private int status;

    private int visitor;

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public long getLastLoginTime()
    {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime)
    {
        this.lastLoginTime = lastLoginTime;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public int getVisitor()
    {
        return visitor;
    }

    public void setVisitor(int visitor)
    {
        this.visitor = visitor;
    }
}
