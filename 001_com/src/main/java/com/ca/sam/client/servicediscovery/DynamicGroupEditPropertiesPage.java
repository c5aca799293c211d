package com.ca.sam.client.servicediscovery;

public class DynamicGroupEditPropertiesPage extends DynamicGroupPropertiesPage
{
    private static final long serialVersionUID = 1L;

    public static String getDescription() {
		// Hides the superclass's static getDescription and uses the descrmodify resource instead.
		return getString("descrmodify");
	}
    public DynamicGroupEditPropertiesPage ()
    {
        super(true);  // say we're in edit mode not new mode
    }
}
