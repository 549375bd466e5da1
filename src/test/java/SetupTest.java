/*
 * Drives the installer window through its wizard buttons and checks headlines, field defaults,
 * dialog messages, installed files, registry lines and whether exit was reached. start deletes the
 * registry file, sets a fresh splash window and overrides exit so that it only records the call.
 * press clicks a button on the event thread while the test thread closes each dialog the click
 * raises and keeps its message, so a modal dialog can't stall a test. After each test every window
 * is disposed, so no frame or dialog is left for the next test's searches.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** Runs from stubs/ with REGISTRY pointing into target/ (see pom.xml). */
public class SetupTest
{
    static final String KEY = "\\RVS\\Confman2\\User\\";
    /**
     * Each start deletes this file, so if it is absent afterwards, that test wrote no registry
     * entry.
     */
    final Path registry = Path.of(System.getenv("REGISTRY"));
    boolean exited;

    Setup start() throws Exception
    {
        Files.deleteIfExists(registry);
        Setup.m_SplashWin = new JWindow();
        // Overriding exit keeps the JVM running and turns the call into a flag that the tests
        // assert.
        return new Setup() {
            void exit()
            {
                exited = true;
            }
        };
    }

    @After
    public void closeWindows()
    {
        for(Window w : Window.getWindows())
            w.dispose();
    }

