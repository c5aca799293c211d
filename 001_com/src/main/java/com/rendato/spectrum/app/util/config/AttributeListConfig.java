package com.rendato.spectrum.app.util.config;

import java.util.List;
import java.util.Set;

/**
 * Represents a list of attributes
 *
 */
public interface AttributeListConfig
{
    /**
     * The list form keeps order and any repeats. The set form suits membership checks.
     */
    public List<Integer> getAttributeList();
    public Set<Integer> getAttributeSet();
}
