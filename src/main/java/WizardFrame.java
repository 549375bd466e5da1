/*
 * Builds a wizard window whose pages sit in a CardLayout, each keyed by its index as a string,
 * with its headline stored at that same index in m_headLines. Back and Next call showPage with the
 * current index minus or plus one, and showPage refuses any index outside the added pages, so
 * navigation stops at the first and last page. Adding a page never updates the headline label, so
 * callers set the first page's headline themselves with setHeadLine. Finish and Cancel don't
 * navigate; they pass one new ActionEvent to each listener in the order the listeners were added.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A wizard window: one page at a time under a headline, with the buttons Back, Next, Finish and
 * Cancel. Finish and Cancel hand the registered listeners an ActionEvent whose action command is
 * "Finish" or "Cancel"; Finish hides the window first.
 */
public class WizardFrame extends JFrame
{
    public WizardFrame(String title)
    {
        super(title);
        getContentPane().add(m_headLine, BorderLayout.NORTH);
        getContentPane().add(m_pages, BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        addButton(buttons, "Back", e -> showPage(m_page - 1));
        addButton(buttons, "Next", e -> showPage(m_page + 1));
        addButton(buttons, "Finish", e -> { setVisible(false); fire("Finish"); });
        addButton(buttons, "Cancel", e -> fire("Cancel"));
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    public void addPage(Component page, String headLine)
    {
        // The card name is the page count taken before the headline is appended, so card "0" pairs
        // with m_headLines.get(0); swapping these two lines would shift every name one index away
        // from its headline.
        m_pages.add(page, String.valueOf(m_headLines.size()));
        m_headLines.add(headLine);
    }

    public void setHeadLine(String headLine)
    {
        m_headLine.setText(headLine);
    }

    public void addActionListener(ActionListener listener)
    {
        m_listeners.add(listener);
    }

    private void addButton(JPanel buttons, String label, ActionListener action)
    {
        JButton button = new JButton(label);
        button.addActionListener(action);
        buttons.add(button);
    }

    private void showPage(int page)
    {
        // With three pages, Next on page 2 asks for 3 and Back on page 0 asks for -1; both return
        // with the page and the headline unchanged, and with no pages every request is refused.
        if(page < 0 || page >= m_headLines.size())
            return;
        m_page = page;
        ((CardLayout)m_pages.getLayout()).show(m_pages, String.valueOf(page));
        setHeadLine(m_headLines.get(page));
    }

    private void fire(String command)
    {
        // Every listener gets the same event object, with this frame as its source.
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
        for(ActionListener listener : m_listeners)
            listener.actionPerformed(event);
    }

    private JLabel m_headLine = new JLabel();
    private JPanel m_pages = new JPanel(new CardLayout());
    private List<String> m_headLines = new ArrayList<>();
    private List<ActionListener> m_listeners = new ArrayList<>();
    /**
     * Starts at 0, the card a CardLayout shows first, so Next first moves to page 1.
     */
    private int m_page;
}
