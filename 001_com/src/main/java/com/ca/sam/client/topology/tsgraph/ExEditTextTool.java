package com.ca.sam.client.topology.tsgraph;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.ca.sam.client.topology.util.TopoResources;
import com.tomsawyer.interactive.swing.editing.tool.TSEEditTextTool;

import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

/**
 * Label editor for topology nodes. keyTyped checks the text as the user types, validateText sets
 * the flags at commit, and finalizeTool applies the result.
 */
public class ExEditTextTool extends TSEEditTextTool {
    /**
     * Maximum length of a node label.
     */
    private static final int MAX_CHARS = 256;

    /**
     * Set when the new label text passed validation.
     */
    boolean m_bValidated = false;
    
    /**
     * Set when the user agreed to truncate an overlong label.
     */
    boolean m_bTruncate = false;
    
    /**
     *  Checks the label length on each keystroke and
     *   warns when it gets too long.
     */
    public void keyTyped(KeyEvent event) {
        boolean bTooLong = false;
        boolean bTooShort = false;
        boolean bCancel = false;
        // Integer.MAX_VALUE means "no limit": anything other than a DefaultTopoNode skips all
        // checking below.
        int maxChars = Integer.MAX_VALUE;

        Object graphObj = getChangedGraphObject();
        if (graphObj instanceof DefaultTopoNode) {
            maxChars = MAX_CHARS;
        }

        if (Integer.MAX_VALUE != maxChars) {
            // Trimmed, so leading and trailing spaces neither count toward the limit nor make the
            // text non-empty.
            String strNewText = getNewText().trim();
            switch (event.getKeyChar()) {
                case KeyEvent.VK_ENTER:
                    break;
                case KeyEvent.VK_ESCAPE:
                    bTooShort = 0 == strNewText.length();
                    m_bValidated = false;
                    cancelAction();
                    bCancel = true;
                    break;
                case KeyEvent.VK_BACK_SPACE:
                    // With MAX_CHARS at 256, Backspace warns only at 257 or more characters, while
                    // any other key already warns at 256.
                    bTooLong = strNewText.length() >= (maxChars + 1);
                    break;
                default:
                    bTooLong = strNewText.length() >= maxChars;
                    break;
            }
            // Text that is empty after trimming never validates.
            if (false == bCancel) {
                bTooShort = 0 == strNewText.length();
            }

            if (bTooLong) {
                // Warn the user right away about the overlong text.
                WindowUtils.showConfirmDialog(getInnerCanvas(),
                        TopoResources.getStr("node.text_too_long", String.valueOf(maxChars)),
                        TopoResources.getStr("node.text_edit_problem.title"),
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.WARNING_MESSAGE);

            }
            // Recomputed on every checked keystroke, so only the latest key decides.
            m_bValidated = (false == bCancel && false == bTooLong && false == bTooShort);
        }
    }

    /**
     * Makes the node resizable while its label is edited.
     */
    @Override
    protected void activate() {
        Object obj = getChangedGraphObject();
        if (obj instanceof DefaultTopoNode) {
            DefaultTopoNode node = (DefaultTopoNode)obj;

            node.setResizability(3);
        }
        super.activate();
    }
    
    /**
     * Applies the edited, truncated or old label to the node.
     */
    @Override
    public void finalizeTool() {
        Object obj = getChangedGraphObject();
        if (obj instanceof DefaultTopoNode) {
            DefaultTopoNode node = (DefaultTopoNode)obj;
            
            // A null old tag or new text counts as "". The comparison is on trimmed text, so a
            // whitespace-only change leaves the tag alone.
            String strOldText = ((null == getOldTagValue()) ? "" : getOldTagValue().toString());
            String strNewText = ((null == getNewText()) ? "" : getNewText().trim());
            if (false == strNewText.equals(strOldText)) {
                // May have to reset the tag to the old value.

                if (m_bValidated) {
                    node.setTag(strNewText, false);
                } else if (m_bTruncate) {
                    // m_bTruncate is set only when validateText saw more than MAX_CHARS
                    // characters. For example, a 300-character label keeps its first 256.
                    node.setTag(strNewText.substring(0, MAX_CHARS), false);
                } else {
                    // Neither validated nor truncation accepted, so the old label is put back.
                    node.setTag(strOldText, false);
                }
            }
        }
        super.finalizeTool();
    }
    
    /**
     *  Validation failures get flagged to the user with a message.
     */
    public boolean validateText() {
        // Both flags start false so an earlier edit's outcome never carries over.
        m_bValidated = false;
        m_bTruncate = false;

        Object obj = getChangedGraphObject();
        if (obj instanceof DefaultTopoNode) {
            String strNewText = getNewText().trim();
            // Empty text leaves both flags false, so finalizeTool restores the old label.
            if (0 == strNewText.length()) {
                WindowUtils.showMessageDialog(getInnerCanvas(),
                        TopoResources.getStr("node.must_have_label"),
                        TopoResources.getStr("node.text_edit_problem.title"),
                        JOptionPane.WARNING_MESSAGE);
            } else if (strNewText.length() <= MAX_CHARS) {
                m_bValidated = true;
            } else {
                int iChoice = WindowUtils.showConfirmDialog(getInnerCanvas(),
                                    TopoResources.getStr("node.text_too_long_truncate", String.valueOf(MAX_CHARS)),
                                    TopoResources.getStr("node.text_edit_problem.title"),
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.WARNING_MESSAGE);
                // Only Yes allows truncation. No or closing the dialog leaves both flags false, so
                // the old label is kept.
                switch (iChoice) {
                case JOptionPane.YES_OPTION:
                    m_bTruncate = true;
                    break;
                default:
                    // default just to be explicit about what's happening.
                    break;
                }
            }
        }

        // Allow the OK button to remain active.
        return true;
    }
}
