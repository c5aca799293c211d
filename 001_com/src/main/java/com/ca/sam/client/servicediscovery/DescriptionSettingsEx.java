/*
 * Variant used for rule-only descriptions: it puts a %TRIPLE_KEYS% token into the static scope
 * pattern and shows triple keys without brackets.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.util.resource.ResourceManager;

public class DescriptionSettingsEx extends DescriptionSettings {
    ModelRepository modelRepo;
    
    public DescriptionSettingsEx() {
        super();
    }

    @Override
    public String getStaticScopePattern() {
        return TAB_2
                + ResourceManager.formatString(DescriptionSettings.class,
                        "static_scope_list", new Object[] {"%TRIPLE_KEYS%"});
    }
    
    @Override
    public String tripleKeyTranslation(String tk) {
            // Returns the key as it is, so "abc" stays "abc".
            return tk;
    }    
}
