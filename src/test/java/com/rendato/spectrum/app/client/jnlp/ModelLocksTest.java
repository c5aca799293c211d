package com.rendato.spectrum.app.client.jnlp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.topo.client.lock.ModelLockManager;
import com.rendato.spectrum.app.topo.client.lock.ModelLocker;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.resource.ResourceManager;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.omg.CORBA.StringHolder;

/**
 * Model locks through the console's ModelLockManager (registered in config), behind the
 * licence check, against the stand-in: two models locked for editing; a second editor of a locked
 * model is refused with the manager's message; after the unlock the model can be locked again.
 */
@Timeout(240)
class ModelLocksTest {

    private static final CsModelHandle DATABASE = new CsModelHandle(0x10000000000002L);
    private static final CsModelHandle WEB_SERVER = new CsModelHandle(0x10000000000003L);

    @Test
    void modelsAreLockedOnceAndUnlocked() throws Exception {
        try (ConsoleUnderTest console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin")) {
            console.openConsole();
            ModelLockManager locks = (ModelLockManager) ContextFactory.getContextObject(
                ModelLockManager.ATTRIBUTE_NAME, ModelLockManager.ATTRIBUTE_SCOPE, console.context);
            ModelLocker editor = (mh, message) -> { };
            ModelLocker otherEditor = (mh, message) -> { };

            StringHolder error = new StringHolder();
            assertTrue(locks.lockModel(DATABASE, editor, error), "Database: " + error.value);
            assertTrue(locks.lockModel(WEB_SERVER, editor, error), "Web Server: " + error.value);

            // a second editor of the locked model is refused, naming it
            StringHolder refused = new StringHolder();
            assertFalse(locks.lockModel(DATABASE, otherEditor, refused));
            assertEquals(ResourceManager.formatString(ModelLockManager.class, "alreadyLocked", new Object[] { "Database" }),
                         refused.value);

            locks.unlockModel(DATABASE, editor);
            assertTrue(locks.lockModel(DATABASE, otherEditor, error), "after unlock: " + error.value);
            assertTrue(locks.getLocks(DATABASE, null).isEmpty(), "the user's own lock is no other holder's");

            // unlocked with a parent window (as the service editor does), the model can be locked again
            locks.unlockModel(WEB_SERVER, editor, new JPanel());
            assertTrue(locks.lockModel(WEB_SERVER, otherEditor, error), "after unlock with a parent: " + error.value);
        }
    }
}
