/*
 * Stand-in for the vendor's game-community SDK (not the real SDK): only the members that the
 * game calls, doing the plainest work that lets the game run. Its server, sign-in and
 * recommendations are not rebuilt.
 */
import javax.microedition.lcdui.Font;

/**
 * One item of a Group; subclasses paint it.
 */
public class TextItem extends Component {

    public Group group;
    public String text;
    public int alignment;

    public TextItem(int type, String text, Font font) {
        this.text = text;
    }
}
