/*
 * Holds shared Swing toolbar icons and localized menu labels, tooltips, hotkeys and mnemonics as
 * static constants, all computed once when the class is initialized. Java runs static field
 * initializers and static blocks in the order they appear. So the resource bundle is registered
 * first, before any label lookup, and each mnemonic block must sit directly before the constant
 * that reads it. Icons are fetched by resource path through MenuConfigFactory in normal, disabled
 * and rollover variants. Strings and hotkeys come from ResourceManager, keyed by this class plus a
 * short key name. The mutable fields mnemonicStr and rootStr act as scratch variables reused
 * across those initializers.
 */
package com.rendato.spectrum.app.swing.util;

import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.util.resource.ResourceManager;

import javax.swing.Icon;

/**
 * Declared abstract so it cannot be instantiated directly; every member is static and is read
 * straight from the class.
 */
public abstract class StandardLabels
{
    /**
     * Assigned publish in a later static block and then passed as the key for PUBLISH and
     * PUBLISH_HOTKEY; since those constants are built once, changing this field afterwards has no
     * effect on them.
     */
    public static String rootStr = ""; // used to create keys for ResourceManager
    
    /**
     * Scratch value shared by every mnemonic constant: each static block overwrites it with the
     * looked-up mnemonic text, and the Byte constant right after reads it. After initialization it
     * keeps the last value assigned, the text for deselectallMnemonic.
     */
    public static String mnemonicStr;
    // register this package's resource bundle
    static {
        // This registration has to run before the first getMenuString or getHotKey call further
        // down, which textual order guarantees; moving it below those fields would make the
        // lookups run before the bundle is added.
        ResourceManager.addResourceBundle("com.rendato.spectrum.app.swing.util.package");
    }
    
    /**
     * Each action below has a normal, disabled and rollover icon, each loaded once at class
     * initialization from a resource path through MenuConfigFactory.getToolBarIcon.
     */
    public static final Icon CLOSE_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/closeNotification.png");
    public static final Icon CLOSE_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/closeNotificationRollover.png");
    public static final Icon CLOSE_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/closeNotificationDisabled.png");
    
    
    /* Identifiers for 'generic' icons for common functions.
     */
    public static final Icon COPY_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/copyNormal.png");
    public static final Icon COPY_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/copyDisabled.png");
    public static final Icon COPY_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/copyRollover.png");
 
    /**
     * CREATE and REMOVE icons use the generic-prefixed image files rather than files named only
     * for the action.
     */
    public static final Icon CREATE_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/genericCreate.png");
    public static final Icon CREATE_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/genericCreateDisabled.png");
    public static final Icon CREATE_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/genericCreateRollover.png");
     
    public static final Icon CUT_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/cutNormal.png");
    public static final Icon CUT_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/cutDisabled.png");
    public static final Icon CUT_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/cutRollover.png");
    
    /**
     * DELETE icons load from the Clear image files, not from files named for delete.
     */
    public static final Icon DELETE_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/Clear.png");
    public static final Icon DELETE_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/ClearDisabled.png");
    public static final Icon DELETE_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/ClearRollover.png");
    
    public static final Icon EDIT_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/edit.png");
    public static final Icon EDIT_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/edit_disabled.png");
    public static final Icon EDIT_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/edit_rollover.png");
    
    public static final Icon EXPORT_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/export.png");
    public static final Icon EXPORT_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/exportDisabled.png");
    public static final Icon EXPORT_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/exportRollover.png");
    
    public static final Icon IMPORT_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/import.png");
    public static final Icon IMPORT_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/importDisabled.png");
    public static final Icon IMPORT_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/importRollover.png");
    
    
    public static final Icon INFO_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/Info.png");
    public static final Icon INFO_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/InfoDisabled.png");
    public static final Icon INFO_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/InfoRollover.png");
    
    
    
    public static final Icon PASTE_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/pasteNormal.png");
    public static final Icon PASTE_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/pasteDisabled.png");
    public static final Icon PASTE_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/pasteRollover.png");
    
