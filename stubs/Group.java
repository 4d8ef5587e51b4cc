/*
 * Stand-in for the vendor's game-community SDK (not the real SDK): only the members that the
 * game calls, doing the plainest work that lets the game run. Its server, sign-in and
 * recommendations are not rebuilt.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A row of TextItems of which one, at index value, is selected.
 */
public class Group extends Component {

    public boolean focused;
    public int focusMode;
    public boolean looping = true;
    public Font itemFont;
    public Effect effect;
    public boolean useRepeatKey;
    public int value;

    private Vector items = new Vector();
    private TextItem selected;

    public void addItem(TextItem item) {
        appendItem(item);
        if (selected == null) {
            select(0);
        }
    }

    public void appendItem(TextItem item) {
        item.group = this;
        items.addElement(item);
    }

    public void select(int index) {
        value = index;
        selected = (TextItem) items.elementAt(index);
    }

    public void selectFirst() {
        select(0);
    }

    public TextItem getSelected() {
        return selected;
    }

    /**
     * Brings value back among the items, wrapping when looping and stopping at the ends when not,
     * and selects that item.
     */
    public void refresh() {
        int n = items.size();
        if (value < 0) {
            value = looping ? n - 1 : 0;
        } else if (value >= n) {
            value = looping ? 0 : n - 1;
        }
        select(value);
    }

    protected void handleKey() {
    }

    public boolean isFocusable() {
        return true;
    }

    /**
     * Reports the selected item to the listener.
     */
    public void activate() {
        listener.onEvent(this, value);
    }

    public void paint(Graphics g) {
        paintFill(g);
    }

    public void paintFill(Graphics g) {
        for (int i = 0; i < items.size(); i++) {
            ((TextItem) items.elementAt(i)).paint(g);
        }
    }
}
