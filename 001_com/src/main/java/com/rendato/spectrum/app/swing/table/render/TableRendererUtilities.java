package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.swing.config.CellColorConfig;
import com.rendato.spectrum.app.swing.config.ImageConfig;
import com.rendato.spectrum.app.swing.config.SwingTemplateConfig;
import com.rendato.spectrum.app.swing.config.TextConfig;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.widget.ColorConfigurableField;
import com.rendato.spectrum.app.swing.widget.FieldComponent;
import com.rendato.spectrum.app.swing.widget.TemplateConfigurableField;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.util.log.ErrorLog;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JTable;

/**
 * Functions to help classes implementing TableCellRenderer.
 */
public class TableRendererUtilities {
/**
 * Null colors from the helpers leave the component's current color in place, so a cell keeps
 * whatever it had before.
 */
public static void renderColors(ColorConfigurableField component, RenderContext renderContext, JTable table, boolean isSelected) {
		
		CellColorConfig colorConfig = component.getColorConfig();
		
		Color bgColor = getCellBackgroundColor(table.getSelectionBackground(), table.getBackground(), colorConfig, renderContext, isSelected);
		if (bgColor != null) {
			component.setBackground(bgColor);
		}
		
		Color fgColor = getCellForegroundColor(table.getSelectionForeground(), table.getForeground(), colorConfig, renderContext, isSelected);
		if (fgColor != null) {
			component.setForeground(fgColor);
		}

	}

	/**
	 * Like the JTable variant, but uses a FieldComponent to get default colors.
	 */
	public static void renderColors(ColorConfigurableField component, RenderContext renderContext,
			FieldComponent fc, boolean isSelected) {
		
		CellColorConfig colorConfig = component.getColorConfig();
		
		Color bgColor = getCellBackgroundColor(fc.getSelectionBackground(), fc.getBackground(), colorConfig, renderContext, isSelected);
		if (bgColor != null) {
			component.setBackground(bgColor);
		}
		
		Color fgColor = getCellForegroundColor(fc.getSelectionForeground(), fc.getForeground(), colorConfig, renderContext, isSelected);
		if (fgColor != null) {
			component.setForeground(fgColor);
		}

	}
	
	
	/**
	 * Returns the background color for the cell.
	 * @param selectBG	the color to use when the cell is selected
	 * @param defaultBG	the default color for the cell
	 * @param colorConfig  the CellColorConfig for the cell (may be null)
	 * @param renderContext the RenderContext
	 * @param isSelected whether the cell is selected
	 * @return the background color
	 */
	private static Color getCellBackgroundColor(Color selectBG, Color defaultBG, 
			CellColorConfig colorConfig, RenderContext renderContext, boolean isSelected) {
		
		// Precedence is selection color, then the config color, then the default. A selected cell
		// whose selection color is null falls through to the config color.
		Color bgColor = null;

		if (isSelected) {
			bgColor = selectBG;
		}
		
		if (bgColor == null) {
	
			if (colorConfig != null) {
				bgColor = colorConfig.getBackgroundColor(renderContext);
			}
			if (bgColor == null) {
				bgColor = defaultBG;
			}
		}
		return bgColor;
	}
	
	
	
	/**
	 * Returns the foreground color for the cell.
	 * @param selectFG	the color to use when the cell is selected
	 * @param defaultFG	the default color for the cell
	 * @param colorConfig  the CellColorConfig for the cell (may be null)
	 * @param renderContext the RenderContext
	 * @param isSelected whether the cell is selected
	 * @return the foreground color
	 */
	private static Color getCellForegroundColor(Color selectFG, Color defaultFG, 
			CellColorConfig colorConfig, RenderContext renderContext, boolean isSelected) {

		Color fgColor = null;
		
		if (isSelected) {
			fgColor = selectFG;
		}
		
		if (fgColor == null) {
			if (colorConfig != null) {
				fgColor = colorConfig.getForegroundColor(renderContext);
			}
			if (fgColor == null) {
				fgColor = defaultFG;
			}
		}
		return fgColor;		
	}
	
	

public static void renderTextAndIcon(TemplateConfigurableField component,
		RenderContext renderContext, Object value) {
	// Same as the four-argument form, with the icon not inverted.
	renderTextAndIcon(component, renderContext, value, false);
}

public static void renderTextAndIcon(TemplateConfigurableField component, 
		RenderContext renderContext, Object value, boolean invert) {

	SwingTemplateConfig cellConfig = component.getFieldConfig();

	if (cellConfig != null) {
		ImageConfig ic = cellConfig.getImageConfig();
		if (ic != null) {
			String strValue = getRenderedParamConfig(cellConfig, ic, renderContext, value);
			
			// A null rendered string clears the icon rather than keeping the previous one.
			if (strValue != null) {
				ImageIcon icon = ImageMap.getImage(strValue);
				// Inverting draws a grayed, brightened copy of the mapped image. The image held by
				// ImageMap is not changed.
				if (invert && icon != null) {
					// TODO subclass GrayFilter?
					GrayFilter gf = new GrayFilter(true, 100);

					ImageProducer ip = new FilteredImageSource(icon.getImage().getSource(), gf);

					Image im = Toolkit.getDefaultToolkit().createImage(ip);
					
					icon = new ImageIcon(im);
				}
				component.setIcon(icon);
			} else {
				component.setIcon(null);
			}
		}

		// The text is never set to null. It is the rendered string if there is one, else
		// value.toString(), else "".
		TextConfig tc = cellConfig.getTextConfig();
		if (tc != null) {
			
			String strValue = getRenderedParamConfig(cellConfig, tc, renderContext, value);
			// If no TextRenderer has been provided, then
			// just use the stringValue
			if (strValue == null && value != null) {
				strValue = value.toString();
			}
			if (strValue == null) {
				strValue = "";
			}
			component.setText(strValue);
		}
	} else {
		// With no field config the icon is left untouched, and only the text is set.
		if (value != null) {
			component.setText(value.toString());
		} else {
			component.setText("");
		}
	}
}

/**
 * Returns null when the config has no renderer, when the renderer yields null, or when it throws
 * RenderException. That exception is logged and swallowed; other exceptions propagate.
 */
private static String getRenderedParamConfig(SwingTemplateConfig cellConfig, ParamConfig pc, 
		RenderContext renderContext, Object value) {
	String strValue = null;
	Renderer renderer = pc.getRenderer();
	if (renderer != null) {
		try {
			Object renderedValue = renderer.render(value, renderContext);
			if (renderedValue != null) {
				strValue = renderedValue.toString();
			}
		} catch (RenderException e) {
			ErrorLog.logException(TableRendererUtilities.class, "RENDER_PARAM_CONFIG_EX",
					new Object[]{cellConfig.getName(), pc.getClass().getName(), pc.getName()},
					e, true);
		}
	}
	return strValue;
}

}
