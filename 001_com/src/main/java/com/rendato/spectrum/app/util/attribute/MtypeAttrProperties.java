package com.rendato.spectrum.app.util.attribute;

/**
 * One attribute of a model type, as an entry of the model type's attribute list.
 */
public class MtypeAttrProperties implements MtypeAttr
{
    private static final long serialVersionUID = 1L;
}
