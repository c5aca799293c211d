package com.rendato.spectrum.app.util.table.render;

import com.rendato.spectrum.app.util.render.Renderer;

/**
 * A named table column whose values a renderer computes.
 */
public class ComputedColumn {
    private Renderer renderer;

    private String name;

    public ComputedColumn(Renderer newRenderer, String newName) {
        renderer = newRenderer;
        name = newName;
    }

    /**
     * @return the renderer, or null for a column without content
     */
    public Renderer getRenderer() {
        return renderer;
    }

    public String getName() {
        return name;
    }
}
