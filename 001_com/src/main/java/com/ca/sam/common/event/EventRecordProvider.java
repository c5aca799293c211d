package com.ca.sam.common.event;

public interface EventRecordProvider {

    /*
     * This interface needs to support toString()
     */
    public String toString();
}
