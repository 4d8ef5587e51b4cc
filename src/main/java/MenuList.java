import javax.microedition.lcdui.Graphics;

/**
 * Text of the help page (state 32) and the about page (state 31). Both are drawn from line scroll
 * on, and up/down in those states move scroll between 0 and maxScroll.
 */
public final class MenuList {

    public int scroll;
    public int maxScroll;

    private static final String[] help = {
        "【标题】",
        "左/右(4/6)：选择项目",
        "5 或左软键：进入",
        "右软键：退出游戏",
        "【剧情】",
        "5：下一页",
        "0：打字效果 关/开",
        "1：询问（可询问时）",
        "3：出示证物（可出示时）",
        "左/右(4/6)：选择路线（可选时）",
        "左软键：菜单",
        "右软键：查看证物",
        "【证物】",
        "左/右(4/6)：切换证物",
        "上/下(2/8)：证物/人物 切换",
        "5：出示（出示时）",
        "右软键：返回",
        "【菜单与选项】",
        "上/下(2/8)：移动",
        "5：确定",
        "右软键：返回"
    };

    private static final String[] about = {
        "\u6700\u521d\u9006\u8f6c",
        "版本 1.0"
    };

    public final void drawHelp(Graphics g, int x) {
        drawLines(g, x, help);
    }

    public final void drawAbout(Graphics g, int x) {
        drawLines(g, x, about);
    }

    /**
     * Draws from line scroll down to the label strip at y 300; maxScroll is the first line that
     * still lets the last one show.
     */
    private void drawLines(Graphics g, int x, String[] lines) {
        int lineHeight = g.getFont().getHeight() + 4;
        int rows = (300 - x) / lineHeight;
        maxScroll = lines.length > rows ? lines.length - rows : 0;
        for (int i = scroll; i < lines.length && i < scroll + rows; i++) {
            g.drawString(lines[i], x, x + (i - scroll) * lineHeight, Graphics.LEFT | Graphics.TOP);
        }
    }
}
