/*
 * Stand-in for the vendor's game-community SDK (not the real SDK): only the members that the
 * game calls, doing the plainest work that lets the game run. Its server, sign-in and
 * recommendations are not rebuilt.
 */
/**
 * The SDK's menu screen, opened over the current one by the left soft key and closed by its
 * right soft key.
 */
public class Menu extends MenuScreen {

    public Menu() {
        title = "菜单";
        state = PAINT_MENU_SELECTOR;
        menuItems[0] = "";
    }

    public void onBack() {
        GameState.screens[1] = null;
    }
}
