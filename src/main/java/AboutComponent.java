import javax.swing.ImageIcon;
import javax.swing.JLabel;

/** The splash window's content: shows the image; its preferred size is the image's. */
public class AboutComponent extends JLabel
{
    public AboutComponent(ImageIcon image)
    {
        super(image);
    }
}
