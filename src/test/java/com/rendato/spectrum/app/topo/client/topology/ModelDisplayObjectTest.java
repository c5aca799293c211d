package com.rendato.spectrum.app.topo.client.topology;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rendato.spectrum.app.topo.common.topology.TopologyModel;

import java.awt.Rectangle;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * A model's display object on a topology view, for a model with no type or class attributes, so
 * no icon config applies and the object keeps its default 100 by 100 box.
 */
class ModelDisplayObjectTest {

    /** A model at (200, 200) inheriting the view's zoom, with no attributes. */
    private static final TopologyModel MODEL = (TopologyModel) Proxy.newProxyInstance(
            TopologyModel.class.getClassLoader(), new Class<?>[] { TopologyModel.class },
            (proxy, method, args) -> {
                switch (method.getName()) {
                case "getPosX":
                case "getPosY":
                    return 200;
                case "getZoomScale":
                    return -1.0;
                case "getDiameter":
                    return -1;
                default:
                    return null;
                }
            });

    @Test
    void resizingAModelWithoutIconConfigKeepsItsDefaultBox() {
        TopologyDataModel data = (TopologyDataModel) Proxy.newProxyInstance(
                TopologyDataModel.class.getClassLoader(), new Class<?>[] { TopologyDataModel.class },
                (proxy, method, args) -> "getModel".equals(method.getName()) ? MODEL : null);
        ModelDisplayObject object = new ModelDisplayObject(data, 0, null, 1.0, null);
        object.setSelectedState(true);
        object.setResizeBounds(new Rectangle(140, 140, 160, 160));

        object.scaleToBounds();
        object.setResizeBounds(null);

        assertEquals(new Rectangle(150, 150, 100, 100), object.getBounds());
    }
}
