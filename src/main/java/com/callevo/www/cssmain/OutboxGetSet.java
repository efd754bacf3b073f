/*
 * Serializable holder for one outbox row, built by Outbox.subGetData from a web service row and
 * handed to the recycler adapter as a list. All values are stored as given; status stays a string,
 * e.g. "2".
 */
package com.callevo.www.cssmain;

import java.io.Serializable;

public class OutboxGetSet implements Serializable {
    private String datesubmit;
    private String jobdocument;
    private String jobtitle;
    private String assignuser;
    private String status;
    private int itemid;
    private int taskid;

    public OutboxGetSet() {
    }

    /**
     * Parameter order is taskid then itemid, the order Outbox passes them (intTempNumber,
     * intItemId); swapping the arguments would silently swap the two ids.
     */
    public OutboxGetSet(String datesubmit, String jobdocument, String jobtitle, String assignuser, String status, int taskid, int itemid) {
        this.datesubmit = datesubmit;
        this.jobdocument = jobdocument;
        this.jobtitle = jobtitle;
        this.assignuser = assignuser;
        this.status = status;
        this.itemid = itemid;
        this.taskid = taskid;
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

    public String getAssignuser() {
        return assignuser;
    }

    public void setAssignuser(String assignuser) {
        this.assignuser = assignuser;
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
