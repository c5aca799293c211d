/*
 * Holds an audit configuration: a current level plus a list of audit types, each owning its
 * actions. Each action carries default on/off flags for the low, medium and high levels and a
 * DEFAULT, ON or OFF setting of its own.
 */
package com.ca.sam.common.audit;

import java.util.ArrayList;

public class AuditConfig implements Cloneable {
    public enum AuditLevels {
        NONE, LOW, MEDIUM, HIGH
    }

    public enum DesiredSettings {
        DEFAULT, ON, OFF
    }

    public class AuditAction {
        public int actionId;
        public String actionLbl;
        public boolean defaultLow;
        public boolean defaultMedium;
        public boolean defaultHigh;
        public DesiredSettings currentSetting;
    }

    public class AuditType {
        public int typeId;
        public String typeLbl;
        public String typeDesc;
        public ArrayList<AuditAction> actions = new ArrayList<>();
    }

    public boolean initialized = false;
    public AuditLevels currentLevel;
    public ArrayList<AuditType> types;

    public AuditConfig() {
        types = new ArrayList<>();
    }


    @Override
    public Object clone() {
        AuditConfig ac = null;
        try {
            // super.clone copies fields only, so the clone shares the same types list and action
            // objects with the original.
            ac = (AuditConfig) super.clone();
        } catch (CloneNotSupportedException e) { }
        return ac;
    }

    public AuditConfig setAllAuditLevel(AuditLevels level, AuditConfig ac) {
        // The level is set on this object, but the reset below runs over the passed config, which
        // is then returned; ac must not be null.
        currentLevel = level;

        // reset all type actions to their default setting.
        for (AuditType aType : ac.types) {
            for (AuditAction anAction : aType.actions) {
                anAction.currentSetting = DesiredSettings.DEFAULT;
            }
        }
        return ac;
    }
}
