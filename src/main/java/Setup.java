/*
 * A Swing installer that shows a splash window and then a three-page wizard asking for an install
 * directory, personal details and conference addresses. On Finish, each page's validateValues runs
 * in page order. If all of them pass, install runs ./copy-files.sh with the directory and echoes
 * its output through a reader thread, then writes each name and conference value through
 * ./regtest. Pages hand values back as key/value ConfigValue pairs. The static splash window must
 * be set by main before a Setup is constructed, since the constructor hides it.
 */
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JWindow;

public class Setup extends WizardFrame
{
    /**
     * Assigned in main and hidden at the end of the Setup constructor.
     */
    static JWindow m_SplashWin;

    //inner class ConfigValue
	class ConfigValue
    {
        /**
         * ConfigValue is an inner class, so the static panels build it through a Setup reference
         * with setup.new.
         */
        public ConfigValue(String key, String value)
        {
            m_key = key;
            m_value = value;
        }

        /**
         * The key is a registry-style path or a plain name, and the value is the field text
         * exactly as typed.
         */
        public String m_key, m_value;
    }

    //inner class DirectoryPanel
    static class DirectoryPanel extends TablePropertyPane
    {
        /**
         * Back-reference needed only to create ConfigValue instances, because this panel class is
         * static.
         */
        private Setup setup;
        
