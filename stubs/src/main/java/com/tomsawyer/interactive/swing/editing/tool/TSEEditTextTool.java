// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.swing.editing.tool;

import com.tomsawyer.drawing.geometry.TSConstRect;
import com.tomsawyer.graph.TSGraphMember;
import com.tomsawyer.graph.event.TSGraphChangeEvent;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import javax.swing.JTextField;

/**
 * Edits a node's tag in a text field over the node: Enter validates and applies it (the graph
 * reports the new text), Escape cancels.
 */
public class TSEEditTextTool extends com.tomsawyer.interactive.tool.TSTool {
    private Object changedObject;
    private Object oldTagValue;
    private JTextField field;

    public Object getChangedGraphObject() { return changedObject; }
    public void setChangedGraphObject(Object obj) { changedObject = obj; oldTagValue = (obj instanceof TSGraphMember) ? ((TSGraphMember) obj).getTag() : null; }
    public Object getOldTagValue() { return oldTagValue; }
    public String getNewText() { return (null == field) ? null : field.getText(); }
    public boolean validateText() { return true; }

    protected void activate() {
        if (!(changedObject instanceof TSGraphMember)) return;
        field = new JTextField(((TSGraphMember) changedObject).getTagString());
        TSConstRect b = ((com.tomsawyer.graphicaldrawing.TSEObject) changedObject).getBounds();
        Rectangle r = getSwingCanvas().toDevice(b);
        field.setBounds(r.x - 40, r.y + r.height, r.width + 80, 22);
        field.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) { TSEEditTextTool.this.keyTyped(e); }
            public void keyPressed(KeyEvent e) {
                if (KeyEvent.VK_ENTER == e.getKeyCode()) { if (validateText()) finalizeTool(); }
                else if (KeyEvent.VK_ESCAPE == e.getKeyCode()) cancelAction();
            }
        });
        getInnerCanvas().setLayout(null);
        getInnerCanvas().add(field);
        field.requestFocusInWindow();
        getInnerCanvas().repaint();
    }
    /** Reports a changed tag to the graph's listeners and closes the editor. */
    public void finalizeTool() {
        if (changedObject instanceof TSGraphMember) {
            TSGraphMember member = (TSGraphMember) changedObject;
            TSEGraph graph = member.getOwnerGraph();
            Object newTag = member.getTag();
            if (null != graph && (null == newTag ? null != oldTagValue : !newTag.equals(oldTagValue)))
                graph.fireGraphChange(TSGraphChangeEvent.NODE_TEXT_CHANGED, member, newTag);
        }
        close();
    }
    public void cancelAction() { close(); }
    private void close() {
        changedObject = null;
        if (null != field) {
            getInnerCanvas().remove(field);
            getInnerCanvas().repaint();
            field = null;
        }
        if (null != getToolManager() && this == getToolManager().getActiveTool())
            getToolManager().setActiveTool(getToolManager().getDefaultTool());
    }
}
