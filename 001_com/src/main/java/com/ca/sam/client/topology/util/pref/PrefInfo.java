/*
 * A plain holder that groups a TopoPref.Item with a boolean flag, a class reference and an array
 * of action strings, all set by the constructor.
 */
package com.ca.sam.client.topology.util.pref;

class PrefInfo {
    TopoPref.Item item;
    boolean lastType;
    Class<?> enumClass;
    String[] actionArray;

    public PrefInfo(TopoPref.Item item, boolean lastType, Class<?> enumClass, String[] actionArray) {
        this.item = item;
        this.lastType = lastType;
        this.enumClass = enumClass;
        this.actionArray = actionArray;
    }
}
