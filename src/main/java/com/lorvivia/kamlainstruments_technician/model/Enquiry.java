/*
 * Holds one enquiry's values, set once through the constructor and read back through getters; the
 * class has no setters, so an Enquiry keeps the values it was built with.
 */
package com.lorvivia.kamlainstruments_technician.model;

/**
 * One enquiry as viewenquries.php lists it.
 */
public class Enquiry {
    private int enquiryId;
    private String serialNumber;
    private String product;
    private String date;
    private String dealerStatus;
    private String adminStatus;
    private String mobile;
    private String address;
    private String name;

    /**
     * Arguments are stored as given, with no checks, and their order matters: dealerStatus comes
     * before adminStatus, and both are plain strings, so swapping them at the call site would go
     * unnoticed.
     */
    public Enquiry(int enquiryId, String serialNumber, String product, String date, String dealerStatus, String adminStatus, String mobile, String address, String name) {
        this.enquiryId = enquiryId;
        this.serialNumber = serialNumber;
        this.product = product;
        this.date = date;
        this.dealerStatus = dealerStatus;
        this.adminStatus = adminStatus;
        this.mobile = mobile;
        this.address = address;
        this.name = name;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getProduct() {
        return product;
    }

    public String getDealerStatus() {
        return dealerStatus;
    }

    public String getAdminStatus() {
        return adminStatus;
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
