/*
 * Draws the left choice of a two-label button row built by MenuScreen.addButtonRow, taking its
 * horizontal geometry from the owner screen's areaWidth so the text centres within the left half
 * of the row.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class LeftLabel extends TextItem {

    private MenuScreen owner;

    LeftLabel(MenuScreen _owner, String text, Font font) {
        super(0, text, font);
        this.owner = _owner;
    }

    public final void paint(Graphics g) {
        // Only the selected label gets a bar: blue with white text while its group is focused, or
        // a white bar under the normal black text otherwise.
        if (group.getSelected() == this) {
            if (group.focused) {
                g.setColor(0x3296d4);
                g.fillRect(owner.areaWidth / 50 + 2, top + 1, width, height - 1);
                g.setColor(0xffffff);
                // Text x is the left margin areaWidth/50 + 2 plus half the rest of the left half;
                // for areaWidth 240 that is 6 + (120 - 6)/2 = 63. The y term is (height -
                // fontHeight) >> 1 because shift binds looser than subtraction.
                g.drawString(text, owner.areaWidth / 50 + 2 + (owner.areaWidth / 2 -owner.areaWidth / 50-2)/2, top + (height - g.getFont().getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
                return;
            } else {
                g.setColor(0xffffff);
                g.fillRect(owner.areaWidth / 50 + 2, top + 1, width, height - 1);
            }
        }
        g.setColor(0);
        g.drawString(text, owner.areaWidth / 50 + 2 + (owner.areaWidth / 2 -owner.areaWidth / 50-2)/2, top + (height - g.getFont().getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
    }

    public final void paintPart(Graphics graphics, int part) {
    }
}
