/*
 * Shows a configured group of fields as side-by-side columns of label and value rows, and lets the
 * user edit a value in place. setFieldGroupConfig turns the group configuration into per-column
 * lists of ComputedField and then calls createPanel, which builds nested GridBagLayout panels.
 * update re-renders each field through its cell renderer against the panel's single
 * FieldPanelRenderContext, which wraps a cloned source context. Editing starts from a mouse press
 * or F2, puts the editor component into the field's grid cell, and ends through the
 * CellEditorListener callbacks, which write the value back and restore the rendered component.
 * Many methods point the shared render context at one field before calling a renderer or editor
 * and reset it afterwards. clear empties the panel for reuse, while dispose releases its
 * registrations for good.
 */
package com.rendato.spectrum.app.swing.panel;

import com.rendato.spectrum.app.swing.config.FontPreference;
import com.rendato.spectrum.app.swing.config.SwingTemplateConfig;
import com.rendato.spectrum.app.swing.table.render.AttributeTableCellRenderer;
import com.rendato.spectrum.app.swing.table.render.AttributeTableEditCellRenderer;
import com.rendato.spectrum.app.swing.table.render.CellEditPanel;
import com.rendato.spectrum.app.swing.table.render.TextAreaCellEditor;
import com.rendato.spectrum.app.swing.table.render.TextAreaCellRenderer;
import com.rendato.spectrum.app.swing.tooltip.JMaxWidthToolTip;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.DefaultFieldCellEditor;
import com.rendato.spectrum.app.swing.widget.FieldCellEditRenderer;
import com.rendato.spectrum.app.swing.widget.FieldCellEditor;
import com.rendato.spectrum.app.swing.widget.FieldCellRenderer;
import com.rendato.spectrum.app.swing.widget.FieldComponent;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.widget.JHTMLPane;
import com.rendato.spectrum.app.swing.widget.SelectableJLabel;
import com.rendato.spectrum.app.swing.widget.TemplateConfigurableField;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.config.FieldConfig;
import com.rendato.spectrum.app.util.config.FieldGroupConfig;
import com.rendato.spectrum.app.util.config.FieldPrivilegeListener;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceEvent;
import com.rendato.spectrum.app.util.preferences.PreferenceListener;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.render.AbstractRenderContext;
import com.rendato.spectrum.app.util.render.ModelRenderContext;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.util.resource.ResourceManager;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.ActionMapUIResource;
import javax.swing.plaf.InputMapUIResource;
import javax.swing.table.TableCellEditor;

/**
 * Listens in several roles: as CellEditorListener on the active field editor (added in
 * startEditing), as PreferenceListener for the field font, and as FieldPrivilegeListener on every
 * ColumnConfig of the group.
 */