        public DirectoryPanel(Setup setup)
        {
        	this.setup = setup;
            m_directory = MakeEntry("Installation directory");
            // Defaults to the user's home plus "/confman", e.g. "/home/user/confman".
            m_directory.setText
                (System.getProperties().getProperty("user.home")+ "/confman");
        }
        public void onConfigUpdate()
        {
        }
        /**
         * install reads m_directory directly and never calls this method, so this pair is not
         * written to the registry.
         */
        public ConfigValue [] getConfigValues()
        {
            return new ConfigValue [] {
            		setup.new ConfigValue("InstallDirectory", m_directory.getText())
                };
        }
        public void setConfigValues()
        {
        }
        public boolean validateValues()
        {
            // Only the empty string is rejected; a value of spaces passes.
            if(m_directory.getText().equals(""))
            {
                JOptionPane.showMessageDialog(this,
                    "The directory field must contain a valid entry.",
                    "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return true;
        }

        JTextField m_directory;
    }

    //inner class NamePanel
    static class NamePanel extends TablePropertyPane
    {
        private Setup setup;

        public NamePanel(Setup setup)
        {
        	this.setup = setup;
            m_forename = MakeEntry("Forename ");
            m_surname = MakeEntry("Surname ");
            m_position = MakeEntry("Position ");
            m_organization = MakeEntry("Organization ");
            m_phoneNumber = MakeEntry("Phone number ");
            m_mailAddress = MakeEntry("EMail address ");
        }
        public void onConfigUpdate()
        {
        }
        public ConfigValue [] getConfigValues()
        {
            // In Java source "\\" is one backslash, so the first key is
            // \RVS\Confman2\User\FirstName; install writes these in this order and stops at the
            // first failure.
            return new ConfigValue [] {
            		setup.new ConfigValue("\\RVS\\Confman2\\User\\FirstName", m_forename.getText()),
            		setup.new ConfigValue("\\RVS\\Confman2\\User\\LastName", m_surname.getText()),
            		setup.new ConfigValue("\\RVS\\Confman2\\User\\Position", m_position.getText()),
            		setup.new ConfigValue("\\RVS\\Confman2\\User\\Organization", m_organization.getText()),
            		setup.new ConfigValue("\\RVS\\Confman2\\User\\MailAddress", m_mailAddress.getText()),
            		setup.new ConfigValue("\\RVS\\Confman2\\User\\Phone", m_phoneNumber.getText())
                };
        }
        public void setConfigValues()
        {
        }
        public boolean validateValues()
        {
            // Only the mail address is required; other fields may be empty and are still written
            // as empty values.
            if(m_mailAddress.getText().equals(""))
            {
                JOptionPane.showMessageDialog(this,
                    "The mail address field must contain a valid identification,\npreferably your EMail address like somebody@foo.com.",
                    "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return true;
        }

    public JTextField m_forename;
    public JTextField m_surname;
    public JTextField m_position;
    public JTextField m_organization;
    public JTextField m_mailAddress;
    public JTextField m_phoneNumber;
    }

    //inner class ConfAddressPanel
    static class ConfAddressPanel extends TablePropertyPane
    {
        private Setup setup;

        public ConfAddressPanel(Setup setup)
        {
        	this.setup = setup;
            m_sipAddress = MakeEntry("SIP address ");
            // Five-row text area; its whole text, newlines included, becomes one registry value.
            m_confman1Hosts = MakeEntryML("Confman 1 hosts ", 5);
        }
        public void onConfigUpdate()
        {
        }
        public ConfigValue [] getConfigValues()
        {
            return new ConfigValue [] {
                setup.new ConfigValue("\\RVS\\Confman2\\User\\SipAddress", m_sipAddress.getText()),
                setup.new ConfigValue("\\RVS\\Confman2\\User\\Confman1Hosts", m_confman1Hosts.getText())
            };
        }
        public void setConfigValues()
        {
        }
        public boolean validateValues()
        {
            // This page has no required fields.
            return true;
        }

    public JTextField m_sipAddress;
    public JTextArea m_confman1Hosts;
    }

    public Setup()
    {
        super("Confman 2.0b2 Installer");
        // Pages are added in display order, and the headline starts with the first page's title.
        addPage(m_dirPanel, "Select an installation directory");
        addPage(m_namePanel, "Enter your personal properties");
        addPage(m_confPanel, "Enter Conference Addresses");
        setHeadLine("Select an installation directory");
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                if(e.getActionCommand().equals("Finish"))
                {
                    // A failing panel has already shown its own dialog; the frame is shown again
                    // so the user can correct it.
                    if(validEntries())
                    {
                        if(install())
                        {
                            JOptionPane.showMessageDialog(Setup.this,
                                "Installation succeeded.\nStart Confman 2.0 with "+m_destdir+"/bin/confman.sh",
                                "Gratulations", JOptionPane.INFORMATION_MESSAGE);
                            exit();
                        }
                        else
                        {
                            // Failure in either install step ends here, after any dialog install
                            // itself showed.
                            error("Installation failed. Exiting.");
                            exit();
                        }
                    }
                    else
                        Setup.this.show();
                }
                if(e.getActionCommand().equals("Cancel"))
                {
                    exit();
                }
            }
        });
        pack();
        // The splash is hidden only after pack, so it stays up while the frame is built.
        m_SplashWin.setVisible(false);
        show();
    }

    /**
     * Stops at the first failing page, so the user sees at most one error dialog per Finish.
     */
    boolean validEntries()
    {
        if(!m_dirPanel.validateValues())
            return false;
        if(!m_namePanel.validateValues())
            return false;
        if(!m_confPanel.validateValues())
            return false;
        return true;
    }

