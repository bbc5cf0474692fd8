/*
 * Holds one club member as read from the backend and kept in the local table: identity and phone
 * as strings, three counts as ints.
 */
package main.vamsystem.in.vamsystem.Modal;

import com.google.gson.annotations.Expose;

/**
 * A club member from "tempdata" with the entry counts kept in the local temp table.
 */
public class Clubdata {

    @Expose
    private String empid;
    @Expose
    private String name;
    @Expose
    private String phone;
    /**
     * The counts are primitives, so a count missing from the JSON reads as 0 rather than null, and
     * they cannot hold an absent value.
     */
    @Expose
    private int totalcount;
    @Expose
    private int dependentcount;
    @Expose
    private int entrycount;

    public String getEmpid() {
        return empid;
    }

    public void setEmpid(String empid) {
        this.empid = empid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getTotalcount() {
        return totalcount;
    }

    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }

    public int getDependentcount() {
        return dependentcount;
    }

    public void setDependentcount(int dependentcount) {
        this.dependentcount = dependentcount;
    }

    public int getEntrycount() {
        return entrycount;
    }

    public void setEntrycount(int entrycount) {
        this.entrycount = entrycount;
    }
}
