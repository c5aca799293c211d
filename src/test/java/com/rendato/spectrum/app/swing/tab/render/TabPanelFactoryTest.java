/*
 * Feeds TabPanelFactory two tab-panel elements through an ApplicationConfig held in a
 * sub-application context. The outer context names one sub-app, "tabs", and returns that context
 * for any name asked. The config overrides only its element lookup and its started flag, so the
 * factory sees exactly the two parsed elements. Each built TabPanelProperties is then read back as
 * its name and its shouldDisplayTab result.
 */
package com.rendato.spectrum.app.swing.tab.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rendato.spectrum.app.util.config.ApplicationConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

/**
 * The display-if condition of tab-panel elements, read by TabPanelFactory from a sub-application
 * config and evaluated by the tab's properties when the tabs are built.
 */
class TabPanelFactoryTest {

    /**
     * The entities decode to 2 > 1 && !false, which is true, and to 2 <= 1 || false, which is
     * false; the expected list pairs each name with that result.
     */
    private static final String TABS_XML = "<tabs>"
            + "<tab-panel><name>Shown</name><display-if>2 &gt; 1 &amp;&amp; !false</display-if></tab-panel>"
            + "<tab-panel><name>Hidden</name><display-if>2 &lt;= 1 || false</display-if></tab-panel>"
            + "</tabs>";

    @Test
    void displayIfDecidesWhetherTheTabIsShown() throws Exception {
        // Kept in a list so that every call to getElementIterator starts a fresh iterator over the
        // same elements.
        final List<Element> tabs = new ArrayList<Element>(
                new SAXBuilder().build(new StringReader(TABS_XML)).getRootElement().getChildren("tab-panel"));
        ApplicationConfig config = new ApplicationConfig(null, ApplicationConfig.ATTRIBUTE_NAME) {
            @Override
            public Iterator<Element> getElementIterator(String tag) {
                // Any other tag gets null, so only tab-panel lookups have content.
                return "tab-panel".equals(tag) ? tabs.iterator() : null;
            }

            @Override
            public boolean isStarted() {
                // Reports itself started without any start call having been made.
                return true;
            }
        };
        final DefaultApplicationContext subApp = new DefaultApplicationContext("tabs");
        // Stored under the config's own attribute name and scope in the sub context, where the
        // factory finds it.
        subApp.setContextObject(ApplicationConfig.ATTRIBUTE_NAME, ApplicationConfig.ATTRIBUTE_SCOPE, config);
        ApplicationContext context = new DefaultApplicationContext() {
            @Override
            public String[] getSubAppNames() {
                return new String[] { "tabs" };
            }

            @Override
            public ApplicationContext getSubAppContext(String subAppName) {
                return subApp;
            }
        };

        TabPanelFactory factory = new TabPanelFactory(context, TabPanelFactory.ATTRIBUTE_NAME);
        List<String> shown = new ArrayList<String>();
        // getTabList hands back plain objects; each one is cast to TabPanelProperties to read its
        // name and condition.
        for (Object tab : factory.getTabList(null)) {
            TabPanelProperties properties = (TabPanelProperties) tab;
            shown.add(properties.getName() + "=" + properties.shouldDisplayTab());
        }
        // The order follows the XML, and each name carries its evaluated condition.
        assertEquals(List.of("Shown=true", "Hidden=false"), shown);
    }
}
