/*
 * Group whose keys step an integer value: action 2 decrements it and action 5 increments it, after
 * which the group refreshes and reports the new value to its listener. Its fill adds a blue
 * background beneath the group's own fill.
 */
import javax.microedition.lcdui.Graphics;

final class SliderItem extends Group {

    public final void onFocus() {
    }

    protected final void handleKey() {
        if (effect != null) {
            effect.reset();
        }

        int n = Viewport.keyAction;

        // When useRepeatKey is set, the repeat action replaces the single-press action, so held
        // keys keep stepping.
        if (useRepeatKey) {
            n = Viewport.repeatKeyAction;
        }
        // 2 减小数值, 5 增大数值
        if (n == 2 || n == 5) {
            if (n == 2) {
                value--;
            } else {
                value++;
            }
            refresh();
            listener.onEvent(this, value);
        }
    }

    public final void paintFill(Graphics g) {
        g.setColor(0x59a9de);
        g.fillRect(left, top, width, height);
        super.paintFill(g);
    }
}
