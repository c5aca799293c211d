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

/** SDR-05: an automatic relationship rule changed through its wizard and saved. */
class DiscoveryRulesAutomaticRelationshipTest extends DiscoveryRulesEditorBase {

    @Test
    void automaticRelationshipModifiedThroughItsWizard() throws Throwable {
        EditorMainFrame editor = modify("type=RULE_AUTO_REL");
        // a harmless mistake: no relationship chosen
        choose(editor, "rel_type", "(choose a relationship)");
        waitFor(() -> labels(editor).contains("Choose a relationship."), () -> "labels: " + onEdt(() -> labels(editor)));
        assertTrue(!onEdt(() -> button(editor, "Next >").isEnabled()));
        choose(editor, "rel_type", "Contains");
        RulesResponse stored = finishAndSave(editor);
        assertEquals("Contains", stored.getRulesDRL().getRelationship().get(0).getSemantic(), stored.getRulesXML());
        assertEquals("Application", stored.getRulesDRL().getRelationship().get(0).getSource().getClassName());
    }
}
