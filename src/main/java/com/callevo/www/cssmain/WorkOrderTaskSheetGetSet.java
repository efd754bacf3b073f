/*
 * Holds one task sheet entry as thirteen string values, filled either all at once through the full
 * constructor or one at a time through the setters, and read back through matching getters.
 */
package com.callevo.www.cssmain;

public class WorkOrderTaskSheetGetSet {

    /**
     * Every value is a String, including ones whose names suggest dates, flags or numbers; any
     * parsing is left to the code that reads them.
     */
    private String itemid;
    private String checkbox;
    private String taskdscp;
    private String currentvalue;
    private String valuessql;
    private String exist;
    private String mandatory;
    private String sequence;
    private String datecomplete;
    private String remarks;
    private String taskid;
    private String taskschdid;
    private String useraction;

    /**
     * Leaves all thirteen fields null until the setters fill them.
     */
    public WorkOrderTaskSheetGetSet() {

    }

    /**
     * All parameters are Strings, so arguments passed in the wrong order still compile and land in
     * the wrong fields; callers must keep this exact order.
     */
    public WorkOrderTaskSheetGetSet(String itemid, String checkbox, String taskdscp, String currentvalue, String valuessql, String exist, String mandatory, String sequence, String datecomplete, String remarks, String taskid, String taskschdid, String useraction) {

        this.itemid = itemid;
        this.checkbox = checkbox;
        this.taskdscp = taskdscp;
        this.currentvalue = currentvalue;
        this.valuessql = valuessql;
        this.exist = exist;
        this.mandatory = mandatory;
        this.sequence = sequence;
        this.datecomplete = datecomplete;
        this.remarks = remarks;
        this.taskid = taskid;
        this.taskschdid = taskschdid;
        this.useraction = useraction;
    }

    /**
     * Each getter returns its field unchanged, and each setter stores its argument with no checks,
     * so null or empty values pass through as given.
     */
    public String getUseraction()
    {
        return useraction;
    }

    public void setUseraction(String useraction)
    {
        this.useraction = useraction;
    }

    public String getTaskid()
    {
        return taskid;
    }

    public void setTaskid(String taskid)
    {
        this.taskid = taskid;
    }

    public String getTaskschdid()
    {
        return taskschdid;
    }

    public void setTaskschdid(String taskschdid)
    {
        this.taskschdid = taskschdid;
    }

    public String getItemid()
    {
        return itemid;
    }

    public void setItemid(String itemid)
    {
        this.itemid = itemid;
    }

    public String getCheckbox()
    {
        return checkbox;
    }

    public void setCheckbox(String checkbox)
    {
        this.checkbox = checkbox;
    }

    public String getTaskdscp()
    {
        return taskdscp;
    }

    public void setTaskdscp(String taskdscp)
    {
        this.taskdscp = taskdscp;
    }

    public String getCurrentvalue()
    {
        return currentvalue;
    }

    public void setCurrentvalue(String currentvalue)
    {
        this.currentvalue = currentvalue;
    }

    public String getValuessql()
    {
        return valuessql;
    }

    public void setValuessql(String valuessql)
    {
        this.valuessql = valuessql;
    }

    public String getExist()
    {
        return exist;
    }

    public void setExist(String exist)
    {
        this.exist = exist;
    }

    public String getMandatory()
    {
        return mandatory;
    }

    public void setMandatory(String mandatory)
    {
        this.mandatory = mandatory;
    }

    public String getSequence()
    {
        return sequence;
    }

    public void setSequence(String sequence)
    {
        this.sequence = sequence;
    }

    public String getDatecomplete()
    {
        return datecomplete;
    }

    public void setDatecomplete(String datecomplete)
    {
        this.datecomplete = datecomplete;
    }

    public String getRemarks()
    {
        return remarks;
    }

    public void setRemarks(String remarks)
    {
        this.remarks = remarks;
    }
}
