/*
 * Swing panel that compiles a regular expression typed by the user and shows whether it is valid
 * and whether it finds or matches a test text, optionally with the result inverted. buildUI lays
 * out the labels and fields, and init must then set the match and operation types that evaluate
 * relies on. setPattern, setText and every keystroke in either field queue evaluate on the event
 * dispatch thread. Each evaluation reads the pattern field, updates the two yes/no labels and
 * reports validity and pattern text to the single registered listener.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.MessageFormat;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
 * The <strong>RegexTesterWidget</strong> class implements a simple tester of
 * (java) regular expressions.
 */
public class RegexTesterWidget extends JPanel {

    private static final long            serialVersionUID = 3100L;

    public static enum MATCH_METHOD {
        MATCHES, NOT_MATCHES
    };

    public static enum REGEX_OP {
        FIND, MATCH
    };

    private MATCH_METHOD                 m_matchType;
    private REGEX_OP                     m_opType;
    private boolean                      m_bIgnoreCase;

    /**
     * True for MATCHES and false for NOT_MATCHES; evaluate inverts the raw match result when
     * false.
     */
    private boolean                      m_bStraightMatch;
    /**
     * Refreshed from the pattern field by each evaluation, so it tracks what the user typed, not
     * only what setPattern passed.
     */
    private String m_strPattern;
    private boolean                      m_bHasValidPattern;
    private RegexTesterWidgetPatternListener m_changeListener;

    private JLabel                       m_lblOperation;
    private JLabel                       m_txtOperation;
    private JLabel                       m_lblPattern;
    private JLabel                       m_lblValid;
    private YesNoLabel                   m_lblValidRes;
    private JTextField                   m_txtPattern;
    private JLabel                       m_lblText;
    private JLabel                       m_lblMatch;
    private YesNoLabel                   m_lblMatchRes;
    private JTextArea                    m_txtText;

    /**
     * Constructor
     * 
     * @param context
     */
    public RegexTesterWidget(ApplicationContext context) {
        buildUI();
        m_bHasValidPattern = false;
        m_changeListener = null;
    }

    protected void buildUI() {
        m_lblOperation = new JLabel(ResourceManager.getString(this.getClass(), "Operation"));
        m_txtOperation = new JLabel("");
        m_lblPattern = new JLabel(ResourceManager.getString(this.getClass(), "RegexPattern"));
        m_lblValid = new JLabel(ResourceManager.getString(this.getClass(), "Valid"));
        m_lblValidRes = new YesNoLabel(true, false);
        m_txtPattern = new JTextField();
        m_lblText = new JLabel(ResourceManager.getString(this.getClass(), "TestText"));
        // Placeholder until init picks the result caption from the match and operation types.
        m_lblMatch = new JLabel("???");
        m_lblMatchRes = new YesNoLabel(true, true);
        m_txtText = new JTextArea();

        m_txtText.setFont(m_txtPattern.getFont());

        m_txtText.setBorder(new BevelBorder(BevelBorder.LOWERED));

        GroupLayout widgetLayout = new GroupLayout(this);
        this.setLayout(widgetLayout);

        widgetLayout.setAutoCreateContainerGaps(true);
        widgetLayout.setAutoCreateGaps(true);

        // Each label row has a gap that can grow without limit, pushing the validity or match
        // caption and its fixed 40 pixel result label to the right edge.
        widgetLayout.setHorizontalGroup(widgetLayout.createParallelGroup()
                .addGroup(GroupLayout.Alignment.LEADING, widgetLayout.createSequentialGroup().addComponent(m_lblOperation).addComponent(m_txtOperation))
                .addGroup(GroupLayout.Alignment.LEADING, widgetLayout.createSequentialGroup().addComponent(m_lblPattern).addGap(0, 0, Integer.MAX_VALUE).addComponent(m_lblValid).addComponent(m_lblValidRes, 40, 40, 40))
                .addComponent(m_txtPattern)
                .addGroup(GroupLayout.Alignment.LEADING, widgetLayout.createSequentialGroup().addComponent(m_lblText).addGap(0, 0, Integer.MAX_VALUE).addComponent(m_lblMatch).addComponent(m_lblMatchRes, 40, 40, 40))
                .addComponent(m_txtText));

        // The pattern field uses default sizes (-1), while the test area starts at 100 pixels and
        // may grow without limit, so it absorbs any extra height.
        widgetLayout.setVerticalGroup(widgetLayout.createSequentialGroup()
                .addGroup(widgetLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(m_lblOperation).addComponent(m_txtOperation))
                .addGroup(widgetLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(m_lblPattern).addComponent(m_lblValid).addComponent(m_lblValidRes))
                .addComponent(m_txtPattern, -1, -1, -1)
                .addGroup(widgetLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(m_lblText).addComponent(m_lblMatch).addComponent(m_lblMatchRes))
                .addComponent(m_txtText, 100, 100, Integer.MAX_VALUE));

        // Key listeners run before the typed character reaches the document, which is why
        // updateState defers evaluation instead of evaluating here.
        m_txtText.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
                updateState();
            }

