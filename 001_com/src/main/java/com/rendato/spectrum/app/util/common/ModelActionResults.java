package com.rendato.spectrum.app.util.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class contains the results of a ModelActionRequest query.
 * 
 */
public class ModelActionResults<E> extends ArrayList<E>implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Returns a new intsance of ModelActionResults.
     */
    public static ModelActionResults<?> makeGenericMAR()
    {
        // Typed to Object so any element can be stored. The wildcard return type stops callers
        // adding elements without a cast.
        return new ModelActionResults<Object>();
    }

    /** This member contains the error message if any. */
    public String errorMsg;

    /** This member contains the return/status code if any. */
    public Object  statusCode;

    /** The model handle for these results, if any */
    private CsModelHandle mh = null;

    public CsModelHandle getMH() { return mh; }
    public void          setMH(CsModelHandle mh) { this.mh = mh; }

    /**
     * This method gets a string representation of this ModelActionResults.
     * 
     * @return String that represents this ModelActionResults.
     */
    public String toString() {
        // statusCode is not included, and mh only appears when set.
        return
                "ModelActionResults: errorMsg: " + errorMsg +
                (mh != null ? ", mh = " + mh.toString() : "") +
                ", values: " + super.toString();
    }
}
