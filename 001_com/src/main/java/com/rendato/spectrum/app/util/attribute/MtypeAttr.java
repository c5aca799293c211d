package com.rendato.spectrum.app.util.attribute;

import java.io.Serializable;

/**
 * An entry of a model type's attribute list as the server sends it: either one attribute
 * (MtypeAttrProperties) or a group of them (AttrGroupProperties).
 */
public interface MtypeAttr extends Serializable
{
}
