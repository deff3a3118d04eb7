/*
 * Holds one complaint's values, set once through the constructor and read back through getters;
 * the class has no setters, so a Complaint keeps the values it was built with.
 */
package com.lorvivia.kamlainstruments_technician.model;

/**
 * One complaint as viewcomplaints.php lists it.
 */
public class Complaint {
    private int id;
    private String billNo;
    private String date;
    private String status;
    private String description;
    private String mobile;
    private String address;
    private String name;

    /**
     * Every argument is stored as given, with no null or format check; id is the only number,
     * while date and status stay as text, exactly as the caller passed them.
     */
    public Complaint(int id, String billNo, String date, String status, String description, String mobile, String address, String name) {
        this.id = id;
        this.billNo = billNo;
        this.date = date;
        this.status = status;
        this.description = description;
        this.mobile = mobile;
        this.address = address;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }
}