public class JFieldPanel extends JPanel implements CellEditorListener, Disposable,
      FieldComponent, PreferenceListener, FieldPrivilegeListener {
   private static final long serialVersionUID = 1L;

   /**
    * Preference name, looked up under the "common" application, that holds the field font; the
    * constructor's registration and valueChanged both match on it.
    */
   private static final String GLOBAL_FIELD_FONT_PREF = "field-font";

   /**
    * Action map key for the edit action, which the constructor binds to F2.
    */
   static final String START_EDITING = "startEditing";
   static final String STOP_EDITING = "stopEditing";

   /**
    * Per-field state built from one ColumnConfig: the renderer and editor pair, the component
    * currently shown for the field, and the column panel holding it. update and the editing
    * methods use the last two to swap components inside the same grid cell.
    */
   private static class ComputedField {
      private FieldCellRenderer cellRenderer = null;
      private FieldCellEditor cellEditor = null;
      private Renderer contentRenderer = null;
      private String labelName = null;
      private JLabel label;
      private List<Integer> attrIDList;
      private Component renderedComponent;
      private Container parentContainer;
      private boolean isEditable = false;
      private ColumnConfig columnConfig = null;
      /**
       * UNDEFINED_COLUMN_WIDTH means no fixed width; any other value makes createPanel fill the
       * cell vertically only and makes updateField force this width onto each newly rendered
       * component.
       */
      private int preferredWidth = ColumnConfig.UNDEFINED_COLUMN_WIDTH;
      private String tooltip;

      public ComputedField(ColumnConfig columnConfig, FieldCellRenderer cellRenderer,
            Renderer contentRenderer, FieldCellEditor cellEditor) {
         this.cellRenderer = cellRenderer;
         this.columnConfig = columnConfig;
         this.contentRenderer = contentRenderer;
         this.cellEditor = cellEditor;
         isEditable = columnConfig.isEditable();
         labelName = columnConfig.getName();

         // IDs that update(int, Object) matches to decide which fields depend on a changed
         // attribute.
         List<Integer> tmpList = columnConfig.getAttributeList();
         attrIDList = tmpList;
         preferredWidth = columnConfig.getDefaultColumnWidth();
         tooltip = columnConfig.getToolTip();
      }

      public int getPreferredWidth() {
         return preferredWidth;
      }

      /**
       * Called by dispose after listeners have been taken off the rendered component; the cleared
       * getters return null afterwards.
       */
      public void clear() {
         cellRenderer = null;
         contentRenderer = null;
         labelName = null;
         attrIDList = null;
         renderedComponent = null;
         parentContainer = null;
         columnConfig = null;
      }

      public boolean isEditable() {
         return isEditable;
      }

      public String getLabelName() {
         return labelName;
      }

      public JLabel getLabel() {
         return label;
      }

      public void setLabel(JLabel label) {
         this.label = label;
      }

      public List<Integer> getAttributeList() {
         return attrIDList;
      }

      public ColumnConfig getColumnConfig() {
         return columnConfig;
      }

      public Container getParentContainer() {
         return parentContainer;
      }

      public void setParentContainer(Container parentContainer) {
         this.parentContainer = parentContainer;
      }

      public Component getRenderedComponent() {
         return renderedComponent;
      }

      public void setRenderedComponent(Component renderedComponent) {
         this.renderedComponent = renderedComponent;
      }

      public FieldCellRenderer getCellRenderer() {
         return cellRenderer;
      }

      public Renderer getContentRenderer() {
         return contentRenderer;
      }

      public FieldCellEditor getCellEditor() {
         return cellEditor;
      }

      public String getToolTip() {
         return tooltip;
      }

      /**
       * Resolves the raw label key through ResourceManager without a locale, unlike
       * createFieldLabel, which passes the panel locale.
       */
      @Override
      public String toString() {
         return ResourceManager.getString(labelName);
      }
   }

   /**
    * Context handed to renderers and editors. It forwards attribute reads and writes to the source
    * context set by update, and it carries the field currently being rendered so the
    * FieldComponent callbacks such as isCellEditable know which field is meant.
    */
   private static class FieldPanelRenderContext extends AbstractRenderContext {
      private ComputedField field;

      FieldPanelRenderContext(ApplicationContext appContext) {
         super(appContext);
      }

      @Override
      protected RendererEvaluationContext createDefaultEvaluationContext() {
         return new RendererEvaluationContext();
      }

      @Override
      public Object getAttrValue(int attrID) {
         // Falls back to an application context object in "request" scope, keyed by "0x" plus the
         // lowercase hex of the ID, when there is no source or the source returns null; for
         // example, ID 255 is looked up as "0xff".
         Object returnObject = sourceRenderContext != null ? sourceRenderContext.getAttrValue(attrID) : null;

         if (returnObject == null) {
            returnObject = applicationContext.getObject("0x" + Integer.toHexString(attrID), "request");
         }

         return returnObject;
      }

      /**
       * Without a source context the write is silently dropped.
       */
      @Override
      public void setAttrValue(Object value, int attrID) {
         if (sourceRenderContext != null) {
            sourceRenderContext.setAttrValue(value, attrID);
         }
      }

      /**
       * False whenever no source is set, so getValue skips rendering and isValidContext refuses
       * editing until update has supplied a source.
       */
      @Override
      public boolean isValid() {
         return sourceRenderContext != null && sourceRenderContext.isValid();
      }

      @Override
      public void setSourceRenderContext(RenderContext newSourceRenderContext) {
         super.setSourceRenderContext(newSourceRenderContext);
         // Borrows the source's evaluation context so renderers evaluate against the same data;
         // removing the source clears it to null.
         evaluationContext = newSourceRenderContext != null ? newSourceRenderContext.getEvaluationContext() : null;
      }

      void setComputedField(ComputedField field) {
         this.field = field;
      }

      ComputedField getComputedField() {
         return field;
      }
   }

   /**
    * Bound to F2. If an edit is in progress, F2 commits it through stopCellEditing; otherwise it
    * tries to start editing the field whose start-edit component owns the keyboard focus.
    */
   private static class StartEditingAction extends AbstractAction {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) {
         // The cast holds because the action is installed only in this panel's UI action map, so
         // the panel is the event source.
         JFieldPanel panel = (JFieldPanel) e.getSource();

         FieldCellEditor cellEditor = panel.getCellEditor();

         if (cellEditor != null) {
            cellEditor.stopCellEditing();
         } else {
            KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            panel.editCellWithFocus(fm.getFocusOwner());
         }
      }
   }

   // field that are not rendered yet cannot be edited either, so we don't need
   // to worry about that
   private class MouseInputHandler extends MouseAdapter implements MouseMotionListener {
      /**
       * Deepest editor component at (1,1), set when a press opens an editor. Drag and release
       * events are reposted to it until the release clears it.
       */
      private Component dispatchComponent;
      /**
       * Records whether the press was unconsumed; when it was consumed, the release tries to start
       * editing instead.
       */
      private boolean selectedOnPress;

      private boolean shouldIgnore(MouseEvent e) {
         // Only unconsumed left-button events take part in editing.
         return (e.isConsumed() || !SwingUtilities.isLeftMouseButton(e));
      }

      /**
       * Rebuilds the event with dispatchComponent as its source and p as its location, so the
       * editor receives the gesture that opened it. Returns false when no editor is active.
       */
      private boolean repostEvent(MouseEvent e, Point p) {
         FieldCellEditor cellEditor = getCellEditor();

         if (dispatchComponent != null && cellEditor != null) {
            MouseEvent e2 = new MouseEvent(dispatchComponent, e.getID(), e.getWhen(), e.getModifiers(), p.x, p.y,
                  e.getClickCount(), e.isPopupTrigger());

            dispatchComponent.dispatchEvent(e2);

            return true;

         }

         return false;
      }

      /**
       * editCellAt must have swapped the editor in before dispatchComponent can be taken from
       * editorComponent; the press is then forwarded at the editor's origin, and the editor gets
       * focus.
       */
      private void startEditing(MouseEvent e) {
         if (!shouldIgnore(e) && editCellAt(e)) {
            dispatchComponent = SwingUtilities.getDeepestComponentAt(editorComponent, 1, 1);

            repostEvent(e, new Point(0, 0));
            dispatchComponent.requestFocus();
         }
      }

      /**
       * A press that another listener already consumed does not start editing here; mouseReleased
       * gets a second chance.
       */
      @Override
      public void mousePressed(MouseEvent e) {
         if (e.isConsumed()) {
            selectedOnPress = false;
         } else {
            selectedOnPress = true;
            startEditing(e);
         }
      }

      /**
       * When the press opened the editor, the release is forwarded and forwarding ends; otherwise
       * the release itself may start editing.
       */
      @Override
      public void mouseReleased(MouseEvent e) {
         if (selectedOnPress) {
            if (!shouldIgnore(e)) {
               repostEvent(e, e.getPoint());
               dispatchComponent = null;
            }
         } else {
            startEditing(e);
         }
      }

      /**
       * Drags are forwarded so a selection started in the new editor continues while the button is
       * held.
       */
      @Override
      public void mouseDragged(MouseEvent e) {
         if (!shouldIgnore(e)) {
            repostEvent(e, e.getPoint());
         }
      }

      /**
       * Required by MouseMotionListener; the handler is also registered for motion so that drags
       * reach mouseDragged.
       */
      @Override
      public void mouseMoved(MouseEvent e) {
      }
   }

   /**
    * Bold form of the panel font, derived on the first label and reused for all later ones.
    */
   private Font boldFont = null;
   /**
    * Outer list is the visual columns from left to right; each inner list holds that column's
    * fields from top to bottom. Columns left with no fields are dropped, so an index here can
    * differ from the configuration's column index.
    */
   private ArrayList<List<ComputedField>> columnList;
   private Locale locale;
   private ApplicationContext context;
   /**
    * Taken from the group config, but createPanel overwrites it row by row in chart style.
    */
   private boolean showLabels;
   private FieldPanelRenderContext renderContext;
   /**
    * Created on first use and shared by every HTML component in the panel.
    */
   private FieldHyperlinkListener hyperlinkListener;

   /**
    * Scratch objects for hit testing, reused to avoid allocation; getCellRectAtPoint hands out
    * reusableRect itself, so its contents change on the next lookup.
    */
   private Rectangle reusableRect = new Rectangle(0, 0, 0, 0);
   private Point reusablePoint = new Point(0, 0);
   /**
    * One instance attached to every editable rendered component and its descendants;
    * addEditMouseListener compares against this identity to avoid adding it twice.
    */
   private MouseInputHandler mouseListener = new MouseInputHandler();

   /**
    * The editor component shown while an edit is active, and null otherwise.
    */
   private JComponent editorComponent;
   /**
    * The field being edited; getCellEditor derives the active editor from it, so null here means
    * no edit is in progress.
    */
   private ComputedField editingField;
   private FocusListener editFocusListener;
   private AWTEventListener awtEventListener;
   private Component focusedEditComponent; // deepest editor component, watched for focus loss

   /**
    * Stays null when the preference lookup fails; dispose checks for that before unregistering.
    */
   private PreferenceManager prefManager;
   /**
    * Optional prefix that isValidContext uses to find a view-specific error message.
    */
   private String viewName;
   private boolean chartStyle = false;

   /**
    * Both are kept so privilegeChanged can rebuild the panel from the same inputs.
    */
   private FieldGroupConfig fieldGroupConfig = null;
   private ModelRenderContext modelRenderContext = null;

   /**
    * Without a config, setFieldGroupConfig must be called before update, clear or any hit test,
    * because columnList stays null until then.
    */
   public JFieldPanel(ApplicationContext context, Locale locale) {
      this(context, null, locale);
   }

   public JFieldPanel(ApplicationContext context, FieldGroupConfig fieldGroupConfig, Locale locale) {
      renderContext = new FieldPanelRenderContext(context);

      try {
         prefManager = (PreferenceManager) ContextFactory.getContextObject("com.rendato.PreferenceManager", "global",
               context);
         // The font is applied before the listener is registered, so the panel starts with the
         // stored preference even if it never changes.
         setFont(prefManager);

         prefManager.addPreferenceListener("common", GLOBAL_FIELD_FONT_PREF, this);
      } catch (Exception e1) {
         // the font preference is optional; the panel works without it
      }

      this.locale = locale;
      this.context = context;

      // Applied after locale and context are stored, because building the fields passes context to
      // template fields and createPanel resolves labels with the locale.
      if (fieldGroupConfig != null) {
         setFieldGroupConfig(fieldGroupConfig);
      }

      // Reuses the existing UI action map or creates a UIResource one; replaceUIActionMap installs
      // it as the UI-level map beneath the component's own map.
      ActionMap actionMap = SwingUtilities.getUIActionMap(this);

      if (actionMap == null) {
         actionMap = new ActionMapUIResource();
      }

      actionMap.put(START_EDITING, new StartEditingAction());
      SwingUtilities.replaceUIActionMap(this, actionMap);

      InputMap inputMap = SwingUtilities.getUIInputMap(this, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

      if (inputMap == null) {
         inputMap = new InputMapUIResource();
      }

      // Bound in the ancestor-of-focused-component map so F2 works while a child field, not the
      // panel, has focus; the 1 passed below is the value of WHEN_ANCESTOR_OF_FOCUSED_COMPONENT.
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), START_EDITING);
      SwingUtilities.replaceUIInputMap(this, 1, inputMap);

      // Registration makes Swing call getToolTipText(MouseEvent), which returns the tooltip of the
      // field under the mouse.
      ToolTipManager.sharedInstance().registerComponent(this);

      // Global key listener, added in startEditing and removed in removeEditor. A pressed Escape
      // key anywhere inside this panel cancels the active edit; if no edit is active, the listener
      // unregisters itself.
      awtEventListener = new AWTEventListener() {
         @Override
         public void eventDispatched(AWTEvent e) {
            if (e instanceof KeyEvent) {
               Component c = (Component) e.getSource();
               KeyEvent ke = (KeyEvent) e;

               if (ke.getID() == KeyEvent.KEY_PRESSED && ke.getKeyCode() == KeyEvent.VK_ESCAPE
                     && SwingUtilities.isDescendingFrom(c, JFieldPanel.this)) {
                  FieldCellEditor cellEditor = getCellEditor();

                  if (cellEditor != null) {
                     cellEditor.cancelCellEditing();
                  } else {
                     Toolkit.getDefaultToolkit().removeAWTEventListener(this);
                  }
               }
            }
         }
      };
   }

   /**
    * Uses the font stored in the preference, falling back to the look-and-feel label font when the
    * preference or its font is missing.
    */
   private void setFont(PreferenceManager prefManager) {
      FontPreference pref = (FontPreference) prefManager.getXmlValueObject("common", GLOBAL_FIELD_FONT_PREF, null);
      Font font = null;

      if (pref != null) {
         font = pref.getFont();
      }

      if (font != null) {
         setFont(font);
      } else {
         setFont(UIManager.getFont("Label.font"));
      }
   }

   public void setViewName(String viewName) {
      this.viewName = viewName;
   }

   /**
    * Builds the component tree. The outer grid has one row (panely stays 0) holding, from left to
    * right, each column panel, a vertical separator before every column after the first outside
    * chart style, and a trailing spacer. Inside a column panel each field takes one grid row. A
    * single GridBagConstraints object is reused throughout, so each step resets every value it
    * relies on.
    */
   private void createPanel() {
      GridBagLayout panelLayout = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();

      gbc.insets = new Insets(3, 3, 3, 3);
      gbc.gridwidth = 1;

      setLayout(panelLayout);

      // Stays false only until the first column has been seen, so no separator appears before it.
      boolean addSeparator = false;
      int panelx = 0;
      int panely = 0;
      // True only for the first column. In chart style that column labels every row, while later
      // columns label only their top row; with three columns of four fields, column 0 gets four
      // labels and columns 1 and 2 get one each.
      boolean rowNameColumn = true;

      for (Iterator<List<ComputedField>> columnIter = columnList.iterator(); columnIter.hasNext();) {
         GridBagLayout fieldLayout = new GridBagLayout();
         JPanel columnPanel = new JPanel(fieldLayout);
         int xGrid = 0;
         int yGrid = 0;

         List<ComputedField> fieldList = columnIter.next();
         Iterator<ComputedField> fieldIter = fieldList.iterator();

         // The separator is skipped for an empty column and in chart style.
         if (addSeparator && fieldIter.hasNext() && !chartStyle) {
            JStyledSeparator sep = new JStyledSeparator(SwingConstants.VERTICAL);

            gbc.gridx = panelx;
            gbc.gridy = panely;
            gbc.weightx = 0;
            gbc.weighty = 0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            panelLayout.setConstraints(sep, gbc);

            add(sep);

            panelx++;
         } else {
            addSeparator = true;
         }

         boolean firstRowOfColumn = true;

         while (fieldIter.hasNext()) {
            // Fill in the next row in the column
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.gridx = xGrid;
            gbc.gridy = yGrid;
            gbc.weighty = 0;

            // Chart style overrides the configured showLabels row by row, so the configured value
            // has no effect there.
            if (chartStyle) {
               showLabels = false;

               if (rowNameColumn || firstRowOfColumn) {
                  showLabels = true;
               }
            }

            firstRowOfColumn = false;

            ComputedField fieldConfig = fieldIter.next();

            if (showLabels) {
               JLabel label = createFieldLabel(fieldConfig);

               fieldConfig.setLabel(label);
               gbc.weightx = 0;
               fieldLayout.setConstraints(label, gbc);
               columnPanel.add(label);

               // Outside chart style the value goes in the next grid column, to the right of the
               // label; in chart style gridx is not advanced for the value.
               if (!chartStyle) {
                  gbc.gridx = xGrid + 1;
               }
            }

            Component output = null;
            FieldCellRenderer cellRenderer = fieldConfig.getCellRenderer();

            // The first render uses a null value, before any source context exists; update later
            // replaces this output through updateField.
            if (cellRenderer != null) {
               renderContext.setComputedField(fieldConfig);
               output = cellRenderer
                     .getFieldCellRendererComponent
                           (this,
                                 renderContext,
                                 null, false, false);

               if (output != null) {
                  // listen for URL events from HTML liberally - as soon as we discover this is HTML
                  addHyperlinkListener(output);

                  // The edit mouse listener goes only on components of edit-capable renderers, so
                  // clicks elsewhere never try to start editing.
                  if (cellRenderer instanceof FieldCellEditRenderer) {
                     addEditMouseListener(output);
                  }
               }
            }

            // An empty placeholder keeps the grid cell and gives hit testing and updateField a
            // component to work with when the renderer returns nothing.
            if (output == null) {
               output = new JPanel();
            }

            // A column with a set width only fills vertically
            if (fieldConfig.getPreferredWidth() != ColumnConfig.UNDEFINED_COLUMN_WIDTH) {
               gbc.fill = GridBagConstraints.VERTICAL;
            }

            // Recorded so updateField, startEditing and removeEditor can find the column's layout
            // and copy this cell's constraints.
            fieldConfig.setParentContainer(columnPanel);
            fieldConfig.setRenderedComponent(output);

            // The value field gets the extra width, aligned to the left
            gbc.weightx = 0.5;
            gbc.anchor = GridBagConstraints.WEST;
            fieldLayout.setConstraints(output, gbc);
            columnPanel.add(output);
            yGrid++;
         }

         // Filler below the last row so the fields stay at the top of the column
         JPanel columnSpace = new JPanel();

         // The filler row below the last field takes the column's extra height (weighty 0.5), so
         // the fields stay packed at the top.
         gbc.gridx = xGrid;
         gbc.gridy = yGrid;
         // Spans the label and value grid columns; gridwidth is reset to 1 below before the next
         // component is placed.
         gbc.gridwidth = 2;
         gbc.weightx = 0;
         gbc.weighty = 0.5;
         fieldLayout.setConstraints(columnSpace, gbc);
         columnPanel.add(columnSpace);

         // Each column panel gets weightx 1, so columns share the extra width equally, and it
         // fills its outer cell in both directions.
         gbc.gridx = panelx;
         gbc.gridy = panely;
         gbc.weightx = 1;
         gbc.weighty = 0;
         gbc.gridwidth = 1;
         gbc.fill = GridBagConstraints.BOTH;
         gbc.anchor = GridBagConstraints.NORTHWEST;
         panelLayout.setConstraints(columnPanel, gbc);
         add(columnPanel);

         panelx++;
         rowNameColumn = false;
      }

      // Put a little space between the end of the last column and the right
      // edge of the panel - just to make it a bit prettier
      JPanel spacer = new JPanel();

      // The spacer still uses the column's fill and anchor values from the reused constraints,
      // with half weight in both directions.
      gbc.gridx = panelx;
      gbc.gridy = panely;
      gbc.weightx = 0.5;
      gbc.weighty = 0.5;
      panelLayout.setConstraints(spacer, gbc);
      add(spacer);
   }

   /**
    * Resolves the display name and tooltip of a field's label. Getting back the very same String
    * instance that was passed to ResourceManager is treated as "no entry found". Example: tag
    * "price" with no entry keeps the name "price", tries "price_tooltip", and falls back to the
    * description of the single attribute the content renderer references.
    */
   private JLabel createFieldLabel(ComputedField fieldConfig) {
      String tag = fieldConfig.getLabelName();
      String actualName = ResourceManager.getString(tag, locale);
      String tooltip = null;

      // The configured tooltip key is resolved first; the tag_tooltip key is tried only when that
      // gives null.
      tooltip = fieldConfig.getToolTip();
      tooltip = ResourceManager.getString(tooltip, locale);

      // Get tooltip, Handle the scenario where proper name could not be found
      String testTag = tag + "_tooltip";

      if (tooltip == null) {
         tooltip = ResourceManager.getString(testTag, locale);
      }

      // Name not found under the tag: the tag_tooltip entry, if present, serves as the name, and
      // any tooltip found so far is dropped so the attribute fallback below can apply.
      if (actualName == tag) { // the == operator is _intentional_
         // if we've fallen through, hopefully we have a <name>_tooltip and not simply a <name>.
         actualName = ResourceManager.getString(testTag, locale);

         // tag_tooltip was not found either, so the raw tag becomes the visible name.
         if (testTag == actualName) {
            actualName = tag;
         }

         tooltip = null;
      }

      // An empty or missing name becomes a single space, so the label still has text to size by.
      if (actualName == null || actualName.equals("")) {
         actualName = " ";
      }

      // no tooltip yet or tooltip redefined to be tag_tooltip
      if (tooltip == null || tooltip.equals(testTag)) {
         // Falls back to the attribute description only when getAttrID finds exactly one
         // referenced attribute; 0 means none or several.
         int attrID = getAttrID(fieldConfig);

         if (attrID != 0) {
            tooltip = Attribute.getDesc(attrID);
         }

         // A description that equals the tag_tooltip key text is treated as no tooltip.
         if (tooltip != null && tooltip.equals(testTag)) {
            tooltip = null;
         }
      }

      JLabel label = null;

      // The third argument is passed through as given to the tooltip label factory.
      label = JMaxWidthToolTip.createJLabel(actualName, tooltip, 0);

      // Chart-style labels align left; otherwise they align right, next to the value to their
      // right.
      if (chartStyle) {
         label.setHorizontalAlignment(SwingUtilities.LEFT);
      } else {
         label.setHorizontalAlignment(SwingUtilities.RIGHT);
      }

      if (boldFont == null) {
         boldFont = getFont().deriveFont(java.awt.Font.BOLD);
      }

      label.setFont(boldFont);

      return label;
   }

   /**
    * Returns the configured editor object only when it is a TableCellEditor, and null otherwise,
    * so the caller can fall back to a default editor.
    */
   private TableCellEditor getCellEditor(ColumnConfig columnConfig) {
      TableCellEditor editor = null;
      Object o = columnConfig.getCellEditorObject();

      if (o instanceof TableCellEditor) {
         editor = (TableCellEditor) o;
      }

      return editor;
   }

   /**
    * Searches by the raw label key, not the localized name, and returns the first match. Returns
    * null when no field matches or when the field was built without a label, since createPanel
    * only sets labels for rows that show one.
    */
   public JLabel getFieldLabel(String fieldName) {
      JLabel label = null;

      for (Iterator<List<ComputedField>> columnIter = columnList.iterator(); label == null && columnIter
            .hasNext();) {
         List<ComputedField> fieldList = columnIter.next();
         Iterator<ComputedField> fieldIter = fieldList.iterator();

         while (label == null && fieldIter.hasNext()) {
            ComputedField fieldConfig = fieldIter.next();
            String labelName = fieldConfig.getLabelName();

            if (labelName != null && labelName.equals(fieldName)) {
               label = fieldConfig.getLabel();
            }
         }
      }

      return label;
   }

   public void setFieldGroupConfig(FieldGroupConfig fieldGroupConfig) {
      setFieldGroupConfig(fieldGroupConfig, null);
   }

   /**
    * Rebuilds columnList from the config and lays the panel out again. Components are added
    * without removing existing children, so privilegeChanged calls removeAll first. When mrc is
    * given, configs whose display condition fails against it are left out.
    */
   public void setFieldGroupConfig(FieldGroupConfig fieldGroupConfig, ModelRenderContext mrc) {
      this.fieldGroupConfig = fieldGroupConfig;
      modelRenderContext = mrc;

      // May be overridden per row by createPanel when the group is in chart style.
      showLabels = fieldGroupConfig.getShowLabels();

      int columns = fieldGroupConfig.getColumnCount();

      columnList = new ArrayList<List<ComputedField>>(columns);

      // Build the fields of each configured column
      for (int i = 0; i < columns; i++) {
         // The ArrayList is sized to the configured count but filled only with non-empty columns,
         // so its size can end up smaller.
         List<ColumnConfig> configList = fieldGroupConfig.getColumnList(i);

         ArrayList<ComputedField> myFieldList = new ArrayList<ComputedField>(configList.size());

         for (Iterator<ColumnConfig> configIter = configList.iterator(); configIter.hasNext();) {
            ColumnConfig columnConfig = configIter.next();

            // Null configs and those whose display condition is false are skipped only when a
            // model context is supplied.
            if (mrc != null && (columnConfig == null || !columnConfig.evaluateDisplayCondition(mrc))) {
               continue;
            }

            // The cell template must be a SwingTemplateConfig; any other type makes this cast
            // throw.
            SwingTemplateConfig cellTemplate = (SwingTemplateConfig) columnConfig.getCellTemplate();

            boolean privileged = columnConfig.isUserPrivilegedFor();
            Renderer contentRenderer = null;

            ParamConfig contentConfig = columnConfig.getContent();

            if (contentConfig != null) {
               contentRenderer = contentConfig.getRenderer();
            }

            FieldCellRenderer cellRenderer = null;
            Object fieldTemp = null;

            // The template is asked for a field of the edit or read-only renderer class, depending
            // on whether the column is editable.
            if (cellTemplate != null) {
               fieldTemp = cellTemplate.getFieldInstance(columnConfig.isEditable() ? AttributeTableEditCellRenderer.class
                     : AttributeTableCellRenderer.class);

               // Selection support is switched on for template-built selectable labels only, not
               // for the default renderers below.
               if (fieldTemp instanceof SelectableJLabel) {
                  ((SelectableJLabel) fieldTemp).enableSelectionIntel();
               }
            } else {
               // Without a template, a default renderer is created, with or without edit support.
               fieldTemp = columnConfig.isEditable() ? new AttributeTableEditCellRenderer(true)
                     : new AttributeTableCellRenderer(true);
            }

            // Template-aware fields receive their template and the application context before use.
            if (fieldTemp instanceof TemplateConfigurableField) {
               ((TemplateConfigurableField) fieldTemp).setFieldConfig(cellTemplate, context);
            }

            if (fieldTemp instanceof FieldCellRenderer) {
               cellRenderer = (FieldCellRenderer) fieldTemp;
            }

            FieldCellEditor cellEditor = null;

            // An editor exists only for editable columns whose renderer supports editing. It wraps
            // the configured TableCellEditor, or a TextAreaCellEditor for text-area renderers;
            // failing both, a DefaultFieldCellEditor is built from the column's input verifier.
            if (columnConfig.isEditable() && cellRenderer instanceof FieldCellEditRenderer) {
               TableCellEditor editor = getCellEditor(columnConfig);

               if (editor == null && cellRenderer instanceof TextAreaCellRenderer) {
                  editor = new TextAreaCellEditor();
               }

               if (editor != null) {
                  cellEditor = new DefaultFieldCellEditor(editor, columnConfig.getEditorParamMap());
               } else {
                  cellEditor = new DefaultFieldCellEditor(columnConfig.getInputVerifier());
               }
            }

            // Fields the user lacks privilege for, or that have no usable renderer, are left out
            // of the panel.
            if (privileged && cellRenderer != null) {
               ComputedField computedField = new ComputedField(columnConfig, cellRenderer,
                     contentRenderer, cellEditor);
               myFieldList.add(computedField);
            }

            // Registered even for fields left out, so a later privilege change rebuilds the panel
            // and can bring them in.
            columnConfig.addPrivilegeListener(this);
         }

         myFieldList.trimToSize();

         // Empty columns are dropped, so they get neither a column panel nor a separator.
         if (myFieldList.size() > 0) {
            columnList.add(myFieldList);
         }
      }

      // Must be set before createPanel, which reads it for separators, label placement and
      // alignment.
      chartStyle = fieldGroupConfig.isChartStyle();

      columnList.trimToSize();

      createPanel();
   }

   // FieldPrivilegeListener
   @Override
   public void privilegeChanged(FieldConfig fieldConfig) {
      // Rebuilds the whole panel from the stored config and model context, then re-renders it from
      // the panel's own render context. Without a stored config, nothing happens.
      if (fieldGroupConfig != null) {
         removeAll();
         setFieldGroupConfig(fieldGroupConfig, modelRenderContext);
         update(renderContext);
         // The new child components are freshly created, so the panel's colours are applied to
         // them again.
         ComponentUtils.setComponentsColors(this, getBackground(), getForeground());
         validate();
         repaint();
      }
   }

   /**
    * Stores a clone of the given context as the source rather than the caller's object. A null
    * argument keeps the previous source and only re-renders. Each field is re-rendered with a null
    * input value, so its content renderer computes the value from the source.
    */
   public void update(RenderContext renderContext) {
      if (this.renderContext != null && renderContext != null) {
         // renderContext is created in the constructor, so the first check matters only after
         // reassignment.
         this.renderContext.setSourceRenderContext((RenderContext) renderContext.clone());
      }

      for (Iterator<List<ComputedField>> columnIter = columnList.iterator(); columnIter.hasNext();) {
         Container parent = null;
         List<ComputedField> myFieldList = columnIter.next();
         Iterator<ComputedField> fieldIter = myFieldList.iterator();

         while (fieldIter.hasNext()) {
            ComputedField computedField = fieldIter.next();

            updateField(computedField, null);

            parent = computedField.getParentContainer();
         }

         // All fields in a column share one column panel, so the last field's parent is enough for
         // one immediate layout pass per column.
         if (parent != null) {
            GridBagLayout layout = (GridBagLayout) parent.getLayout();

            layout.invalidateLayout(parent);
            layout.layoutContainer(parent);
         }
      }

      revalidate();
   }

   /**
    * A negative ID re-renders everything from the current source, and a null value is ignored.
    * Otherwise each field whose attribute list contains the ID is re-rendered with value as the
    * content renderer's input. Example: if fields A and C both list ID 12, update(12, v)
    * re-renders both and revalidates once.
    */
   public void update(int attrID, Object value) {
      if (attrID < 0) {
         update((RenderContext) null);

         return;
      }

      if (value == null) {
         return;
      }

      boolean found = false;

      for (Iterator<List<ComputedField>> columnIter = columnList.iterator(); columnIter.hasNext();) {
         List<ComputedField> myFieldList = columnIter.next();

         for (int i = 0; i < myFieldList.size(); i++) {
            ComputedField computedField = myFieldList.get(i);
            List<Integer> attrList = computedField.getAttributeList();

            // A field listing the same ID twice is re-rendered twice.
            for (Integer attr : attrList) {
               // The Integer is unboxed, so this compares values rather than object identities.
               if (attr == attrID) {
                  updateField(computedField, value);

                  Container parent = computedField.getParentContainer();

                  if (parent != null) {
                     GridBagLayout layout = (GridBagLayout) parent.getLayout();

                     layout.invalidateLayout(parent);
                     layout.layoutContainer(parent);
                  }

                  found = true;
               }
            }
         }
      }

      if (found) {
         revalidate();
      }
   }

   /**
    * Walks the component tree, stopping at HTML labels and editor panes; nothing happens if the
    * shared listener was never created.
    */
   private void removeHyperlinkListener(Component c) {
      if (hyperlinkListener != null) {
         if (c instanceof JHTMLLabel) {
            ((JHTMLLabel) c).removeHyperlinkListener(hyperlinkListener);
         } else if (c instanceof JEditorPane) {
            ((JEditorPane) c).removeHyperlinkListener(hyperlinkListener);
         } else if (c instanceof Container) {
            Container cont = (Container) c;

            for (int i = 0; i < cont.getComponentCount(); i++) {
               c = cont.getComponent(i);

               removeHyperlinkListener(c);
            }
         }
      }
   }

   /**
    * Creates the shared listener on first use, bound to the panel's render context, then attaches
    * it to each HTML label or editor pane found in the tree.
    */
   private void addHyperlinkListener(Component c) {
      if (hyperlinkListener == null) {
         hyperlinkListener = new FieldHyperlinkListener(renderContext);
      }

      if (c instanceof JHTMLLabel) {
         JHTMLLabel hl = (JHTMLLabel) c;

         // HTML labels that already have a hyperlink listener are left alone; editor panes get the
         // listener without such a check.
         if (!hl.hasHyperlinkListener()) {
            hl.addHyperlinkListener(hyperlinkListener);
         }
      } else if (c instanceof JEditorPane) {
         ((JEditorPane) c).addHyperlinkListener(hyperlinkListener);
      } else if (c instanceof Container) {
         Container cont = (Container) c;

         for (int i = 0; i < cont.getComponentCount(); i++) {
            c = cont.getComponent(i);

            addHyperlinkListener(c);
         }
      }
   }

   /**
    * Attaches the shared mouse and motion handler to the component and every descendant, so a
    * click on any inner part can start editing.
    */
   private void addEditMouseListener(Component c) {
      if (c == null) {
         return;
      }

      boolean addListener = true;

      // Skips components that already hold the handler, so rendering the same component again does
      // not stack duplicate listeners.
      EventListener[] ev = c.getListeners(MouseListener.class);

      for (int i = 0; i < ev.length; i++) {
         if (ev[i] == mouseListener) {
            addListener = false;

            break;
         }
      }

      if (addListener) {
         c.addMouseListener(mouseListener);
         c.addMouseMotionListener(mouseListener);
      }

      if (c instanceof Container) {
         Container cont = (Container) c;

         for (int i = 0; i < cont.getComponentCount(); i++) {
            c = cont.getComponent(i);

            addEditMouseListener(c);
         }
      }
   }

   /**
    * Removal from a component that never had the handler is a no-op in AWT, so the whole tree can
    * be walked blindly.
    */
   private void removeEditMouseListener(Component c) {
      if (c == null) {
         return;
      }

      c.removeMouseListener(mouseListener);
      c.removeMouseMotionListener(mouseListener);

      if (c instanceof Container) {
         Container cont = (Container) c;

         for (int i = 0; i < cont.getComponentCount(); i++) {
            c = cont.getComponent(i);

            removeEditMouseListener(c);
         }
      }
   }

   /**
    * Forces a fixed width on a rendered component. HTML labels and panes get the width-only
    * setPreferredSize(int) form, a CellEditPanel passes the width on to its first child, and other
    * JComponents keep their current preferred height. Other components are left unchanged.
    */
   private void setPreferredWidth(Component c, int width) {
      if (c instanceof JHTMLLabel) {
         JHTMLLabel label = (JHTMLLabel) c;

         label.setPreferredSize(width);
      } else if (c instanceof JHTMLPane) {
         JHTMLPane html = (JHTMLPane) c;

         html.setPreferredSize(width);
      } else if (c instanceof CellEditPanel) {
         CellEditPanel cep = (CellEditPanel) c;

         if (cep.getComponentCount() > 0) {
            Component renderer = cep.getComponent(0);

            setPreferredWidth(renderer, width);
         }
      } else if (c instanceof JComponent) {
         JComponent jc = (JComponent) c;
         Dimension ps = jc.getPreferredSize();

         // The width is fixed but the height is taken from the current preferred size; for
         // example, a 120x18 preference with width 200 becomes 200x18.
         jc.setPreferredSize(new Dimension(width, ps.height));
      }
   }

   /**
    * Renders the field again and, when the renderer returns a different component instance, swaps
    * it into the old one's grid cell with the same constraints, moving the hyperlink and edit
    * listeners across. A null or identical component leaves the panel unchanged.
    */
   private void updateField(ComputedField computedField, Object value) {
      Component oldComp = computedField.getRenderedComponent();

      // Populate the content renderer value
      value = getValue(computedField.getContentRenderer(), renderContext, value);

      FieldCellRenderer cellRenderer = computedField.getCellRenderer();

      if (cellRenderer != null) {
         Container parent = computedField.getParentContainer();
         // Relies on createPanel having set the parent container; calling this earlier fails here.
         GridBagLayout layout = (GridBagLayout) parent.getLayout();
         GridBagConstraints gbc = null;

         if (layout != null) {
            // Constraints are read from the old component before rendering, since they are needed
            // to place a replacement.
            gbc = layout.getConstraints(oldComp);
         }

         renderContext.setComputedField(computedField);
         Component c = cellRenderer.getFieldCellRendererComponent
               (this, renderContext, value, false, false);

         // The fixed width is applied even when the renderer returns the same component, so reused
         // components keep it too.
         if (computedField.getPreferredWidth() != ColumnConfig.UNDEFINED_COLUMN_WIDTH) {
            setPreferredWidth(c, computedField.getPreferredWidth());
         }

         if (c != null && c != oldComp) {
            removeHyperlinkListener(oldComp);
            removeEditMouseListener(oldComp);

            addHyperlinkListener(c);

            if (cellRenderer instanceof FieldCellEditRenderer) {
               addEditMouseListener(c);
            }

            if (gbc != null) {
               layout.setConstraints(c, gbc);
            }

            // add appends to the child list, but the grid position comes from the constraints set
            // just above.
            parent.remove(oldComp);
            parent.add(c);
            computedField.setRenderedComponent(c);
         } // else leaving it as is
         // Resets the shared context so later callbacks do not see this field.
         renderContext.setComputedField(null);
      }
   }

   /**
    * Returns the content renderer's output, or the input value unchanged when there is no
    * renderer, the context has no valid source, or rendering throws a RenderException. For
    * example, with no content renderer, "abc" comes back as "abc".
    */
   private Object getValue(Renderer renderer, RenderContext renderContext, Object value) {
      Object newValue = value;

      try {
         if (renderer != null && renderContext.isValid()) {
            newValue = renderer.render(value, renderContext);
         }
      } catch (RenderException e) {
         e.printStackTrace();
      }

      return newValue;
   }

   /**
    * Resolves an edit in progress by asking the user whether to save it. Yes commits through
    * stopCellEditing and returns whatever the editor reports; Cancel, offered only when
    * allowCancel is true, keeps the edit and returns false; any other answer discards it. With no
    * editor open, this returns true without asking.
    */
   private boolean closeEditing(boolean allowCancel) {
      boolean result = true;

      if (editorComponent != null) {
         // The label key is localized here only for the confirmation message.
         String label = ResourceManager.getString(editingField.getLabelName());
         int n = WindowUtils.showConfirmDialog
               (this,
                     ResourceManager.formatString(JFieldPanel.class, "saveEdit", new Object[]{label}),
                     StandardLabels.EDIT,
                     allowCancel ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION);

         if (n == JOptionPane.CANCEL_OPTION) {
            result = false;
         } else {
            if (n == JOptionPane.YES_OPTION) {
               result = getCellEditor().stopCellEditing();
            } else {
               removeEditor();
            }
         }
      }

      return result;
   }

   public void clear() {
      closeEditing(false);
      // Dropping the source makes isValid false, so content renderers are skipped until the next
      // update.
      renderContext.setSourceRenderContext(null);

      Iterator<List<ComputedField>> columnIter = columnList.iterator();

      while (columnIter.hasNext()) {
         List<ComputedField> myFieldList = columnIter.next();
         Iterator<ComputedField> fieldIter = myFieldList.iterator();

         while (fieldIter.hasNext()) {
            ComputedField computedField = fieldIter.next();
            FieldCellRenderer cellRenderer = computedField.getCellRenderer();

            if (cellRenderer != null) {
               renderContext.setComputedField(computedField);
               // Each field's renderer is called with a null value; the component it returns is
               // not swapped in as updateField would.
               cellRenderer.getFieldCellRendererComponent(this, renderContext, null, false, false);
            }
         }
      }

      renderContext.setComputedField(null);
   }

   /**
    * Should <b>not</b> be called if the object is going to be used again. So if the screen was changed,
    * etc, call clear() instead. The dispose() call is used to free all resources associated with this object.
    *
    * @see #clear()
    */
   @Override
   public void dispose() {
      // Runs before listeners and editing state are torn down, since resolving the edit needs
      // them; Cancel is not offered here.
      closeEditing(false);

      if (prefManager != null) {
         prefManager.removePreferenceListener("common", GLOBAL_FIELD_FONT_PREF, this);
      }

      Disposer.defaultDispose(this);

      if (renderContext != null) {
         renderContext.setSourceRenderContext(null);
      }

      if (columnList != null) {
         Iterator<List<ComputedField>> columnIter = columnList.iterator();

         while (columnIter.hasNext()) {
            List<ComputedField> myFieldList = columnIter.next();
            Iterator<ComputedField> fieldIter = myFieldList.iterator();

            while (fieldIter.hasNext()) {
               ComputedField computedField = fieldIter.next();
               Component c = computedField.getRenderedComponent();

               // Listeners come off every rendered component before ComputedField.clear drops the
               // reference to it.
               removeHyperlinkListener(c);
               removeEditMouseListener(c);
               computedField.clear();
            }

            myFieldList.clear();
         }

         columnList.clear();
      }

      // Privilege listeners are removed from every config in the group, including those left out
      // of the panel, matching the registration in setFieldGroupConfig.
      if (fieldGroupConfig != null) {
         int columns = fieldGroupConfig.getColumnCount();

         for (int i = 0; i < columns; i++) {
            List<ColumnConfig> configList = fieldGroupConfig.getColumnList(i);

            for (Iterator<ColumnConfig> configIter = configList.iterator(); configIter.hasNext();) {
               ColumnConfig columnConfig = configIter.next();

               if (columnConfig != null) {
                  columnConfig.removePrivilegeListener(this);
               }
            }
         }
      }

      fieldGroupConfig = null;
      modelRenderContext = null;

      mouseListener = null;
      hyperlinkListener = null;
      editorComponent = null;
      editingField = null;
      // Undoes the constructor's UI input map, action map and tooltip registration.
      SwingUtilities.replaceUIInputMap(this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, null);
      SwingUtilities.replaceUIActionMap(this, null);
      ToolTipManager.sharedInstance().unregisterComponent(this);
   }

   /**
    * Called once after an edit when the group asks for a refresh; it does nothing in this class,
    * and subclasses may override it.
    */
   protected void refresh() {
   }

   // *********************
   // EDITING METHODS
   // *********************

   @Override
   public void editingStopped(ChangeEvent e) {
      // Called when the editor commits. The editor's value is written back through the field's
      // content renderer, an optional one-shot refresh is scheduled, and the editor is then
      // removed whether or not the write succeeded.
      FieldCellEditor cellEditor = getCellEditor();

      if (cellEditor != null) {
         Renderer r = editingField.getContentRenderer();
         Object value = cellEditor.getCellEditorValue();

         // A null editor value writes nothing, but the editor is still removed below.
         if (value != null) {
            try {
               // The shared context must point at the edited field so setValue addresses the right
               // data.
               renderContext.setComputedField(editingField);

               // With an invalid context this shows an error dialog and the value is discarded.
               if (isValidContext()) {
                  r.setValue(value, renderContext);

                  // Relies on a group config being present, which holds whenever fields exist to
                  // edit.
                  if (fieldGroupConfig.getRefreshAfterEdit()) {
                     // schedule a one-time refresh after a short delay

                     ActionListener al = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                           refresh();
                        }
                     };

                     // we set the refresh time about 750 ms
                     Timer timer = new Timer(750, al);
                     // Without this the Timer would call refresh repeatedly at the same interval.
                     timer.setRepeats(false);
                     timer.start();
                  }
               }
            } catch (Throwable ex) {
               ex.printStackTrace();
            }
         }

         // Runs after any exception from setValue or the timer setup has been printed, so the
         // panel always leaves editing mode here.
         renderContext.setComputedField(null);
         removeEditor();
      }
   }

   /**
    * Cancelling discards the editor value and restores the rendered component.
    */
   @Override
   public void editingCanceled(ChangeEvent e) {
      removeEditor();
   }

   /**
    * Returns null whenever no edit is in progress; callers use that as the "not editing" test.
    */
   private FieldCellEditor getCellEditor() {
      return editingField != null ? editingField.getCellEditor() : null;
   }

   /**
    * The event point is converted to panel coordinates, then the tooltip of the field's rendered
    * component is returned, or null when no field is under the mouse.
    */
   @Override
   public String getToolTipText(MouseEvent e) {
      String tip = null;
      Point p = SwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), this);
      ComputedField field = getComputedFieldAtPoint(p);

      if (field != null) {
         JComponent c = (JComponent) field.getRenderedComponent();

         if (c != null) {
            tip = c.getToolTipText(e);
         }
      }

      return tip;
   }

   /**
    * Returns the context validity and, when it is invalid, shows an error dialog as a side effect.
    * The message comes from viewName + ".contextInvalid", for example "orders.contextInvalid",
    * when a view name is set and the lookup result does not start with that key; otherwise it
    * comes from the class-level key.
    */
   private boolean isValidContext() {
      boolean result = renderContext.isValid();

      if (!result) {
         String msg = null;

         if (viewName != null) {
            String tag = viewName + ".contextInvalid";

            msg = ResourceManager.getString(tag, null);

            if (msg.startsWith(tag)) { // there was no value in the resource bundle
               msg = null;
            }
         }

         if (msg == null) {
            msg = ResourceManager.getString(JFieldPanel.class.getName() + ".contextInvalid", null);
         }

         WindowUtils.showMessageDialog(this, msg, "", JOptionPane.ERROR_MESSAGE);
      }

      return result;
   }

   private void editCellWithFocus(Component focusedComp) {
      ComputedField computedField = null;

      for (int i = 0; computedField == null && i < columnList.size(); i++) {
         List<ComputedField> fieldList = columnList.get(i);

         for (int j = 0; j < fieldList.size(); j++) {
            ComputedField field = fieldList.get(j);
            FieldCellRenderer cellRenderer = field.getCellRenderer();

            // Checks every field whose renderer supports editing; only a field whose start-edit
            // component is the focus owner can begin editing.
            if (cellRenderer instanceof FieldCellEditRenderer) {
               FieldCellEditRenderer fce = (FieldCellEditRenderer) cellRenderer;

               renderContext.setComputedField(field);

               FieldCellEditor editor = field.getCellEditor();

               // The focus comparison comes before isValidContext, so the invalid-context dialog
               // appears only for the focused field and not for every field scanned.
               if (editor != null && focusedComp == fce.getStartEditComponent() && isValidContext()
                     && isCellEditable(renderContext)) {
                  if (startEditing(field)) {
                     // Focus goes to the same point, (1,1) of the editor, that the mouse path
                     // uses.
                     SwingUtilities.getDeepestComponentAt(editorComponent, 1, 1).requestFocus();
                  }
               }

               renderContext.setComputedField(null);
            }
         }
      }
   }

   // @return whether the start editing was successful
   private boolean startEditing(ComputedField field) {
      // Swaps the field's editor into its grid cell. It requires a non-null cell editor on the
      // field, asks that editor for a component showing the current content value, and returns
      // false, leaving editing state unset, when the editor yields no component. On success the
      // rendered component is hidden rather than removed, so removeEditor can show it again. The
      // shared context is left pointing at the field for the caller to reset.
      boolean result = false;

      renderContext.setComputedField(field);

      // Renders the current value with a null input so the editor starts from the content
      // renderer's output.
      Object value = getValue(field.getContentRenderer(), renderContext, null);
      FieldCellEditor editor = field.getCellEditor();

      editorComponent = (JComponent) editor.getFieldCellEditorComponent(this, renderContext, value, false);

      if (editorComponent != null) {
         // Keeps focus inside the editor: if focus moves to another component of this panel
         // outside the editor, the losing component asks for focus back. Moving focus outside the
         // panel is allowed.
         editFocusListener = new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
               // intentionally not implemented
            }

            // keeps focus in the editor when it moves to another component of this panel
            @Override
            public void focusLost(FocusEvent e) {
               Component gained = e.getOppositeComponent();
               Component lost = (Component) e.getSource();

               if (gained != null && editorComponent != null
                     && SwingUtilities.isDescendingFrom(gained, JFieldPanel.this)
                     && !SwingUtilities.isDescendingFrom(gained, editorComponent)) {
                  lost.requestFocusInWindow();
               }
            }
         };

         // Set only once an editor component exists, so getCellEditor stays null after a failed
         // start.
         editingField = field;

         Component renderComp = field.getRenderedComponent();
         Container parent = field.getParentContainer();
         GridBagLayout layout = (GridBagLayout) parent.getLayout();
         // The editor takes the rendered component's constraints, so it occupies the same cell.
         GridBagConstraints gbc = layout.getConstraints(renderComp);

         if (editorComponent instanceof JPanel) { // panel editors keep their preferred size
            gbc.fill = GridBagConstraints.NONE;
         }

         layout.setConstraints(editorComponent, gbc);
         parent.add(editorComponent);

         // Hidden and not removed, so the component keeps its constraints and its place in hit
         // testing.
         renderComp.setVisible(false);
         // Registers the panel so editingStopped and editingCanceled are called when this edit
         // ends.
         editor.addCellEditorListener(this);

         result = true;

         validate();
         repaint();
         // Brings the editor into view inside any scrolling ancestor.
         scrollRectToVisible(editorComponent.getBounds());

         // The component is recorded so removeEditor can take the focus listener off the same
         // object later.
         focusedEditComponent = SwingUtilities.getDeepestComponentAt(editorComponent, 1, 1);
         focusedEditComponent.addFocusListener(editFocusListener);
         // Key events only are needed, for the Escape handling.
         Toolkit.getDefaultToolkit().addAWTEventListener(awtEventListener, AWTEvent.KEY_EVENT_MASK);
      }

      return result;
   }

   /**
    * Starts editing the field under a mouse event only if the context is valid, the field has an
    * editor, the panel's privilege and renderer checks pass, and the editor accepts the event. Any
    * open edit is resolved first, and choosing Cancel in that dialog blocks the new edit.
    */
   private boolean editCellAt(MouseEvent e) {
      Point p = SwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), this);
      boolean result = false;
      ComputedField field = getComputedFieldAtPoint(p);

      if (field != null) {
         renderContext.setComputedField(field);

         // Runs before the editor checks, so clicking any field while the context is invalid shows
         // the error dialog.
         if (isValidContext()) {
            FieldCellEditor editor = null;

            if ((editor = field.getCellEditor()) != null) {
               if (isCellEditable(renderContext)) {
                  if (editor.isCellEditable(SwingUtilities.convertMouseEvent((Component) e.getSource(), e, this))) {
                     // Cancel keeps the current edit and returns false, so the mouse handler does
                     // not forward the click.
                     if (closeEditing(true)) {
                        result = startEditing(field);
                     }
                  }
               }
            }
         }

         renderContext.setComputedField(null);
      }

      return result;
   }

   /**
    * Ends the current edit: shows the rendered component again in the editor's cell, removes and
    * disposes the editor, clears editing state, and later returns focus to the renderer's
    * start-edit component. The global key listener is removed even when no edit was active.
    */
   private void removeEditor() {
      FieldCellEditor cellEditor = getCellEditor();

      if (cellEditor != null) {
         cellEditor.removeCellEditorListener(this);

         // The cast holds because editors are only created for renderers that are
         // FieldCellEditRenderer.
         FieldCellEditRenderer cellRenderer = (FieldCellEditRenderer) editingField.getCellRenderer();
         JComponent renderComp = (JComponent) editingField.getRenderedComponent(); // an existing component that we'd like to go back

         if (editorComponent != null) {
            // The focus listener comes off before the editor leaves the tree, so later focus
            // changes cannot pull focus back.
            focusedEditComponent.removeFocusListener(editFocusListener);

            Container parent = editingField.getParentContainer();
            GridBagLayout layout = (GridBagLayout) parent.getLayout();
            GridBagConstraints gbc = layout.getConstraints(editorComponent);

            // The rendered component gets the editor's constraints, which were copied from it in
            // startEditing.
            layout.setConstraints(renderComp, gbc);
            renderComp.setVisible(true);
            parent.remove(editorComponent);

            // The cell editor object is disposed only if it supports Disposable; the editor
            // component itself is disposed later.
            if (cellEditor instanceof Disposable) {
               ((Disposable) cellEditor).dispose();
            }
         }

         // Captured before the field is cleared so the deferred task can still dispose it.
         final Component oldEditorComponent = editorComponent;

         focusedEditComponent = null;
         editorComponent = null;
         editingField = null;

         validate();
         repaint();

         // Read before the deferred task runs, while the renderer reference is still at hand.
         final Component startEditComp = cellRenderer.getStartEditComponent();

         if (startEditComp != null) {
            // Deferred until the current event has been handled, so the focus request and disposal
            // happen after the editor has left the tree. Both happen only when a start-edit
            // component exists.
            SwingUtilities.invokeLater(new Runnable() {
               @Override
               public void run() {
                  startEditComp.requestFocusInWindow();

                  if (oldEditorComponent != null) {
                     Disposer.dispose(oldEditorComponent);
                  }
               }
            });
         }
      }

      // Removing a listener that is not registered is harmless, so this runs even when no edit was
      // active.
      Toolkit.getDefaultToolkit().removeAWTEventListener(awtEventListener);
   }

   // End of editing methods

   // Implementation of FieldComponent interface
   private ComputedField getComputedFieldAtPoint(Point p) {
      // Finds the field whose rendered component contains p, given in panel coordinates; the first
      // match wins, and the outer loop stops once it is set. A hidden component during an edit
      // still keeps its bounds, so points over the editor map to the edited field. Requires
      // columnList to be built and every field to have a rendered component.
      ComputedField computedField = null;

      for (int i = 0; computedField == null && i < columnList.size(); i++) {
         List<ComputedField> fieldList = columnList.get(i);

         for (int j = 0; j < fieldList.size(); j++) {
            ComputedField field = fieldList.get(j);
            Component c = field.getRenderedComponent();

            // Bounds are in the column panel's coordinates; only their origin is converted to
            // panel coordinates below, and the size is kept.
            c.getBounds(reusableRect);
            reusablePoint.x = reusableRect.x;
            reusablePoint.y = reusableRect.y;

            Point p2 = SwingUtilities.convertPoint(c.getParent(), reusablePoint, this);

            reusableRect.x = p2.x;
            reusableRect.y = p2.y;

            // Example: a component at (10,5) sized 100x20 inside a column panel placed at (200,0)
            // covers panel points from x 210 to 309 and y 5 to 24.
            if (reusableRect.contains(p)) {
               computedField = field;

               break;
            }
         }
      }

      return computedField;
   }

   /**
    * Returns the renderer of the field under p, or null.
    */
   @Override
   public Object getCellRendererAtPoint(Point p) {
      ComputedField field = getComputedFieldAtPoint(p);

      return field != null ? field.getCellRenderer() : null;
   }

   /**
    * Returns the component currently shown for the field under p, or null.
    */
   @Override
   public Component getCellRendererComponentAtPoint(Point p) {
      ComputedField field = getComputedFieldAtPoint(p);

      return field != null ? field.getRenderedComponent() : null;
   }

   /**
    * Returns the field's bounds in panel coordinates. The result is the shared scratch rectangle,
    * so callers must copy it before the next lookup.
    */
   @Override
   public Rectangle getCellRectAtPoint(Point p) {
      Rectangle rect = null;
      ComputedField field = getComputedFieldAtPoint(p);

      if (field != null) {
         Component c = field.getRenderedComponent();

         c.getBounds(reusableRect);
         reusablePoint.x = reusableRect.x;
         reusablePoint.y = reusableRect.y;

         Point p2 = SwingUtilities.convertPoint(c.getParent(), reusablePoint, this);

         reusableRect.x = p2.x;
         reusableRect.y = p2.y;
         rect = reusableRect;
      }

      return rect;
   }

   /**
    * Returns the panel's own shared context pointed at the field under p, not a copy, and leaves
    * it pointing there; returns null when no field is under p.
    */
   @Override
   public RenderContext getRenderContextAtPoint(Point p) {
      RenderContext context = null;
      ComputedField field = getComputedFieldAtPoint(p);

      if (field != null) {
         renderContext.setComputedField(field);
         context = renderContext;
      }

      return context;
   }

   /**
    * Editable only when the context is this panel's kind and the user is privileged under the
    * row's security string, the field's column is editable, and its content renderer says the
    * source data can be edited. Any exception is printed and counts as not editable.
    */
   @Override
   public boolean isCellEditable(RenderContext context) {
      boolean result = false;

      if (context instanceof FieldPanelRenderContext) {
         FieldPanelRenderContext frc = (FieldPanelRenderContext) context;

         try {
            ComputedField field = frc.getComputedField();
            ColumnConfig config = field.getColumnConfig();

            if (config != null) {
               // The security string is read as an attribute of the current row, so privileges can
               // differ from row to row.
               String secString = (String) frc.getAttrValue(AttributeID.SECURITY_STRING);

               if (config.isUserPrivilegedFor(secString) && field.isEditable()) {
                  Renderer r = field.getContentRenderer();

                  result = r != null && frc.getSourceRenderContext() != null ? r.isEditable(frc
                        .getSourceRenderContext()) : false;
               }
            }
         } catch (Throwable e) {
            // Catches failures such as a null field in the context or a security value that is not
            // a String.
            e.printStackTrace();
         }
      }

      return result;
   }

   /**
    * Viewable by default, including for foreign contexts and for fields whose config was cleared;
    * otherwise only the privilege check for the row's security string decides.
    */
   @Override
   public boolean isCellViewable(RenderContext context) {
      boolean viewable = true;

      if (context instanceof FieldPanelRenderContext) {
         FieldPanelRenderContext frc = (FieldPanelRenderContext) context;

         try {
            ComputedField field = frc.getComputedField();
            ColumnConfig config = field.getColumnConfig();

            if (config != null) {
               String secString = (String) frc.getAttrValue(AttributeID.SECURITY_STRING);

               viewable = config.isUserPrivilegedFor(secString);
            }
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }

      return viewable;
   }

   /**
    * Asks the field's content renderer for the editable form of the source data, passing a null
    * value; returns null for foreign contexts, for fields without a renderer, and when the call
    * throws.
    */
   @Override
   public Object getEditableValue(RenderContext context) {
      Object value = null;

      if (context instanceof FieldPanelRenderContext) {
         FieldPanelRenderContext frc = (FieldPanelRenderContext) context;

         try {
            ComputedField field = frc.getComputedField();
            Renderer r = field.getContentRenderer();

            value = r != null ? r.getEditableValue(null, frc
                  .getSourceRenderContext()) : null;
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }

      return value;
   }

   /**
    * Returns 0 for foreign contexts; otherwise the single attribute behind the field, as found by
    * getAttrID.
    */
   @Override
   public int getEditableAttrID(RenderContext context) {
      int attrID = 0;

      if (context instanceof FieldPanelRenderContext) {
         FieldPanelRenderContext frc = (FieldPanelRenderContext) context;
         ComputedField field = frc.getComputedField();

         attrID = getAttrID(field);
      }

      return attrID;
   }

   /**
    * Returns the referenced attribute only when the content renderer references exactly one; 0
    * means none, several, or an error. Example: references [7] give 7, and [7, 9] give 0.
    */
   private int getAttrID(ComputedField field) {
      int attrID = 0;

      try {
         Renderer r = field.getContentRenderer();

         if (r != null) {
            List<Integer> attrIDList = r.getRefAttrList();

            if (attrIDList != null && attrIDList.size() == 1) {
               attrID = attrIDList.get(0);
            }
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return attrID;
   }

   /**
    * Returns null for both selection colours, since fields in this panel are not shown as
    * selected.
    */
   @Override
   public Color getSelectionForeground() {
      return null;
   }

   @Override
   public Color getSelectionBackground() {
      return null;
   }

   /**
    * Reacts only to the field-font preference of the "common" application: the panel font is
    * reloaded from the event's preference manager and then set on every descendant.
    */
   @Override
   public void valueChanged(PreferenceEvent e) {
      if ("common".equals(e.getAppName()) && GLOBAL_FIELD_FONT_PREF.equals(e.getPreferenceName())) {
         PreferenceManager prefManager = e.getSource();

         setFont(prefManager);
         // Each visited component receives the panel's new font; the final argument is passed
         // through as given.
         WindowUtils.traverseChildren(this, new WindowUtils.Traverser() {
                  @Override
                  public void processComponent(Component c) {
                     c.setFont(JFieldPanel.this.getFont());
                  }
               }, false
         );
      }
   }
}
