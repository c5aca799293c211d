package com.ca.sam.client.servicediscovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.ca.sam.common.GenericRequest;
import com.ca.sam.common.catalyst.MdrID;
import com.ca.ssa.servicediscovery.client.UnscopedRelationship;
import com.ca.sam.common.servicediscovery.PublishRequest;
import com.ca.sam.common.servicediscovery.RulesRequest;
import com.ca.sam.common.servicediscovery.RulesResponse;
import com.rendato.spectrum.app.client.jnlp.ClientAppBase;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.util.MutableInt;
import com.rendato.spectrum.app.client.jnlp.ThreePanelConsoleView;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.server.StandInServer;
import standin.server.Store;

/** SDR-04, SDR-09: a dynamic group made through its wizard and saved, its service model made in the store. */
class DiscoveryRulesDynamicGroupTest extends DiscoveryRulesEditorBase {

    @Test
    void newDynamicGroupThroughItsWizard() throws Throwable {
        EditorMainFrame editor = openEditor();
        JTree tree = find(editor, JTree.class);
        waitFor(() -> { expandAll(tree); return tree.getRowCount() > 2; }, () -> "tree rows: " + onEdt(() -> rows(tree)));
        select(tree, "DynamicGroups Folder");
        popupItem(editor, tree, "New Dynamic Group...");
        // a harmless mistake: no group name yet, so the wizard asks for one and Next stays off
        waitFor(() -> labels(editor).contains("Enter a group name."), () -> "labels: " + onEdt(() -> labels(editor)));
        assertTrue(!onEdt(() -> button(editor, "Next >").isEnabled()));
        JTextField name = namedWhenShown(editor, JTextField.class, "group_name");
        SwingUtilities.invokeAndWait(() -> name.setText("Web Tier"));
        waitFor(() -> labels(editor).contains("New service"), () -> "labels: " + onEdt(() -> labels(editor)));
        click(editor, "Next >");
        JComboBox<?> relType = namedWhenShown(editor, JComboBox.class, "rel_type");
        choose(editor, null, "Application");
        choose(editor, "rel_type", "Contains");
        click(editor, "Next >");
        click(editor, "Finish");
        waitFor(() -> { expandAll(tree); return rows(tree).toString().contains("groupName=Web Tier"); },
                () -> "tree rows: " + onEdt(() -> rows(tree)) + " labels " + onEdt(() -> labels(editor)));
        answer = Integer.valueOf(JOptionPane.YES_OPTION); // save despite the topology warnings
        click(editor, "Save");
        waitFor(() -> messages.contains("Save Discovery Rules: The discovery rules were saved."), () -> "messages " + messages);
        RulesResponse stored = storedRules(editor.domainID);
        assertEquals(4, stored.getVersionInfo().getRevision().intValue());
        assertEquals("admin", stored.getVersionInfo().getUserOfChange());
        assertTrue(stored.getRulesDRL().getDynamicGroup().stream().anyMatch(g -> g.getGroupName().equals("Web Tier")
            && g.getSemantic().equals("Contains") && g.getTarget().getClassName().equals("Application")), stored.getRulesXML());
        // the group's service model is made in the store, of the service class
        assertEquals(List.of("Web Tier"), services(editor.domainID, "Web Tier"));
    }
}