    public static final Icon REFRESH_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/refresh.png");
    public static final Icon REFRESH_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/refreshDisabled.png");
    public static final Icon REFRESH_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/refreshRollover.png");
    
    public static final Icon REMOVE_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/genericRemove.png");
    public static final Icon REMOVE_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/genericRemoveDisabled.png");
    public static final Icon REMOVE_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/genericRemoveRollover.png");
 
    /**
     * Here the rollover icon is declared before the disabled one; the order has no effect because
     * no icon initializer reads another.
     */
    public static final Icon REMOVE_ALARM_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/removeAlarm.png");
    public static final Icon REMOVE_ALARM_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/removeAlarmRollover.png");
    public static final Icon REMOVE_ALARM_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/removeAlarmDisabled.png");

    public static final Icon REMOVE_MODEL_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/ModelRemove.png");
    public static final Icon REMOVE_MODEL_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/ModelRemoveDisabled.png");
    public static final Icon REMOVE_MODEL_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/ModelRemoveRollover.png");
    
    /**
     * SAVE icons come from the topo/images directory, not the app/images directory used by the
     * other groups.
     */
    public static final Icon SAVE_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/topo/images/saveDisk.png");
    public static final Icon SAVE_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/topo/images/saveDiskDisabled.png");
    public static final Icon SAVE_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/topo/images/saveDiskRollover.png");

    /**
     * Filter icons use the filter2 file names for all three variants.
     */
    public static final Icon FILTER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/filter2.png");
    public static final Icon FILTER_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/filter2Disabled.png");
    public static final Icon FILTER_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/filter2Rollover.png");
    
