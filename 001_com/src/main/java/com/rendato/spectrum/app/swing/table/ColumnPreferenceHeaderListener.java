/*
 * Extends the inherited header sort handling so that a right click on the header of a table backed
 * by a ManagedTableModel opens a popup for column, sort and font preferences. It first works out
 * which of the three preferences are locked, either by a missing column privilege or by the
 * preference manager, and skips the popup when all three are locked. Once setVisible returns, a
 * changed font is applied to the table and stored through the inherited preference manager. The
 * save to user preferences is queued on the global thread pool.
 */
package com.rendato.spectrum.app.swing.table;

import com.rendato.spectrum.app.swing.config.FontPreference;
import com.rendato.spectrum.app.swing.table.config.SwingRowTemplateConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public class ColumnPreferenceHeaderListener extends SortPreferenceHeaderListener
{
	/**
	 * Stays null when the lookup fails; the column privilege is then not checked, and only
	 * preference locks decide.
	 */
	private UserSecurityManager userSec;

	public ColumnPreferenceHeaderListener(ApplicationContext context, JTable table)
	{
		super(context, table);

		try
		{
			userSec = (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager", "global", context);
		}
		catch (Exception e)
		{
			// no security manager available; column privileges are not checked
		}
	}

	public void mouseClicked(final MouseEvent e)
	{
		super.mouseClicked(e);

		if (SwingUtilities.isRightMouseButton(e))
		{
			JTable table = ((JTableHeader)e.getSource()).getTable();

			TableModel tm = table.getModel();

			if (tm instanceof ManagedTableModel)
			{
				AttributeColumnModel acm = (AttributeColumnModel) table.getColumnModel();

				final ManagedTableModel mtm = (ManagedTableModel)tm;

				final String subAppName = mtm.getTableConfig().getSubAppName();

				final String fontPrefName = mtm.getCurrentPreferenceName() + "-font";

				// Because && binds tighter than ||, columns are locked if a security manager
				// exists, the column model names both a privilege and a scope, and the user lacks
				// that privilege; or if the manager locks the "-columns" preference. For example,
				// no security manager with "-columns" locked still gives true.
				boolean columnsLocked = userSec != null && acm.getModifyColumnPrivName() != null && acm.getModifyColumnPrivScope() != null && !userSec.hasPrivilege(acm.getModifyColumnPrivScope(), acm.getModifyColumnPrivName()) || prefManager != null && prefManager.isLocked(subAppName, mtm.getCurrentPreferenceName() + "-columns");

				boolean fontLocked = prefManager != null && prefManager.isLocked(subAppName, fontPrefName);

				boolean sortLocked = prefManager != null && prefManager.isLocked(subAppName, mtm.getCurrentPreferenceName() + "-sort");

				// show the popup only if at least one preference can still be changed
				if (!columnsLocked || !fontLocked || !sortLocked)
				{

					// The default font falls back from the global row font to the row template
					// font, then to the look-and-feel "Table.font".
					Font defaultFont = acm.getGlobalRowFont(prefManager);

					SwingRowTemplateConfig rowTempConfig = acm.getRowConfig();

					if (defaultFont == null && rowTempConfig != null && rowTempConfig.getRowFont() != null)
					{
						defaultFont = rowTempConfig.getRowFont();
					}

					if (defaultFont == null)
					{
						defaultFont = UIManager.getFont("Table.font");
					}

					ColumnPreferencePopupMenu popup = new ColumnPreferencePopupMenu((Component) e.getSource(), acm, mtm, table.getFont(), defaultFont, columnsLocked, sortLocked, fontLocked);

					popup.setVisible(true);

					// A null font, or one equal to the table's current font, counts as no change,
					// and only the header is repainted.
					Font newFont = popup.getSelectedFont();

					if (newFont != null && !newFont.equals(table.getFont()))
					{
						table.setFont(newFont);
						// The row height follows the new font's line height, so the rows match the
						// chosen font size.
						table.setRowHeight(table.getFontMetrics(newFont).getHeight());

						((JTableHeader) e.getSource()).revalidate();
						((JTableHeader) e.getSource()).repaint();

						if (prefManager != null)
						{
							// a font equal to the default is stored as null
							FontPreference pref = new FontPreference(!newFont.equals(defaultFont) ? newFont : null);
							// The value is set in the manager first, so the queued task only
							// persists it, off the event thread.
							prefManager.setXmlValueObject(subAppName, fontPrefName, pref);

							ThreadPool.addToGlobalQueue(new ThreadTask()
							{
								public void performTask()
								{
									prefManager.saveUserPreferences(subAppName, fontPrefName);
								}

								public String getName()
								{
									return "ColumnPreferenceHeaderListener.mouseClicked";
								}
							});
						}
					}
					else
					{
						((JTableHeader) e.getSource()).repaint();
					}
				}
			}
		}
	}
}
