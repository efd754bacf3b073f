/*
 * Serializable holder for one inbox row, filled by Inbox.subGetData through the eight-argument
 * constructor and passed as a list to the inbox RecyclerView adapter; each field has a matching
 * getter and setter, and no value is checked.
 */
package com.callevo.www.cssmain;

import java.io.Serializable;

public class InboxGetSet implements Serializable {

    /**
     * tasknotice is the notice count for the user from the query; taskid and itemid come from the
     * row's parsed integer columns.
     */
    private int tasknotice, taskid, itemid;
    /**
     * status holds the status column as trimmed text, and datesubmit holds the date already
     * converted by dateSoapObjectTODMY.
     */
    private String datesubmit, jobdocument, jobtitle, usercode, status;

    public InboxGetSet () {

    }

    /**
     * Argument order differs from field order: taskid and itemid come last, so callers must pass
     * them in that position.
     */
    public InboxGetSet (int tasknotice, String datesubmit, String jobdocument, String jobtitle, String usercode, String status, int taskid, int itemid) {
        this.tasknotice = tasknotice;
        this.datesubmit = datesubmit;
        this.jobdocument = jobdocument;
        this.jobtitle = jobtitle;
        this.usercode = usercode;
        this.status = status;
        this.itemid = itemid;
        this.taskid = taskid;
    }

    public int getTasknotice() {
        return tasknotice;
    }

    public void setTasknotice(int tasknotice) {
        this.tasknotice = tasknotice;
    }

    public String getDatesubmit() {
        return datesubmit;
    }

    public void setDatesubmit(String datesubmit) {
        this.datesubmit = datesubmit;
    }

    public String getJobdocument() {
        return jobdocument;
    }

    public void setJobdocument(String jobdocument) {
        this.jobdocument = jobdocument;
    }

    public String getJobtitle() {
        return jobtitle;
    }

    public void setJobtitle(String jobtitle) {
        this.jobtitle = jobtitle;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getItemid() {
        return itemid;
    }

    public void setItemid(int itemid) {
        this.itemid = itemid;
    }

    public int getTaskid() {
        return taskid;
    }

    public void setTaskid(int taskid) {
        this.taskid = taskid;
    }
}
