/*
 * Base menu screen that paints a framed layout picked by state (blue title and bottom bars, a grey
 * band and a white content box) plus two soft-key captions, and maps the soft keys or touches on
 * them to opening a Menu or going back. All the geometry rests on a fixed 25 px bar height, which
 * the constructor uses to size the content box. Components join through addItem, which makes this
 * screen their listener. moveFocus, ensureFocus and activateFocused then walk that list in
 * insertion order to decide which component holds focus.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends Screen implements Focusable {

    /**
     * Paint modes read by paintByState; any other value, including the default 0, falls back to
     * paintDefault.
     */
    static final byte PAINT_MENU_NOT = 1;
    static final byte PAINT_MENU_SELECTOR = 2;
    static final byte PAINT_MENU_TRANSPARENT = 3;

    /**
     * Soft-key captions indexed by leftLabelIndex and rightLabelIndex. An empty first entry stops
     * the left key from opening a Menu, and a second entry equal to the resume text makes the
     * right key resume the game instead of calling onBack.
     */
    public String[] menuItems = {"菜单", "上一级"};

    public byte state;
    public String title = "";

    public MenuScreen() {
        Util.log("..........father init");

        // The content box sits under a 25 px title bar and a 3 px gap and is inset 4 px on each
        // side. Its height removes both 25 px bars and two 3 px gaps; for areaHeight 320 that is
        // 320 - 56 = 264.
        int TextHeight = 25;
        this.contentX = 4;
        this.contentY = TextHeight + 3;
        this.contentWidth = this.areaWidth - this.contentX * 2;
        int innerHeight = areaHeight - TextHeight - TextHeight - 3 - 3;
        this.contentHeight = innerHeight;

        // The left soft key shows menuItems[0] and the right shows menuItems[1].
        this.leftLabelIndex = 0;
        this.rightLabelIndex = 1;
    }

    public void paint(Graphics g) {
        paintByState(g);
        int TextHeight = 25;
        g.setColor(0xffffff);
        // Captions sit 9 px in from each side, vertically centred in the bottom 25 px bar at y =
        // areaHeight - 25 + ((25 - fontHeight) >> 1).
        g.drawString(menuItems[leftLabelIndex], 9, areaHeight - TextHeight + (TextHeight - g.getFont().getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
        g.drawString(menuItems[rightLabelIndex], areaWidth - 9, areaHeight - TextHeight + (TextHeight - g.getFont().getHeight() >> 1), Graphics.RIGHT | Graphics.TOP);
        g.setColor(0xffffff);
        g.drawString(menuItems[leftLabelIndex], 9, areaHeight - TextHeight + (TextHeight - g.getFont().getHeight() >> 1), Graphics.LEFT | Graphics.TOP);

        paintRightLabel(g);

    }

    /**
     * Draws only the right caption, right-aligned 9 px from the edge at the same centred y that
     * paint uses.
     */
    protected final void paintRightLabel(Graphics g){
        int TextHeight = 25;
        g.setColor(0xffffff);
        g.drawString(menuItems[rightLabelIndex], areaWidth - 9, areaHeight - TextHeight + (TextHeight - g.getFont().getHeight() >> 1), Graphics.RIGHT | Graphics.TOP);


    }

    /**
     * SELECTOR draws the same frame as paintDefault but puts the title string in the top bar
     * instead of the game symbol. TRANSPARENT drops the top bar and stretches the white box up to
     * areaY.
     */
    protected final void paintByState(Graphics g){
        switch (state) {
            case PAINT_MENU_NOT:
                paintDefault(g);
                break;
            case PAINT_MENU_SELECTOR: {
                g.setClip(areaX, areaY, areaWidth, areaHeight);
                g.setColor(0xffffff);
                g.fillRect(areaX, areaY, areaWidth, areaHeight);
                int TextHeight = 25;
                int title_y = areaY;
                g.setColor(0x59a9de);
                // The top bar is two stripes, 12 px light blue then 11 px darker blue, 23 px in
                // all, meeting the grey band that starts at y = 23.
                g.fillRect(areaX, title_y, areaWidth, TextHeight - 13);
                g.setColor(0x3296d4);
                g.fillRect(areaX, title_y + TextHeight - 13, areaWidth, TextHeight - 14);
                g.setFont(Util.font);
                g.setColor(0xffffff);
                // A null title is replaced by an empty string so drawString always gets a non-null
                // argument.
                if (null == title) {
                    title = "";
                }
                // The title centres horizontally on areaWidth/2, and vertically in the 25 px bar
                // at y = (25 - fontHeight) >> 1.
                g.drawString(title, areaWidth / 2, TextHeight - g.getFont().getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
                // The bottom bar mirrors the top one: an 11 px dark stripe at the very bottom with
                // a 12 px light stripe above it.
                int bottomY = areaY + areaHeight - (TextHeight - 14);
                g.setColor(0x3296d4);
                g.fillRect(areaX, bottomY, areaWidth, TextHeight - 14);
                g.setColor(0x59a9de);
                g.fillRect(areaX, bottomY - (TextHeight - 13), areaWidth, TextHeight - 13);
                g.setColor(0xc1d5e0);
                // The grey band runs from y 23 down to areaHeight - 23; with areaHeight 320 its
                // height is 320 - 46 = 274.
                g.fillRect(areaX, TextHeight - 2, areaWidth, areaHeight - (TextHeight - 2) - (TextHeight - 2));
                g.setColor(0xffffff);
                g.fillRect(contentX, contentY, contentWidth, contentHeight);
                break;
            }
            case PAINT_MENU_TRANSPARENT: {
                g.setClip(areaX, areaY, areaWidth, areaHeight);
                g.setColor(0xffffff);
                g.fillRect(areaX, areaY, areaWidth, areaHeight);
                int TextHeight = 25;
                int bottomY = areaY + areaHeight - (TextHeight - 14);
                g.setColor(0x3296d4);
                g.fillRect(areaX, bottomY, areaWidth, TextHeight - 14);
                g.setColor(0x59a9de);
                g.fillRect(areaX, bottomY - (TextHeight - 13), areaWidth, TextHeight - 13);
                g.setColor(0xc1d5e0);
                g.fillRect(areaX, TextHeight - 2, areaWidth, areaHeight - (TextHeight - 2) - (TextHeight - 2));
                g.setColor(0xffffff);
                // With no title bar, the white box starts at areaY and leaves 28 px (25 + 3) free
                // at the bottom for the soft-key bar.
                g.fillRect(contentX, areaY, contentWidth, areaHeight - 25 - 3);
                break;
            }
            default:
                paintDefault(g);
                break;
        }

    }

    /**
     * Draws the same frame as the selector mode, but with GameState.symbolImage at x 2, centred in
     * the top bar, in place of a title. The image must already be loaded, because its height is
     * read to place it.
     */
    private void paintDefault(Graphics g) {
        g.setClip(areaX, areaY, areaWidth, areaHeight);
        g.setColor(0xffffff);
        g.fillRect(areaX, areaY, areaWidth, areaHeight);
        int title_y = areaY;
        int TextHeight = 25;
        g.setColor(0x59a9de);
        g.fillRect(areaX, title_y, areaWidth, TextHeight - 13);
        g.setColor(0x3296d4);
        g.fillRect(areaX, title_y + TextHeight - 13, areaWidth, TextHeight - 14);
        Image GamesymbolImg = GameState.symbolImage;
        g.drawImage(GamesymbolImg, 2, TextHeight - GamesymbolImg.getHeight() >> 1, Graphics.LEFT | Graphics.TOP);
        int bottomY = areaY + areaHeight - (TextHeight - 14);
        g.setColor(0x3296d4);
        g.fillRect(areaX, bottomY, areaWidth, TextHeight - 14);
        g.setColor(0x59a9de);
        g.fillRect(areaX, bottomY - (TextHeight - 13), areaWidth, TextHeight - 13);
        g.setColor(0xc1d5e0);
        g.fillRect(areaX, TextHeight - 2, areaWidth, areaHeight - (TextHeight - 2) - (TextHeight - 2));
        g.setColor(0xffffff);
        g.fillRect(contentX, contentY, contentWidth, contentHeight);
    }

    public void onEvent(Object sender, int command) {
    }

    /**
     * After the base update, key action 99 puts a new Menu into GameState.screens[1] unless the
     * left caption is empty. Action 98 resumes the game when the right caption is the resume text,
     * and calls onBack otherwise.
     */
    public void update() {
        super.update();

        if (Viewport.keyAction == 99) {
            if (!menuItems[0].equals("")) {
                GameState.screens[1] = new Menu();
            }
        } else if (Viewport.keyAction == 98) {
            if("返回游戏".equals(menuItems[1])){
                GameState.resumeGame();
            }else{
                onBack();
            }
        }
    }

    /**
     * The screen becomes the listener before the component is appended, so the component's events
     * reach onEvent.
     */
    public final void addItem(Component comp) {
        comp.listener = this;
        components.addElement(comp);
    }

    /**
     * Builds a focused two-choice SliderItem that holds a LeftLabel and a RightLabel, each
     * areaWidth/2 - areaWidth/50 - 2 wide (114 for width 240), and selects the first label. The
     * left label takes the given alignment, while the right adds 4 to its own.
     */
    public final Group addButtonRow(String str0, String str1, int x, int y, int width, int height, int alignment) {
        SliderItem slider = new SliderItem();
        slider.focusMode = 1;
        slider.itemFont = Util.itemFont;
        slider.setBounds(x, y, width, height);

        slider.looping = false;
        LeftLabel label1 = new LeftLabel(this, str0, font);
        label1.width = areaWidth / 2 - areaWidth/50-2;
        label1.height = height;
        label1.top = y;

        slider.addItem(label1);
        label1.alignment = alignment;

        RightLabel label2 = new RightLabel(this, str1, font);
        label2.width = areaWidth / 2 - areaWidth/50-2;
        label2.height = height;
        label2.top = y;

        slider.appendItem(label2);
        label2.alignment += 4;

        slider.focused = true;
        slider.select(0);
        addItem(slider);
        return slider;
    }

    /**
     * 选中第一个可以被选中的组件
     */
    public void moveFocus() {
        // The first pass unfocuses every Selectable, Group and Focus item, plus the wrapped item
        // of a group's selected child. The second pass focuses the first component whose
        // isFocusable is true and calls its onFocus; if none qualifies, everything stays
        // unfocused.
        int n = components.size();
        for (int i = 0; i < n; i++) {
            Component comp = (Component) components.elementAt(i);
            if (comp instanceof Selectable) {
                ((Selectable) comp).focused = false;
            } else if (comp instanceof Group) {
                Group group = (Group) comp;
                group.focused = false;
                TextItem child;
                // A group's selected child can wrap an item that carries its own focused flag, so
                // that flag is cleared too.
                if ((child = group.getSelected()) != null) {
                    if (child instanceof ItemHolder) {
                        ((ItemHolder) child).item.focused = false;
                    } else if (child instanceof Focus) {
                        ((Focus) child).item.focused = false;
                    }
                }
            } else if (comp instanceof Focus) {
                ((Focus) comp).item.focused = false;
            }
        }

        for (int i = 0; i < n; i++) {
            Component comp = (Component) components.elementAt(i);
            if (comp.isFocusable()) {
                if (comp instanceof Selectable) {
                    ((Selectable) comp).focused = true;
                }
                if (comp instanceof Group) {
                    ((Group) comp).focused = true;
                }
                if (comp instanceof Focus) {
                    ((Focus) comp).item.focused = true;
                }
                comp.onFocus();
                break;
            }
        }
    }

    /**
     * A touch inside the bottom 25 px goes to the soft-key hit test. Otherwise each Selectable
     * scanned is unfocused until the first focusable component is reached; that component is then
     * focused and activated, and the scan stops.
     */
    public void activateFocused() {
        int TextHeight = 25;
        // 触点落在底部软键栏内
        if (Viewport.pointerY > Viewport.height - TextHeight) {
            handleTouch();
        } else {
            int n = components.size();
            for (int i = 0; i < n; i++) {
                Component comp = (Component) components.elementAt(i);
                if (comp instanceof Selectable) {
                    ((Selectable) comp).focused = false;
                }
                if (comp.isFocusable()) {
                    if (comp instanceof Selectable) {
                        ((Selectable) comp).focused = true;
                    }
                    if (comp instanceof Group) {
                        ((Group) comp).focused = true;
                    }
                    Util.log("-------------------------is in " + comp);
                    comp.activate();
                    break;
                }
            }
        }
    }

    /**
     * The left box starts at x 0, y height - 25 and is the menu text's width plus 20 px wide and
     * 30 px tall. The right box runs from width - textWidth - 9 to width + 1, sized from the
     * resume text. Hits lead to the same actions as key actions 99 and 98.
     */
    public void handleTouch() {
        if (Util.hitTest(Viewport.pointerX, Viewport.pointerY, 0, Viewport.height - 25, Util.font.stringWidth("菜单") + 20, 30)) {
            if (!menuItems[0].equals("")) {
                GameState.screens[1] = new Menu();
            }
        } else if (Util.hitTest(Viewport.pointerX, Viewport.pointerY, Viewport.width - Util.font.stringWidth("返回游戏") - 9, Viewport.height - 25, Util.font.stringWidth("返回游戏") + 10, 30)) {
            if("返回游戏".equals(menuItems[1])){
                GameState.resumeGame();
            }else{
                onBack();
            }
        }
    }

    /**
     * Does nothing in this class; it runs when the right key or right touch fires and the right
     * caption is not the resume text.
     */
    public void onBack() {
    }

    /**
     * The first scan checks whether any Selectable, Focus item (when non-null) or Group already
     * holds focus; if one does, nothing changes.
     */
    public final void ensureFocus() {
        boolean b_found = false;
        int n = components.size();
        for (int i = 0; i < n; i++) {
            Component comp = (Component) components.elementAt(i);
            if (comp instanceof Selectable) {
                if (((Selectable) comp).focused) {
                    b_found = true;
                    break;
                }
            } else if (comp instanceof Focus) {
                Focus f = (Focus) comp;

                if (f.item != null && f.item.focused) {
                    b_found = true;
                    break;
                }
            } else if (comp instanceof Group) {
                Group g = (Group) comp;

                if (g.focused) {
                    b_found = true;
                    break;
                }
            }
        }
        if (!b_found) {
            // Only Selectable and Group entries are candidates here; Focus components are passed
            // over. The first Group ends the scan: mode 0 focuses it and selects its first child,
            // mode 1 only focuses it, and any other mode leaves nothing focused.
            for (int i = 0; i < n; i++) {
                Component comp = (Component) components.elementAt(i);
                if (comp instanceof Selectable) {
                    ((Selectable) comp).focused = true;
                    return;
                } else if (comp instanceof Group) {
                    Group g = (Group) comp;
                    switch (g.focusMode) {
                        case 0:
                            g.focused = true;
                            g.selectFirst();
                            return;
                        case 1:
                            g.focused = true;
                            return;
                        default:
                            return;
                    }
                }
            }
        }

    }
}
