/*
 * Applies a shared scroll-increment preference to a scroll pane's scroll bars and keeps it
 * current. Each time a vertical or horizontal bar is installed, the pane looks up a preference
 * manager once, registers itself as a listener, and sets both bars' unit increment from the
 * "common" scroll-increment value, or 50 when no manager is found. Later preference changes arrive
 * through valueChanged and reapply the value. dispose unregisters the listener and drops the
 * manager.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceEvent;
import com.rendato.spectrum.app.util.preferences.PreferenceListener;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;

import java.awt.Component;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 *
 * JPreferenceScrollPane implements JScrollPane but with Applications Manager
 * scrolling user preferences: ScrollPane Scroll Increment.
 * If the preferences are not initialized, 50 is set as the single unit increment
 * for vertical and horizontal scroll bars.
 */
public class JPreferenceScrollPane extends JScrollPane implements PreferenceListener, Disposable {
  private static final long serialVersionUID = 1L;
  public static final String SCROLL_INCREMENT_PREF = "scroll-increment";
  public static final int DEFAULT_SCROLL_UNIT_INCREMENT = 50; 
  private PreferenceManager preferenceManager;

  /**
   * JScrollPane's constructors install their bars through the overridden setters below, so the
   * preference is applied during construction.
   */
  public JPreferenceScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
    super(view, vsbPolicy, hsbPolicy);
  }

  public JPreferenceScrollPane(Component view) {
    super(view);
  }

  public JPreferenceScrollPane(int vsbPolicy, int hsbPolicy) {
    super(vsbPolicy, hsbPolicy);
  }

  public JPreferenceScrollPane() {
  } 

  @Override
  public void setVerticalScrollBar(JScrollBar verticalScrollBar) {
    super.setVerticalScrollBar(verticalScrollBar);
    setScrollUnitIncrementPref();
  }

  @Override
  public void setHorizontalScrollBar(JScrollBar horizontalScrollBar) {
    super.setHorizontalScrollBar(horizontalScrollBar);
    setScrollUnitIncrementPref();
  }

  /**
   * Both bars get the same increment, and a bar not yet installed is skipped until its own setter
   * runs; for example, a stored value of 20 makes each arrow click move 20 pixels, while a missing
   * manager gives 50.
   */
  private void setScrollUnitIncrementPref() {
    PreferenceManager pm = getOrCreatePreferenceManager();
    int increment = pm == null ? DEFAULT_SCROLL_UNIT_INCREMENT : pm.getInteger("common", SCROLL_INCREMENT_PREF, DEFAULT_SCROLL_UNIT_INCREMENT);
    if(verticalScrollBar != null) {
      verticalScrollBar.setUnitIncrement(increment);
    }

    if(horizontalScrollBar != null) {
      horizontalScrollBar.setUnitIncrement(increment);
    }
  }

  @Override
  public void valueChanged(PreferenceEvent e) {
    // Events for other preference names are ignored.
    if(SCROLL_INCREMENT_PREF.equals(e.getPreferenceName())) {
      setScrollUnitIncrementPref();
    }
  }

  public void dispose() {
    if(preferenceManager != null) {
      preferenceManager.removePreferenceListener("common", SCROLL_INCREMENT_PREF, this);
      preferenceManager = null;
    }

    Disposer.defaultDispose(this);
  }

  private PreferenceManager getOrCreatePreferenceManager() {
    if(preferenceManager == null) {
      ApplicationContext appContext = new DefaultApplicationContext();

      // Any failure in lookup or registration is caught; if the field stays null, the lookup is
      // retried on the next call and the default increment is used meanwhile.
      try {
        preferenceManager = (PreferenceManager) ContextFactory.getContextObject("com.rendato.PreferenceManager", "global", appContext);
        preferenceManager.addPreferenceListener("common", SCROLL_INCREMENT_PREF, this);
      } catch(Throwable t) {}
    }

    return preferenceManager;
  }
}
