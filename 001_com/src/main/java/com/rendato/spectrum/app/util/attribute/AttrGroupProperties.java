package com.rendato.spectrum.app.util.attribute;

/**
 * A group in a model type's attribute list; its entries are attributes or further groups.
 */
public class AttrGroupProperties implements MtypeAttr
{
    private static final long serialVersionUID = 1L;

    public MtypeAttr[] childAttrs;
}
