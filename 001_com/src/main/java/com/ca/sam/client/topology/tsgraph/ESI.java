/*
 * Holds one edge's drawing style: line style, color and width, an arrow style code, and arrow
 * width and height, set once through the constructor.
 */
package com.ca.sam.client.topology.tsgraph;

import com.tomsawyer.graphicaldrawing.awt.TSEColor;

/**
 * Edge Style Information
 */
class ESI {
    int line_style;
    TSEColor line_color;
    int line_width;
    int arrow_style_draw;
    double arrow_width;
    double arrow_height;

    public ESI(int ls, TSEColor lc, int lw, int as, double aw, double ah) {
        line_style = ls;
        line_color = lc;
        line_width = lw;
        arrow_style_draw = as;
        arrow_width = aw;
        arrow_height = ah;
    }
}
