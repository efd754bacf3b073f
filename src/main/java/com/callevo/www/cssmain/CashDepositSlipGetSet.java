/*
 * Holds one cash deposit slip row as five strings: department, document number, amount, date added
 * and item id. CashDepositSlip builds these from query results, and CashDepositSlipRecyclerListing
 * displays them and passes them on when a row is opened. It is Serializable, so it can be stored
 * or sent as a whole.
 */
package com.callevo.www.cssmain;

import java.io.Serializable;

public class CashDepositSlipGetSet implements Serializable {
    private String deptcode;
    private String docno;
    private String amount;
    private String dateadd;
    private String itemid;

    /**
     * Leaves every field null until the setters are called.
     */
    public CashDepositSlipGetSet() {
    }

    /**
     * Callers must pass the values in this order. Date and amount are kept exactly as given,
     * already formatted as text.
     */
    public CashDepositSlipGetSet(String deptcode, String docno, String amount, String dateadd, String itemid) {
        this.deptcode = deptcode;
        this.docno = docno;
        this.amount = amount;
        this.dateadd = dateadd;
        this.itemid = itemid;
    }

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public String getDeptcode() {
        return deptcode;
    }

    public void setDeptcode(String deptcode) {
        this.deptcode = deptcode;
    }

    public String getDocno() {
        return docno;
    }

    public void setDocno(String docno) {
        this.docno = docno;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDateadd() {
        return dateadd;
    }

    public void setDateadd(String dateadd) {
        this.dateadd = dateadd;
    }
}