    /**
     * Depth-first search in component order that returns the first match or null; a matching
     * container is returned before its children are searched.
     */
    static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test)
    {
        for(Component child : c.getComponents())
        {
            if(type.isInstance(child) && test.test(type.cast(child)))
                return type.cast(child);
            if(child instanceof Container)
            {
                T found = find((Container)child, type, test);
                if(found != null)
                    return found;
            }
        }
        return null;
    }

    static boolean headLine(Setup s, String text)
    {
        // Only a showing label counts, so a label with the same text that isn't on screen won't
        // satisfy the check.
        return find(s, JLabel.class, l -> l.isShowing() && text.equals(l.getText())) != null;
    }

    /** Presses a wizard button and dismisses each dialog it raises, returning their messages. */
    static List<String> press(Setup s, String button) throws Exception
    {
        List<String> messages = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // If the click opens a modal dialog, doClick doesn't return until that dialog closes, so
        // the latch stays closed; every 50 ms the loop below records and disposes each showing
        // dialog. A Finish that raises two dialogs one after the other therefore yields both
        // messages in order.
        SwingUtilities.invokeLater(() -> {
            find(s, AbstractButton.class, b -> button.equals(b.getText())).doClick();
            done.countDown();
        });
        while(!done.await(50, TimeUnit.MILLISECONDS))
            for(Window w : Window.getWindows())
                if(w instanceof JDialog && w.isShowing())
                {
                    messages.add(find((JDialog)w, JOptionPane.class, p -> true).getMessage().toString());
                    // Disposing on the event thread and waiting for it means the dialog is no
                    // longer showing at the next poll, so its message isn't recorded twice.
                    SwingUtilities.invokeAndWait(w::dispose);
                }
        return messages;
    }

    @Test
    public void startShowsSplashCentredThenFirstPage() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> Setup.main(new String[0]));
        Dimension image = Setup.m_SplashWin.getContentPane().getComponent(0).getPreferredSize();
        assertEquals(new Dimension(400, 300), image);
        Dimension screen = Setup.m_SplashWin.getToolkit().getScreenSize();
        // The splash is expected to be centred: on a 1920 by 1080 screen, (1920 - 400) / 2 = 760
        // and (1080 - 300) / 2 = 390.
        assertEquals(new Point((screen.width - 400) / 2, (screen.height - 300) / 2),
            Setup.m_SplashWin.getLocation());
        assertFalse(Setup.m_SplashWin.isVisible());
        Setup s = null;
        // The showing Setup frame is taken as the wizard that main opened.
        for(Frame f : Frame.getFrames())
            if(f instanceof Setup && f.isShowing())
                s = (Setup)f;
        assertEquals("Confman 2.0b2 Installer", s.getTitle());
        assertTrue(headLine(s, "Select an installation directory"));
        assertEquals(System.getProperty("user.home") + "/confman", s.m_dirPanel.m_directory.getText());
    }

    @Test
    public void nextAndBackMoveThroughPagesWithTheirHeadLines() throws Exception
    {
        Setup s = start();
        press(s, "Next");
        assertTrue(headLine(s, "Enter your personal properties") && s.m_namePanel.isShowing());
        press(s, "Next");
        assertTrue(headLine(s, "Enter Conference Addresses") && s.m_confPanel.isShowing());
        press(s, "Back");
        assertTrue(headLine(s, "Enter your personal properties") && s.m_namePanel.isShowing());
    }

    @Test
    public void cancelExits() throws Exception
    {
        Setup s = start();
        assertEquals(List.of(), press(s, "Cancel"));
        assertTrue(exited);
    }

    @Test
    public void finishWithAnEmptyRequiredFieldShowsItsErrorAndTheWizardAgain() throws Exception
    {
        Setup s = start();
        // The time stamp gives a path no earlier run has made, so dest.exists() below can only be
        // true if this test created it.
        File dest = new File("../target/never-" + System.nanoTime());
        s.m_dirPanel.m_directory.setText("");
        s.m_namePanel.m_mailAddress.setText("a@b.c");
        // The empty directory is reported even though the mail address is filled, and the wizard
        // is shown again rather than closed.
        assertEquals(List.of("The directory field must contain a valid entry."), press(s, "Finish"));
        assertTrue(s.isShowing());
        s.m_dirPanel.m_directory.setText(dest.getPath());
        s.m_namePanel.m_mailAddress.setText("");
        assertTrue(press(s, "Finish").get(0).startsWith("The mail address field must contain"));
        assertTrue(s.isShowing());
        assertFalse(exited || dest.exists() || Files.exists(registry));
    }

    @Test
    public void finishInstallsFilesAndWritesTheRegistry() throws Exception
    {
        Setup s = start();
        // The space and the canonical path test that a name with a space installs, and make dest
        // match the exact path that the success message prints.
        String dest = new File("../target/inst " + System.nanoTime()).getCanonicalPath();
        s.m_dirPanel.m_directory.setText(dest);
        s.m_namePanel.m_forename.setText("Ada Mary");
        s.m_namePanel.m_mailAddress.setText("ada@example.org");
        // The newline in the hosts field must reach the registry as the two characters backslash
        // and n, as the expected line shows.
        s.m_confPanel.m_confman1Hosts.setText("host1\nhost2");
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // Standard output is captured during the install so the log can be checked for the
        // installed script; the original stream is restored in finally even if press throws.
        System.setOut(new PrintStream(console, true));
        List<String> messages;
        try
        {
            messages = press(s, "Finish");
        }
        finally
        {
            System.setOut(out);
        }
        assertEquals(List.of("Start the installation.\nThis will take up to several minutes.",
            "Installation succeeded.\nStart Confman 2.0 with " + dest + "/bin/confman.sh"), messages);
        assertTrue(console.toString().contains("bin/confman.sh"));
        assertTrue(new File(dest, "bin/confman.sh").canExecute());
        assertEquals(List.of(KEY + "FirstName=Ada Mary", KEY + "LastName=", KEY + "Position=",
            KEY + "Organization=", KEY + "MailAddress=ada@example.org", KEY + "Phone=",
            KEY + "SipAddress=", KEY + "Confman1Hosts=host1\\nhost2"), Files.readAllLines(registry));
        assertTrue(exited);
    }

    @Test
    public void failedCopyWritesNoRegistryEntry() throws Exception
    {
        Setup s = start();
        // The temporary file is a regular file, so file + "/inst" can't be created as a directory;
        // the copy fails, and its message is the second one, after the start notice.
        File file = File.createTempFile("setup", null, new File("../target"));
        s.m_dirPanel.m_directory.setText(file + "/inst");
        s.m_namePanel.m_mailAddress.setText("ada@example.org");
        assertEquals("Installation failed. Exiting.", press(s, "Finish").get(1));
        assertFalse(Files.exists(registry));
        assertTrue(exited);
    }
}
