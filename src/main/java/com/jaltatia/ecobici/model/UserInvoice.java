/*
 * Plain holder for one invoice row, filled through its setters. status and type can only be
 * written here, and electric can only be read, so it keeps its default of false.
 */
package com.jaltatia.ecobici.model;

/**
 * One invoice of the user's invoice history. header is 1 when the row starts a new month.
 */
public class UserInvoice {

    /**
     * invoiceId and amount are boxed, so their getters return null until set. Their setters take
     * primitives, so once set they cannot be cleared back to null.
     */
    private Integer invoiceId;
    private Double amount;
    private String currencyId;
    private String date;
    private String status;
    private String type;
    /**
     * An int starting at 0, so a row is not a month start until setHeader(1) is called.
     */
    private int header;
    private boolean electric;

    public Integer getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(int invoiceId) {
        this.invoiceId = invoiceId;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getHeader() {
        return header;
    }

    public void setHeader(int header) {
        this.header = header;
    }

    public boolean isElectric() {
        return electric;
    }
}