            public void keyReleased(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }
        });
        // Same deferred evaluation for edits to the pattern itself.
        m_txtPattern.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
                updateState();
            }

            public void keyReleased(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }
        });
    }

    /**
     * Initialize the state of the widget
     * 
     * @param matchType
     * @param opType
     * @param ignoreCase
     * @param pattern
     * @param text
     * @return true if request is valid and initialization was successful
     */
    public boolean init(MATCH_METHOD matchType, REGEX_OP opType, boolean ignoreCase, String pattern, String text) {
        // A null type returns false and leaves the previous state untouched; evaluate switches on
        // m_opType, so it must not run before a successful init.
        if (null == matchType) {
            return false;
        }
        if (null == opType) {
            return false;
        }

        m_matchType = matchType;
        m_opType = opType;
        m_bIgnoreCase = ignoreCase;
        m_bStraightMatch = (m_matchType == MATCH_METHOD.MATCHES);

        // Builds the operation line from the MatchFormat template, filled with the localized match
        // type name and a case sensitivity word.
        m_txtOperation.setText(MessageFormat.format(ResourceManager.getString(this.getClass(), "MatchFormat"), ResourceManager
                .getString(this.getClass(), m_matchType.name()), ResourceManager.getString(this.getClass(), m_bIgnoreCase ? "CaseIgnore" : "CaseSensitive")));

        String strMatchLabel = "???";
        // Picks the result caption from the two types; for example, NOT_MATCHES with FIND gives
        // the NotFound text.
        switch (matchType) {
        case MATCHES:
            switch (opType) {
            case FIND:
                strMatchLabel = ResourceManager.getString(this.getClass(), "Found");
                break;
            case MATCH:
                strMatchLabel = ResourceManager.getString(this.getClass(), "Matched");
                break;
            }
            break;
        case NOT_MATCHES:
            switch (opType) {
            case FIND:
                strMatchLabel = ResourceManager.getString(this.getClass(), "NotFound");
                break;
            case MATCH:
                strMatchLabel = ResourceManager.getString(this.getClass(), "NotMatched");
                break;
            }
            break;
        }
        // Keeps the current caption if the resource lookup yields null.
        if (null != strMatchLabel) {
            m_lblMatch.setText(strMatchLabel);
        }

        // setPattern and setText each queue an evaluation too, so three are queued; each reads the
        // current fields, so the repeats normally give the same result.
        setPattern(pattern);
        setText(text);
        updateState();
        return true;
    }

    /**
     * Request the regular expression that was last evaluated by the tester.
     * 
     * @param pattern Unused
     * @return the pattern
     */
    public String getPattern(String pattern) {
        // Ignores its argument and returns the string read by the latest evaluation, or the one
        // passed to setPattern if none has run since.
        return m_strPattern;
    }

    /**
     * Set the pattern that has to be tested
     * 
     * @param pattern The pattern
     */
    public void setPattern(String pattern) {
        m_strPattern = pattern;
        m_txtPattern.setText(pattern);
        updateState();
    }

    /**
     * Set the text to test the pattern against
     * 
     * @param text
     */
    public void setText(String text) {
        m_txtText.setText(text);
        updateState();
    }

    /**
     * Callable from any thread; the evaluation itself runs on the event dispatch thread after
     * pending events such as the current keystroke.
     */
    public void updateState() {
        // SwingUtilities.invokeLater() will queue the Runnable in the event
        // dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                evaluate();
            }
        });
    }

    private void evaluate() {
        boolean bIsValidPattern = false;

        // Reads the field rather than m_strPattern, so both typed edits and setPattern calls are
        // covered.
        m_strPattern = m_txtPattern.getText();

        // UNICODE_CASE accompanies CASE_INSENSITIVE so case folding covers non-ASCII letters; a
        // syntax error throws PatternSyntaxException, a subclass of the IllegalArgumentException
        // caught below.
        try {
            // Compile the regular expression
            Pattern pattern = Pattern.compile(m_strPattern, (m_bIgnoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0));
            bIsValidPattern = true; // we only get here if pattern is formally
                                    // valid

            boolean bMatches = false;
            // FIND succeeds if any substring matches, MATCH only if the whole text does. For
            // example, pattern "b" on "abc" finds but does not match, and NOT_MATCHES shows the
            // opposite of each.
            switch (m_opType) {
            case FIND:
                bMatches = pattern.matcher(m_txtText.getText()).find();
                break;
            case MATCH:
                bMatches = pattern.matcher(m_txtText.getText()).matches();
                break;
            }
            m_lblMatchRes.setState((m_bStraightMatch ? bMatches : !bMatches));
        } catch (IllegalArgumentException ex) {
            // Invalid pattern
            m_lblMatchRes.setState(false);
        }
        // Update the "valid" state
        m_lblValidRes.setState(bIsValidPattern);

        // Notify listeners of state change
        if (null != m_changeListener) {
            // Listener failures are swallowed, so the validity label and flag are still updated.
            try {
                m_changeListener.patternChanged(bIsValidPattern, m_strPattern);
            } catch (Throwable t) {
            }
        }
        // Set after notification, so during the callback hasValidPattern still reports the
        // previous evaluation.
        m_bHasValidPattern = bIsValidPattern;
    }

    /**
     * @return true if the pattern applied to the test text is valid
     */
    public boolean hasValidPattern() {
        return m_bHasValidPattern;
    }

    /**
     * Holds a single listener; a later call replaces it, and passing null stops notifications.
     */
    public void addPatternStateListener(RegexTesterWidgetPatternListener listener) {
        m_changeListener = listener;
    }
}
