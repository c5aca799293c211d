/*
 * Builds a SwingGraph from the applet's parameters in a single pass of init and adds it to the
 * content pane once every setting is applied. The private helpers turn parameter text into arrays,
 * colors and numbers. Each helper returns null when its parameter is absent, blank or unparsable,
 * and prints any exception to standard error, so a setter receives null for anything not
 * configured. Series data comes from two comma-separated lists. Line constants come from numbered
 * parameter groups, read until a name or value is missing.
 */
package com.rendato.spectrum.app.client.applet.chart;

import com.rendato.spectrum.app.swing.chart.GraphDefs;
import com.rendato.spectrum.app.swing.chart.SwingGraph;

import java.awt.Color;
import java.util.StringTokenizer;

import javax.swing.JApplet;

/**
 * This class acts as an applet wrapper for the SwingGraph. It extends JApplet
 * and implmenents GraphDefs. It provides run-time configuration options for
 * most of the SwingGraph settings, and can be deployed as an applet on a
 * web-browser.
 * 
 */
public class AppletGraph extends JApplet implements GraphDefs {
    private static final long serialVersionUID = 1L;
    /**
     * Default size in pixels, replaced by the width and height parameters when present.
     */
    int appletWidth = 600;
    int appletHeight = 300;

    /**
     * Overridden method that is called when the applet is intialized.
     */
    @Override
    public void init() {
        // query for graph_type: 0 = line, 1 = stick.
        String graph_type_str = getParameter("graph_type");
        // Defaults to 0 (line). Matching ignores case, so "STICK" gives 1, while any other text
        // such as "bar" leaves 0.
        int graph_type = 0;

        if (graph_type_str != null) {
            if (graph_type_str.compareToIgnoreCase("line") == 0) {
                graph_type = 0;
            } else if (graph_type_str.compareToIgnoreCase("stick") == 0) {
                graph_type = 1;
            }
        }

        // Each label is null when its parameter is absent and is passed to SwingGraph as is.
        String graph_title = getParameter("graph_title");
        String x_axis_label = getParameter("x_axis_label");
        String y_axis_label = getParameter("y_axis_label");
        String x_axis_units_label = getParameter("x_axis_units_label");
        String y_axis_units_label = getParameter("y_axis_units_label");

        SwingGraph swing_graph = new SwingGraph(graph_type, graph_title,
                                                x_axis_label, x_axis_units_label,
                                                y_axis_label, y_axis_units_label);

        // check for height and width params
        String parameter_data = getParameter("width");
        // These parses have no catch, so a width or height that is not a decimal integer makes
        // Integer.valueOf throw out of init.
        if (parameter_data != null) {
            appletWidth = Integer.valueOf(parameter_data).intValue();
        }
        parameter_data = getParameter("height");
        if (parameter_data != null) {
            appletHeight = Integer.valueOf(parameter_data).intValue();
        }
        swing_graph.setPreferredSize(appletWidth, appletHeight);
        // check for values and series label
        Color series_color = getColorParameter ("series_color");

        // The series label may be null. Both value arrays are parsed before the series is checked.
        parameter_data = getParameter("series_label");
        Long[] X_values = getXSeriesParameter("x_values");
        Double[] Y_values = getYSeriesParameter("y_values");
        // The series is applied only when both lists parse, have the same count and are non-empty.
        // After a parse error a helper returns null, so the series is not applied.
        if ((X_values != null) && (Y_values != null) &&
            (X_values.length == Y_values.length)) {
            if (X_values.length > 0){
                swing_graph.setTimeBasedValues(X_values, Y_values, series_color, parameter_data);
            }
        }

        // check for line constants and colors
        try {
            String line_name_param = getParameter("line_name1");
            String line_value_param = getParameter("line_value1");
            String line_orient_param = getParameter("line_orientation1");
            Color line_color_param = getColorParameter ("line_color1");
            // Groups start at 1, and index names the next group to read. The scan stops at the
            // first gap, so if line_name3 is missing, line_name4 is never read.
            int index = 2;

            while ((line_name_param != null) && (line_value_param != null)) {
                // A missing orientation means Horizontal, and a missing or unparsable color means
                // black, since new Color(0) is RGB 0.
                if (line_orient_param == null) {
                    line_orient_param = "Horizontal";
                }
                if (line_color_param == null) {
                    line_color_param = new Color(0);
                }
                // Vertical lines take a Long value, matching the Long x series. Any other
                // orientation parses a Double. A parse failure jumps to the catch, which ends the
                // scan but keeps the lines already added.
                if (line_orient_param.equalsIgnoreCase("Vertical")) {
                    Long line_value = Long.valueOf(line_value_param);
                    swing_graph.addLineConstant(line_name_param, line_value, line_orient_param, line_color_param);
                } else {
                    Double line_value = Double.valueOf(line_value_param);
                    swing_graph.addLineConstant(line_name_param, line_value, line_orient_param, line_color_param);
                }
                line_name_param = getParameter("line_name" + index);
                line_value_param = getParameter("line_value" + index);
                line_orient_param = getParameter("line_orientation" + index);
                line_color_param = getColorParameter ("line_color" + index);

                index ++;
            }
        } catch (Exception e) {
            System.err.println(e);
        }

        // now check for other param values
        Integer axis_range_factor = getIntegerParameter("axis_range_factor");
        swing_graph.setAxisRangeFactor(axis_range_factor);

        Double max_y_axis_value = getDoubleParameter("y_axis_max");
        swing_graph.setMaxYAxisValue(max_y_axis_value);

        Double min_y_axis_value = getDoubleParameter("y_axis_min");
        swing_graph.setMinYAxisValue(min_y_axis_value);

        String whole_numbers = getParameter("y_axis_use_whole_numbers");
        boolean is_whole_num_y = false;
        // Only "true", in any case, enables whole numbers; "yes" or "1" leave it false.
        if ((whole_numbers != null) &&
            (whole_numbers.compareToIgnoreCase("true") == 0)) {
            is_whole_num_y = true;
        }
        swing_graph.setUseWholeNumY(is_whole_num_y);

        // check and set colors
        Color axis_color = getColorParameter ("axis_color");
        // Each color is null when its parameter is absent or fails to decode.
        swing_graph.setAxisColor(axis_color);
        Color tick_color = getColorParameter ("tick_color");
        swing_graph.setTickColor(tick_color);
        Color tick_label_color = getColorParameter ("tick_label_color");
        swing_graph.setTickLabelColor(tick_label_color);
        Color bkground_color = getColorParameter ("background_color");
        swing_graph.setBackgroundColor(bkground_color);
        Color dpoint_color = getColorParameter ("data_point_color");
        swing_graph.setDataPointColor(dpoint_color);
        Color label_color = getColorParameter ("label_color");
        swing_graph.setLabelColor(label_color);

        getContentPane().add(swing_graph);
    }

