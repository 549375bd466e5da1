import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * A panel that lays out its entries as a two-column table, a label and its field a row, in the
 * order they are made.
 */
public class TablePropertyPane extends JPanel
{
    public TablePropertyPane()
    {
        super(new GridBagLayout());
    }

    public JTextField MakeEntry(String label)
    {
        JTextField field = new JTextField(30);
        addRow(label, field);
        return field;
    }

    public JTextArea MakeEntryML(String label, int rows)
    {
        JTextArea area = new JTextArea(rows, 30);
        addRow(label, new JScrollPane(area));
        return area;
    }

    private void addRow(String label, JComponent field)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = m_rows++;
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.NORTHWEST;
        add(new JLabel(label), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        add(field, c);
    }

    private int m_rows;
}