    /* Identifiers for menu labels, tooltips, mnemonics, and hotkeys.
     * The corresponding values are loaded through ResourceManager from
     * this package's resource bundle.
     */
    public static final String ADD = ResourceManager.getMenuString(StandardLabels.class, "add");
    /**
     * Each hotkey reuses the same key as its label, so both entries must exist under that name in
     * the bundle. Every lookup passes StandardLabels.class as the owning class.
     */
    public static final int ADD_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "add");
    public static final String APPLY = ResourceManager.getMenuString(StandardLabels.class, "apply");
    public static final int APPLY_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "apply");
    public static final String BACK = ResourceManager.getMenuString(StandardLabels.class, "back");
    public static final String BROWSE = ResourceManager.getMenuString(StandardLabels.class, "browse");
    public static final String CANCEL = ResourceManager.getMenuString(StandardLabels.class, "cancel");
    public static final int CANCEL_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "cancel");
    static {
        // Loads the cancel mnemonic text into the shared scratch field; this block must stay
        // immediately ahead of CANCELMNEMONIC, which reads mnemonicStr when its own initializer
        // runs.
        mnemonicStr = ResourceManager.getMenuString(StandardLabels.class, "cancelMnemonic");
    }
    /**
     * Takes the first byte of the mnemonic in the platform default charset and boxes it as a Byte;
     * an empty string yields 0. For example, a value of "C" gives getBytes() = {67}, so the
     * constant is 67. A character that encodes to several bytes keeps only its first byte, and the
     * lookup must return a non-null string because length() is called on it.
     */
    public static final Byte CANCELMNEMONIC = ((mnemonicStr.length() < 1) ? (byte) 0 :  mnemonicStr.getBytes()[0]);
    public static final String CLEAR = ResourceManager.getMenuString(StandardLabels.class, "clear");
    public static final int CLEAR_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "clear");
    public static final String CLEAR_ALL = ResourceManager.getMenuString(StandardLabels.class, "clearall");
    public static final int CLEAR_ALL_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "clearall");
    public static final String CLOSE = ResourceManager.getMenuString(StandardLabels.class, "close");
    public static final int CLOSE_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "close");
    public static final String COLLAPSE_ALL = ResourceManager.getMenuString(StandardLabels.class, "collapseall");
    /**
     * Tooltip keys add a TT suffix to the label key, as collapseall and collapseallTT do here.
     */
    public static final String COLLAPSE_ALL_TOOLTIP = ResourceManager.getMenuString(StandardLabels.class, "collapseallTT");
    
    public static final String CONFIRM = ResourceManager.getMenuString(StandardLabels.class, "confirm");
    
    public static final String COPY = ResourceManager.getMenuString(StandardLabels.class, "copy");
    public static final int COPY_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "copy");
    public static final String CREATE = ResourceManager.getMenuString(StandardLabels.class, "create");
    public static final int CREATE_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "create");
    public static final String CUT = ResourceManager.getMenuString(StandardLabels.class, "cut");
    public static final int CUT_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "cut");
    public static final String REFRESH = ResourceManager.getMenuString(StandardLabels.class, "refresh");
    public static final int REFRESH_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "refresh");
    
    /**
     * RESET_DEFAULTS uses the key defaults, and RESET_DEFAULTSTT uses its tooltip key defaultsTT.
     */
    public static final String RESET_DEFAULTS = ResourceManager.getMenuString(StandardLabels.class, "defaults");
    public static final String RESET_DEFAULTSTT = ResourceManager.getMenuString(StandardLabels.class, "defaultsTT");
    
    public static final String RESET = ResourceManager.getMenuString(StandardLabels.class, "reset");
    public static final int RESET_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "reset");
    public static final String RESET_ALL = ResourceManager.getMenuString(StandardLabels.class, "resetall");
    public static final int RESET_ALL_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "resetall");
    public static final String DELETE = ResourceManager.getMenuString(StandardLabels.class, "delete");
    public static final int DELETE_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "delete");
    public static final String EDIT = ResourceManager.getMenuString(StandardLabels.class, "edit");
    public static final int EDIT_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "edit");
    public static final String ERROR = ResourceManager.getMenuString(StandardLabels.class, "error");
    public static final String EXIT = ResourceManager.getMenuString(StandardLabels.class, "exit");
    public static final int EXIT_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "exit");
    
    public static final String EXPAND_ALL = ResourceManager.getMenuString(StandardLabels.class, "expandall");
    public static final String EXPAND_ALL_TOOLTIP = ResourceManager.getMenuString(StandardLabels.class, "expandallTT");
    
    public static final String EXPORT = ResourceManager.getMenuString(StandardLabels.class, "export");
    public static final int EXPORT_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "export");

    public static final String IMPORT = ResourceManager.getMenuString(StandardLabels.class, "import");
    public static final int IMPORT_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "import");

    
    public static final String FILE = ResourceManager.getMenuString(StandardLabels.class, "file");
    public static final int FILE_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "file");
    
    public static final String FILTER = ResourceManager.getMenuString(StandardLabels.class, "filter");
    
    public static final String FROM_LABEL = ResourceManager.getMenuString(StandardLabels.class, "fromLabel");
    public static final String HELP = ResourceManager.getMenuString(StandardLabels.class, "help");
    public static final int HELP_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "help");
    public static final String HIDE = ResourceManager.getMenuString(StandardLabels.class, "hide");
    public static final String MODIFY = ResourceManager.getMenuString(StandardLabels.class, "modify");
    public static final int MODIFY_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "modify");
    public static final String NEW = ResourceManager.getMenuString(StandardLabels.class, "new");
    public static final int NEW_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "new");
    /**
     * The OK key is written in uppercase, unlike most other keys, and resource bundle keys are
     * case-sensitive, so the bundle entry must match exactly.
     */
    public static final String OK = ResourceManager.getMenuString(StandardLabels.class, "OK");
    public static final int OK_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "OK");
    
    static {
        // Reassigning the shared field here replaces the cancel mnemonic text, which
        // CANCELMNEMONIC has already consumed.
        mnemonicStr = ResourceManager.getMenuString(StandardLabels.class, "OKMnemonic");   
    }
    public static final Byte OKMNEMONIC = ((mnemonicStr.length() < 1) ? (byte) 0 :  mnemonicStr.getBytes()[0]);
    
    static {
        // Sets both scratch fields at once: the mnemonic text for publish, and the key root
        // publish used by the two lookups below.
        mnemonicStr = ResourceManager.getMenuString(StandardLabels.class, "publishMnemonic");
        rootStr = "publish";
    }
    /**
     * Reads rootStr, so this line and the hotkey after it resolve with the key publish; they
     * depend on the static block above having run first.
     */
    public static final String PUBLISH = ResourceManager.getMenuString(StandardLabels.class, rootStr);
    public static final int PUBLISH_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, rootStr);
    /**
     * Same first-byte rule as the other mnemonics; mnemonicStr still holds the publishMnemonic
     * text because nothing between the block and this line reassigns it.
     */
    public static final Byte PUBLISHMNEMONIC = ((mnemonicStr.length() < 1) ? (byte) 0 :  mnemonicStr.getBytes()[0]);
    public static final String YES = ResourceManager.getMenuString(StandardLabels.class, "yes");
    public static final String NO = ResourceManager.getMenuString(StandardLabels.class, "no");
    
    public static final String OPEN = ResourceManager.getMenuString(StandardLabels.class, "open");
    public static final int OPEN_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "open");
    public static final String PASTE = ResourceManager.getMenuString(StandardLabels.class, "paste");
    public static final int PASTE_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "paste");
    /**
     * MAKE_CHANGES_PERM is read from the short key perm.
     */
    public static final String MAKE_CHANGES_PERM = ResourceManager.getMenuString(StandardLabels.class, "perm");
    public static final String PRINT = ResourceManager.getMenuString(StandardLabels.class, "print");
    public static final int PRINT_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "print");
    public static final String PRINT_TOOLTIP = ResourceManager.getMenuString(StandardLabels.class, "printTT");
    
    public static final String REMOVE = ResourceManager.getMenuString(StandardLabels.class, "remove");
    
    public static final String RENAME = ResourceManager.getMenuString(StandardLabels.class, "rename");
    
    public static final String SAVE = ResourceManager.getMenuString(StandardLabels.class, "save");
    public static final int SAVE_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "save");
    static {
        mnemonicStr = ResourceManager.getMenuString(StandardLabels.class, "saveMnemonic");
    }
    /**
     * Same empty check and first-byte rule as CANCELMNEMONIC, applied to the saveMnemonic text.
     */
    public static final Byte SAVEMNEMONIC = ((mnemonicStr.length() < 1) ? (byte) 0 :  mnemonicStr.getBytes()[0]);
    public static final String SAVEAS = ResourceManager.getMenuString(StandardLabels.class, "saveAs");
    public static final int SAVEAS_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "saveAs");
    static {
        mnemonicStr = ResourceManager.getMenuString(StandardLabels.class, "saveAsMnemonic");
    }
    /**
     * Reads the saveAsMnemonic text set just above; if this constant were moved ahead of that
     * block, it would take the saveMnemonic value instead.
     */
    public static final Byte SAVEASMNEMONIC = ((mnemonicStr.length() < 1) ? (byte) 0 :  mnemonicStr.getBytes()[0]);
    
    public static final String SEARCH = ResourceManager.getMenuString(StandardLabels.class, "search");
    public static final String NEXT = ResourceManager.getMenuString(StandardLabels.class, "next");
    public static final String PREVIOUS = ResourceManager.getMenuString(StandardLabels.class, "previous");

    public static final String SELECT = ResourceManager.getMenuString(StandardLabels.class, "select");
    public static final int SELECT_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "select");
    
    public static final String SELECTALL = ResourceManager.getMenuString(StandardLabels.class, "selectall");
    public static final int SELECTALL_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "selectall");
    static {
        mnemonicStr = ResourceManager.getMenuString(StandardLabels.class, "selectallMnemonic");
    }
    /**
     * Depends on the selectallMnemonic block directly above; a constant placed between them that
     * reassigned mnemonicStr would change this value.
     */
    public static final Byte SELECTALLMNEMONIC = ((mnemonicStr.length() < 1) ? (byte) 0 :  mnemonicStr.getBytes()[0]);
    
    public static final String DESELECTALL = ResourceManager.getMenuString(StandardLabels.class, "deselectall");
    public static final int DESELECTALL_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "deselectall");
    static {
        mnemonicStr = ResourceManager.getMenuString(StandardLabels.class, "deselectallMnemonic");
    }
    /**
     * DESELECTALLMNEMONIC completes the deselectall family alongside DESELECTALL and
     * DESELECTALL_HOTKEY, all built from keys starting with deselectall.
     */
    public static final Byte DESELECTALLMNEMONIC = ((mnemonicStr.length() < 1) ? (byte) 0 :  mnemonicStr.getBytes()[0]);
    
    public static final String SHOW = ResourceManager.getMenuString(StandardLabels.class, "show");
    public static final String TO_LABEL = ResourceManager.getMenuString(StandardLabels.class, "toLabel");
    
    public static final String VIEW = ResourceManager.getMenuString(StandardLabels.class, "view");
    public static final int VIEW_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "view");
    
    /*Shared tooltips*/
    public static final String COPY_TOOLTIP = ResourceManager.getMenuString(StandardLabels.class, "copyTT");
    /**
     * Shared tooltips follow the same TT suffix rule on the action key, so cut becomes cutTT and
     * delete becomes deleteTT.
     */
    public static final String CUT_TOOLTIP = ResourceManager.getMenuString(StandardLabels.class, "cutTT");
    public static final String DELETE_TOOLTIP = ResourceManager.getMenuString(StandardLabels.class, "deleteTT");
    public static final String REMOVE_TOOLTIP = ResourceManager.getMenuString(StandardLabels.class, "removeTT");
    public static final String PASTE_TOOLTIP = ResourceManager.getMenuString(StandardLabels.class, "pasteTT");
    /**
     * NONE and STOP are plain labels with no hotkey or mnemonic looked up.
     */
    public static final String NONE = ResourceManager.getMenuString(StandardLabels.class, "none");
    public static final String STOP = ResourceManager.getMenuString(StandardLabels.class, "stop");
    /** Label for no access. */
    public static final String NO_ACCESS = ResourceManager.getMenuString(StandardLabels.class, "noAccess");
    
    /**
     * contactSupport serves as the key for both the label and its hotkey.
     */
    public static final String CONTACT_SUPPORT = ResourceManager.getMenuString(StandardLabels.class, "contactSupport");
    public static final int CONTACT_SUPPORT_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "contactSupport");
    
    /**
     * REMOVE_SELECTED_PROMPT is read from removePrompt and CONFIRM_REMOVE from confirmRemove;
     * neither has a hotkey.
     */
    public static final String REMOVE_SELECTED_PROMPT = ResourceManager.getMenuString(StandardLabels.class, "removePrompt");
    
    public static final String CONFIRM_REMOVE = ResourceManager.getMenuString(StandardLabels.class, "confirmRemove");
    
    public static final String INFORMATION = ResourceManager.getMenuString(StandardLabels.class, "information");
    
    public static final String WARNING = ResourceManager.getMenuString(StandardLabels.class, "warning");
    
    public static final String SEND = ResourceManager.getMenuString(StandardLabels.class, "send");
    
    public static final String MORE = ResourceManager.getMenuString(StandardLabels.class, "more");
    /**
     * Last initializer in the class; a constant added after it still runs after the bundle
     * registration near the top, so its lookup sees the registered bundle.
     */
    public static final int MORE_HOTKEY = ResourceManager.getHotKey(StandardLabels.class, "more");
}
