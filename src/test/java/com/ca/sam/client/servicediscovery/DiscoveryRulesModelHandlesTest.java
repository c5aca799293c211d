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

/** SDR-11: model handles fetched by MDR key. */
class DiscoveryRulesModelHandlesTest extends DiscoveryRulesEditorBase {

    @Test
    void modelHandlesAreFetchedByMdrKey() throws Exception {
        java.util.concurrent.CompletableFuture<List<CsModelHandle>> found = new java.util.concurrent.CompletableFuture<List<CsModelHandle>>();
        List<MdrID> keys = List.of(new MdrID("Oracle", "db1", "orders"), new MdrID("Apache", "web1", "shop"),
                                   new MdrID("Oracle", "db1", "invoices"));
        new ModelHandleFetchTask(0x10000000000000L, keys, (handles, ids, cbRef) -> found.complete(handles), "ref").performTask();
        assertEquals(List.of(new CsModelHandle(0x10000000000002L), new CsModelHandle(0x10000000000003L)),
                     found.get(20, java.util.concurrent.TimeUnit.SECONDS));
        // another landscape holds none of them
        java.util.concurrent.CompletableFuture<List<CsModelHandle>> none = new java.util.concurrent.CompletableFuture<List<CsModelHandle>>();
        new ModelHandleFetchTask(0x20000000000000L, keys, (handles, ids, cbRef) -> none.complete(handles), "ref").performTask();
        assertEquals(List.of(), none.get(20, java.util.concurrent.TimeUnit.SECONDS));
    }
}
