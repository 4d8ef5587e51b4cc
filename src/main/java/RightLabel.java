/*
 * Draws the right choice of a two-label button row, starting at the owner screen's horizontal
 * midpoint, with the same selected and focused bar rules as the left label.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class RightLabel extends TextItem {

    private MenuScreen owner;


    RightLabel(MenuScreen _owner, String text, Font font) {
        super(0, text, font);
        this.owner = _owner;
    }

    public final void paint(Graphics g) {
        if (group.getSelected() == this) {
            if (group.focused) {
                g.setColor(0x3296d4);
                g.fillRect(owner.areaWidth / 2, top + 1, width, height - 1);
                g.setColor(0xffffff);
                // Text centres at areaWidth/2 + width/2; with areaWidth 240 and width 114 that is
                // 120 + 57 = 177. It is vertically centred by (height - fontHeight) >> 1.
                g.drawString(text, owner.areaWidth / 2 + width / 2, top + (height - g.getFont().getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
                return;
            } else {
                g.setColor(0xffffff);
                g.fillRect(owner.areaWidth / 2, top + 1, width, height - 1);
            }
        }
        g.setColor(0);
        g.drawString(text, owner.areaWidth / 2 + width / 2, top + (height - g.getFont().getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
    }

    public final void paintPart(Graphics graphics, int part) {
    }
}
