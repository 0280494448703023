/*
 * Holds one row of the year list: an id, a display name and a status string, where
 * Adapter_Year_Standard_Left draws a row as selected when its status is "1".
 */
package com.belrelia.chinmayavidhyalaya.array_package;

import java.io.Serializable;

public class Year_Array implements Serializable {
    private String id, name, status;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Status is the only field that can change after construction.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public Year_Array(String id, String name, String status) {
        this.id = id;
        this.name = name;
        this.status = status;
    }
}