    /**
     * Two steps in order, returning false at the first failure; files already copied and entries
     * already written stay in place.
     */
    boolean install()
    {
        JOptionPane.showMessageDialog(this,
            "Start the installation.\nThis will take up to several minutes.",
            "Installation", JOptionPane.INFORMATION_MESSAGE);
            
        // Installation step 1: Copy all files
        m_destdir = m_dirPanel.m_directory.getText();
		try
		{
			String cmd [] = {
				"./copy-files.sh", 
				m_destdir 
            };
            
			// The array form passes m_destdir as a single argument even when it contains spaces.
			// ./copy-files.sh is resolved against the working directory, like ./regtest below. The
			// script's errors go to the installer's own error stream.
			Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			// Reading stdout on a separate thread keeps the script from blocking on a full pipe
			// while waitFor waits.
			Thread outThread = new Thread(new PrintInputStream(p.getInputStream()));
			outThread.start();
			int rcode = p.waitFor();
			// The thread ends at the end of the script's output; waiting for it keeps that output
			// whole on the console.
			outThread.join();
			// A nonzero exit code fails without a dialog of its own; the listener then reports the
			// failure.
			if(0 != rcode)
			{
                return false;
            }
        }
        catch(Exception ex)
        {
            error("Exception caught: "+ex);
            return false;
        }

        // Installation step 2: Set registry entries
        System.out.println("Setting up personal registry entries...");
        // Only the name and conference pages reach the registry; the directory page is used solely
        // for copying.
        ConfigValue values []= m_namePanel.getConfigValues();
        for(int i = 0; i < values.length; i++)
        {
            if(!insertRegistryEntry(values[i].m_key, values[i].m_value))
                return false;
        }

        values = m_confPanel.getConfigValues();
        for(int i = 0; i < values.length; i++)
        {
            if(!insertRegistryEntry(values[i].m_key, values[i].m_value))
                return false;
        }
        
        return true;
    }

    void exit()
    {
        System.exit(0);
    }

    void error(String msg)
    {
        JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns true only when regtest exits with 0. An exception shows a dialog and returns false.
     */
    boolean insertRegistryEntry(String key, String value)
    {
        // ./regtest is resolved against the working directory, so the installer must be started
        // from the directory that holds it. The array form passes the value as one argument, as
        // typed, and regtest's output goes to the installer's own console.
        String cmd [] = {"./regtest", key, value};
        try
        {
            Process p = new ProcessBuilder(cmd).inheritIO().start();
            int rcode = p.waitFor();
            if(0 == rcode)
                return true;
        }
        catch(Exception e)
        {
            error("Exception caught: "+e);
        }
        return false;
    }

    /**
     * Copies a process output stream to standard output until end of stream.
     */
    class PrintInputStream implements Runnable
    {
        InputStream m_is;

        public PrintInputStream(InputStream is)
        {
            m_is = is;
        }
        public void run()
        {
            // Chunks of at most 256 bytes are decoded with the default charset, and each is
            // printed with its own println. Output that arrives in pieces therefore gains line
            // breaks at the chunk boundaries.
            byte buf [] = new byte[256];
            int anz;
            System.out.println("Output from installation script:");
            for(;;)
            {
                try
                {
                    // read() returns -1 at end of stream, which ends the thread, and can return 0,
                    // which the check skips.
                    anz = m_is.read(buf, 0, buf.length);
                    if(anz < 0)
                        return;
                    if(anz > 0)
                    {
                        System.out.println(new String(buf, 0, anz));
                    }
                }
                catch(Exception e)
                {
                    // The exception is printed and the loop tries to read again.
                    System.out.println(e);
                }
            }
        }
    }
    
    /**
     * Field initializers run before the constructor body, so all three panels exist when addPage
     * is called.
     */
    DirectoryPanel m_dirPanel = new DirectoryPanel(this);
    NamePanel m_namePanel = new NamePanel(this);
    ConfAddressPanel m_confPanel = new ConfAddressPanel(this);
    /**
     * Set by install from the directory field and used in the success message.
     */
    String m_destdir;

    public static void main(String args[])
    {
        m_SplashWin = new JWindow();
        // Titel.gif is resolved against the working directory.
        AboutComponent ui = new AboutComponent(new ImageIcon("Titel.gif"));
        m_SplashWin.getContentPane().add(ui);
        m_SplashWin.pack();
        // Center window
        Dimension screenSize = m_SplashWin.getToolkit().getScreenSize();
        Dimension labelSize = ui.getPreferredSize();
        // Centred from the preferred size: a 1920x1080 screen and a 400x300 image give (760, 390).
        m_SplashWin.setLocation(
                (screenSize.width - labelSize.width) / 2, 
                (screenSize.height - labelSize.height) / 2);
        m_SplashWin.setVisible(true);
        // The constructor shows the frame and main returns; the open Swing window keeps the
        // program running until exit is called.
        new Setup();
    }
}