    /**
     * StringTokenizer skips empty fields, so "1,,2" gives two tokens, and countTokens sizes the
     * array to match. A blank field such as "1, ,2" trims to empty and becomes a null element. One
     * bad token makes the whole result null.
     */
    private Long[] getXSeriesParameter (String param_name) {
        Long[] X_values = null;
        try {
            String X_data = getParameter(param_name);
            if (X_data != null) {
                StringTokenizer st = new StringTokenizer(X_data, ",");
                X_values = new Long[st.countTokens()];
                int index = 0;
                while (st.hasMoreTokens()) {
                    String token = st.nextToken(",");
                    if (token != null) {
                        String X_element = token.trim();
                        if (X_element.length() == 0) {
                            X_values[index] = null;
                        } else {
                            // Decimal only: "0x10" throws, and the catch returns null.
                            X_values[index] = new Long(X_element);
                        }
                    }
                    index++;
                }
            }
        } catch (Exception e) {
            System.err.println(e);
            X_values = null;
        }
        return X_values;
    }

    /**
     * Works like the x parser, but each token goes through the Double constructor, which also
     * accepts forms such as "1e3". A single bad token nulls the whole array, so the series is not
     * applied.
     */
    private Double[] getYSeriesParameter (String param_name) {
        Double[] Y_values = null;
        try {
            String Y_data = getParameter(param_name);
            if (Y_data != null) {
                StringTokenizer st = new StringTokenizer(Y_data, ",");
                Y_values = new Double[st.countTokens()];
                int index = 0;
                while (st.hasMoreTokens()) {
                    String token = st.nextToken(",");
                    if (token != null) {
                        String Y_element = token.trim();
                        if (Y_element.length() == 0) {
                            Y_values[index] = null;
                        } else {
                            Y_values[index] = new Double(Y_element);
                        }
                    }
                    index++;
                }
            }
        } catch (Exception e) {
            System.err.println(e);
            Y_values = null;
        }
        return Y_values;
    }

    /**
     * Integer.decode accepts "#FF0000", "0xFF0000" or decimal text, and reads a leading zero as
     * octal, so "010" is 8. Color(int) keeps the low 24 bits as RGB with full alpha, so "#FF0000"
     * gives opaque red.
     */
    private Color getColorParameter(String param_name) {
        Color return_color = null;

        try {
            String parameter_data = getParameter(param_name);

            if (parameter_data != null) {
                String color = parameter_data.trim();
                if (color.length() > 0) {
                    Integer color_int = Integer.decode(color);
                    return_color = new Color(color_int.intValue());
                }
            }
        } catch (Exception e) {
            System.err.println(e);
        }

        return return_color;
    }

    /**
     * Trims the text before decoding, so " 5 " gives 5, while empty text returns null without an
     * exception.
     */
    private Integer getIntegerParameter(String param_name) {
        Integer return_int = null;

        try {
            String parameter_data = getParameter(param_name);
            if (parameter_data != null) {
                String int_str = parameter_data.trim();
                if (int_str.length() > 0) {
                    return_int = Integer.decode(int_str);
                }
            }
        } catch (Exception e) {
            System.err.println(e);
        }
        return return_int;
    }

    /**
     * Double.valueOf on the trimmed text, so "1e2" gives 100.0. Invalid text is printed and yields
     * null.
     */
    private Double getDoubleParameter(String param_name) {
        Double return_double = null;
        try {
            String parameter_data = getParameter(param_name);
            if (parameter_data != null) {
                String int_str = parameter_data.trim();
                if (int_str.length() > 0) {
                    return_double = Double.valueOf(int_str);
                }
            }
        } catch (Exception e) {
            System.err.println(e);
        }
        return return_double;
    }
}
