package com.rendato.spectrum.app.alarm.client.group;

/**
 * Adds no behaviour. It gives this package its own type with the superclass's empty and copy
 * constructors.
 */
public class FieldSetList
    extends com.rendato.spectrum.app.util.xml.FieldSetList {
    /**
     * Creates an empty field set list.
     */
    public FieldSetList() {
        super();
    }

    /**
     * Create a new field set from the given one.
     * 
     * @param fsl The field set model master.
     */
    public FieldSetList(FieldSetList fsl) {
        super(fsl);
    }

    private static final long serialVersionUID = 1L;

}
