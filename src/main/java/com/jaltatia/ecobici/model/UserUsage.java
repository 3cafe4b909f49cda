/*
 * Plain holder for one ride row. It keeps the start and end station names and dates as strings set
 * through setters, plus the month-header marker and an electric flag that can only be read and so
 * stays false.
 */
package com.jaltatia.ecobici.model;

/**
 * One ride of the user's usage history. header is 1 when the row starts a new month.
 */
public class UserUsage {

    private String stationStart;
    private String stationEnd;
    /**
     * Dates are kept exactly as given; nothing here parses, checks or orders them.
     */
    private String dateStart;
    private String dateEnd;
    /**
     * Starts at 0, so a ride begins no month section until setHeader(1).
     */
    private int header;
    private boolean electric;

    public String getStationStart() {
        return stationStart;
    }

    public void setStationStart(String stationStart) {
        this.stationStart = stationStart;
    }

    public String getStationEnd() {
        return stationEnd;
    }

    public void setStationEnd(String stationEnd) {
        this.stationEnd = stationEnd;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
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
