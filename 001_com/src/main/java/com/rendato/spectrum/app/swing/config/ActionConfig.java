package com.rendato.spectrum.app.swing.config;

import com.rendato.spectrum.app.util.config.ParamConfig;

/**
 * The class ActionConfig enables access to parameters 
 * in the GUI Config file.
 */
public class ActionConfig extends ParamConfig
{
    /**
     * Default constructor.
     */
    public ActionConfig() {}

    /**
     * Internal copy constructor.
     *
     * @param from the config to copy.
     */
    private ActionConfig(ActionConfig from)
    {
        // Copying is done entirely by the ParamConfig copy constructor; this class adds no state
        // of its own.
        super(from);
    }

    /**
     * Deep copy method, providing the appearance of
     * copy-by-value in the configuration mechanism.
     *
     * @return A new copy of this object.
     */
    public Object clone()
    {
        // Returns an ActionConfig rather than a plain ParamConfig, so a copy keeps its runtime
        // type.
        return new ActionConfig(this);
    }
}
