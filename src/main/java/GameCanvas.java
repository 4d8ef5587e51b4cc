/*
 * Runs a text adventure on a MIDP canvas. keyPressed and keyReleased turn key codes into bits of
 * the shared midlet.keys mask. The game thread started through run() draws every screen into an
 * off-screen 240x320 area, and paint copies that area to the middle of the display. run() first
 * loads the image sets behind a progress bar, then loops over state, handing each screen (title
 * menu, scene, help, about, exit and network prompts, score mini game) to a method that blocks on
 * pollInput until a key changes state. A scene is found by id in a chapter text file or
 * /txt/sys.txt, and runScript interprets its lines: commands set fields such as bgId, charId,
 * colorIndex and barLength, text is typed glyph by glyph, and page ends wait for keys that choose
 * the next sceneId; drawScene builds the picture area from those fields.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that both draws the game and runs it. run() is the game thread, keyPressed and
 * keyReleased feed the bit mask in midlet.keys that every menu and wait loop reads, and the three
 * Callback methods return from the mini game to the scene. All drawing goes into the off-screen
 * buffer, which paint copies to the screen when repaint is requested.
 */
public final class GameCanvas extends Canvas implements Callback, Runnable
{
    /**
     * Read only through the static getUrl at the end of the class; no method of this class opens
     * it.
     */
    private String url = "http://wap.portal.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID";
    /**
     * Source of the help and about pages. The state 31 and 32 loops in run() read and change its
     * scroll field directly, clamp it to the range 0..maxScroll and set it back to 0 when the page
     * is left, so the next visit starts at the top.
     */
    private MenuList menu = null;
    
    /**
     * Off-screen image created in run() at the canvas size. Every draw in this class targets it
     * through graphics, and paint only copies it, so nothing reaches the screen until repaint and
     * serviceRepaints are called. Until run() creates it, paint returns without drawing.
     */
    private Image buffer;
    /**
     * Graphics of buffer, shared by all drawing methods. Its colour, font and origin carry over
     * from one method to the next, which is why most methods set the colour again before drawing
     * and why runScript reapplies the palette colour for each text line.
     */
    private Graphics graphics;
    /**
     * Monospace font used to measure strings for centring and to advance the pen after each typed
     * glyph, even where graphics is currently drawing with smallFont, so measured and drawn widths
     * can differ.
     */
    private Font font;
    
    /**
     * Text colours picked by colorIndex: white, red, blue and green. Script colour commands index
     * it directly, so their numbers must be 0 to 3.
     */
    private int[] palette;
    
    /**
     * Screen the run() loop dispatches on: 0 title menu, 1 scene, 20 and 21 error screens that end
     * the app, 30 exit confirmation, 31 about page, 32 help page, 35 network prompt, 36 mini game.
     * Any other value falls to the default case, which just loops.
     */
    private int state;
    private Image bgImage;
    /**
     * Character set 1: nine images from /img/ch1.bin, which drawCharacter combines into poses.
     */
    private Image[] charImages;
    /**
     * Character set 3: seven images from /ch3/g.jam.
     */
    private Image[] ch3Images;
    /**
     * Character set 4: run() copies images 0 to 7 of /ch4/g.jam into this array, so it must hold
     * eight entries.
     */
    private Image[] ch4Images;
    /**
     * Images 8 and 9 of /ch4/g.jam, drawn by drawCharacter as character set 9.
     */
    private Image[] ch4ExtraImages;
    /**
     * Six images from /img/005.bin: [0] drawn beside the selected menu row, [1] a strip cut into
     * two 40x10 pieces for the ask header, [2] a grid of 30x30 icons five to a row, [3] a column
     * of 10-pixel rows picked by effect codes, [4] one bar segment, [5] drawn over a segment when
     * the bar shrinks.
     */
    private Image[] uiImages;
    /**
     * Slot shared by character sets 11 and 12. loadedCharSet records which set it holds, and
     * drawCharacter reloads it whenever a pose of the other set is drawn.
     */
    private Image[] ch11Images;
    /**
     * 11 or 12, the set now in ch11Images. run() loads set 11 first, so the first set-11 pose
     * needs no reload.
     */
    private int loadedCharSet;
    /**
     * Set by the '-B(n)' command and cleared by '-k' or by a matching answer at a page end.
     */
    private int branchValue;
    /**
     * Index of the first script line of the page on screen. runScript sets it when a page starts
     * and replays every earlier line without text or waits, so a scene left at a page end for the
     * help page or the mini game resumes at that page when state 1 runs the same scene again. It
     * goes back to 0 when runScript ends normally or the bar runs out.
     */
    private int scriptPos;
    /**
     * Next scene for state 1. 0 sends run() back to the title, ids up to 1998 come from the
     * chapter files, 1999 is the end-of-episode save prompt and higher ids come from /txt/sys.txt.
     * When a scene ends, runScript turns 9998 into 9999 and 9999 into fallbackScene.
     */
    private int sceneId;
    /**
     * Compared with the chapter that showScene finds for a scene; whenever the two differ, the
     * chapter file is read and split again into textTable. A new game sets it to -1.
     */
    private int lastChapter;
    /**
     * Value of a '-P(n)' command met after sceneId had already changed in the running scene; used
     * as the next scene when a scene ends with sceneId 9999.
     */
    private int fallbackScene;
    /**
     * Scene to go to when the player picks the expected item: the second number of '-i(a)(b)' or
     * '-M(a)(b)'. While positive it also lets selectChoice accept a pick and switches the
     * info-page header to a single hint line.
     */
    private int itemValue;
    /**
     * Scene named by '-t(n)'. While positive, drawScene shows the ask header and bar, key '1' at a
     * page end jumps to it, and selectChoice accepts a pick.
     */
    private int askValue;
    /**
     * Background code of the running scene: 0 black, 9999 the /002/g.jam picture, other positive
     * values a /img/bg file. drawScene also uses it to place the tip icon.
     */
    private int bgId;
    /**
     * Character code passed to drawCharacter: tens select the set and units the pose, so 32 means
     * set 3, pose 2.
     */
    private int charId;
    /**
     * Effect code; drawScene maps the codes it knows to rows of uiImages[3], and 0 draws nothing.
     */
    private int effectId;
    /**
     * Index into palette for typed text, kept across pages and scenes until a colour command
     * changes it.
     */
    private int colorIndex;
    private int tipIndex;
    /**
     * Milliseconds slept after each typed glyph while typingOn; a section end waits twice this.
     * The title menu sets 45 for each game and '-s(n)' changes it.
     */
    private int textSpeed;
    /**
     * Number of bar segments, five for a new game. Each '-Del' line removes one, and at zero scene
     * 19999 runs and the game goes back to the title.
     */
    private int barLength;
    private boolean barShown;
    private int[] flags;
    /**
     * Entry of /txt/sys.txt whose info page drawScene draws instead of the scene while this is 0
     * or more; at -1 the scene is drawn. The item browsers leave it set and their callers put it
     * back to -1.
     */
    private int infoIndex;
    /**
     * Picks which of the two header labels drawScene highlights while items are browsed. Both
     * browsers start on slots 5 to 9; each up or down press flips this flag and moves to the other
     * five slots, going to slots 0 to 4 on a press made while it is true.
     */
    private boolean firstPage;
    /**
     * When false, selectChoice ignores the cancel key and drawScene shows a single hint line
     * instead of the two-label header. Set false by '-M' and by the forced pick of a '-m' page
     * end, and back to true before each browser opened with keys.
     */
    private boolean showInfo;
    /**
     * Set by '-Ss(n)'. The value 1 also turns on the banner of titleMode 1, and while it stays 1
     * with no banner up, drawScene adds a label in the top-left corner.
     */
    private int voiceState;
    /**
     * Banner across the top of the picture: 0 none, 1 after '-Ss(1)', 2 after '-Sj'. Reset at the
     * start of runScript and at each page end.
     */
    private int titleMode;
    /**
     * Each row is one chapter and lists the scene ids its file holds; showScene reads
     * /txt/mes<row>.txt for the row that contains the scene, so scene 1070, in row 1, comes from
     * /txt/mes1.txt. No id appears in two rows.
     */
    private final int[][] chapterTable;
    /**
     * Entries of the chapter file last read by showScene, split on '&'. Each entry whose header
     * starts with "mes" holds one scene's lines.
     */
    private String[] textTable;
    /**
     * While true, each glyph waits textSpeed, '-w' waits run and a section end waits twice
     * textSpeed. While false, glyphs appear at once, '-w' is skipped and a section end waits a
     * flat 500 ms. Key 0 at a page end flips it.
     */
    private boolean typingOn;
    /**
     * Picture drawn under the title menu, loaded once in the constructor.
     */
    private Image logoImage;
    /**
     * Set when the help page is opened from inside a scene, so leaving help goes back to state 1
     * instead of the title; cleared on that return.
     */
    private boolean returnPending;
    /**
     * Score dialog covering the 240x320 area. It receives raw key codes while inMiniGame and is
     * painted and updated by the state 36 loop in run().
     */
    private ScoreDialog gameView;
    /**
     * Second GameMidlet given to the constructor; it is only handed on to the ScoreDialog.
     */
    private GameMidlet app;
    /**
     * Remembers that title entry 1 led to the state 35 prompt, so confirming it calls startLaunch.
     */
    private boolean pendingDownload;
    /**
     * Remembers that title entry 2 led to the state 35 prompt, so confirming it calls startSync.
     */
    private boolean pendingCheck;
    /**
     * While true, keyPressed and keyReleased forward codes to gameView and leave midlet.keys
     * alone. Set on entering state 36 and cleared by resumeGame.
     */
    private boolean inMiniGame;
    /**
     * Title entry on show, 0 to 5. It wraps at both ends and keeps its value between visits to the
     * title.
     */
    private int menuIndex;
    /**
     * Used only for the mini-game score roll.
     */
    private Random random;
    private Font smallFont;
    /**
     * Width of one wide glyph in smallFont, used for the line spacing of the state 35 prompt.
     */
    private int charWidth;
    /**
     * Cleared by showTitleMenu and set after a confirmed return to the title in showMainMenu,
     * which returns 2 only while it is true.
     */
    private boolean exitRequested;
    /**
     * Owner whose keys field is the shared key mask and whose static methods supply the labels
     * drawn on the bottom edge.
     */
    final GameMidlet midlet;

    /**
     * Builds the fixed tables, fonts and logo. Game images are loaded later by run(), which must
     * start before any drawing, since graphics is null until run() creates the buffer.
     */
    public GameCanvas(GameMidlet midlet, GameMidlet app)
    {
        this.midlet = midlet;
        
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        palette = new int[]{0xffffff, 0xff0000, 0x0000ff, 0x30b030};
        
        // run() replaces charImages, ch3Images and uiImages with the arrays the loaders return,
        // but copies into ch4Images and ch4ExtraImages, so only those two sizes must match the
        // /ch4/g.jam split of 8 plus 2.
        charImages = new Image[9];
        ch3Images = new Image[7];
        ch4Images = new Image[8];
        ch4ExtraImages = new Image[2];
        uiImages = new Image[6];
        loadedCharSet = 0;
        branchValue = 0;
        scriptPos = 0;
        sceneId = 0;
        lastChapter = -1;
        fallbackScene = 0;
        itemValue = 0;
        askValue = 0;
        bgId = 0;
        charId = 0;
        effectId = 0;
        colorIndex = 0;
        tipIndex = 0;
        textSpeed = 0;
        // One slot per item index 0..9; see the '@I' command in runScript.
        flags = new int[10];
        // -1 makes drawScene draw the scene rather than an info page.
        infoIndex = -1;
        firstPage = true;
        showInfo = true;
        voiceState = 0;
        titleMode = 0;
        
        chapterTable = new int[][]{
            {10, 20, 30, 40, 50, 60, 70, 80, 90, 100},
            {110, 120, 130, 140, 150, 1070, 1080, 1260, 1090, 1100, 1110, 1120},
            {960, 180, 190, 300, 320, 330, 340, 350, 360, 420, 370, 380, 390, 400, 1130, 410, 430, 440, 450, 460, 470, 480, 490, 500, 510},
            {520, 530, 600, 610, 620, 630, 640, 650, 660, 1140, 670, 680, 690, 700, 710, 720, 730},
            {740, 760, 770, 780, 790, 800, 1150, 810, 820, 830, 840, 850, 860, 875, 870, 890, 880, 900, 910, 920, 930},
            {940, 1160, 1170, 1180, 1190, 1200, 950, 970},
            {1240, 1210, 1220, 1230}
        };
        typingOn = true;
        logoImage = null;
        gameView = null;
        pendingDownload = false;
        pendingCheck = false;
        inMiniGame = false;
        menuIndex = 0;
        random = new Random();
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        charWidth = smallFont.charWidth('\u597D');
        // Full-screen mode lets getWidth and getHeight, read by run() and paint, cover the whole
        // display.
        setFullScreenMode(true);
        this.app = app;
        menu = new MenuList();
        
        try
        {
            // A failed logo load is only printed.
            logoImage = Image.createImage("/capcom.png");
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
        }
        
        // The dialog gets the fixed 240x320 area this class draws in, plus the codes -6 and -7,
        // the same two codes keyPressed maps to bits 0x200000 and 0x400000.
        gameView = new ScoreDialog(240, 320, -6, -7, false, this.app, this);
    }
    
    /**
     * Turns a key code into one bit and ORs it into midlet.keys, so several held keys can show at
     * once: NUM0..NUM6 give 1..64, NUM8 256, and codes -3, -1, -4, -2, -5 (or 8), -6, -7 give
     * 0x10000, 0x20000, 0x40000, 0x80000, 0x100000, 0x200000, 0x400000. Unlisted codes such as
     * NUM7 and NUM9 set nothing. Menus test pairs, such as 0x100020 for NUM5 or -5.
     */
    public final void keyPressed(final int keyCode)
    {
        // While the mini game runs, its dialog gets the raw code and the shared mask is left
        // untouched.
        if (this.inMiniGame)
        {
            this.gameView.pressKey(keyCode);
            return;
        }
        int n2 = 0;
        switch (keyCode)
        {
            case KEY_NUM0:
            {
                n2 = 1;
                break;
            }
            case KEY_NUM1:
            {
                n2 = 2;
                break;
            }
            case KEY_NUM2:
            {
                n2 = 4;
                break;
            }
            case KEY_NUM3:
            {
                n2 = 8;
                break;
            }
            case KEY_NUM4:
            {
                n2 = 16;
                break;
            }
            case KEY_NUM5:
            {
                n2 = 32;
                break;
            }
            case KEY_NUM6:
            {
                n2 = 64;
                break;
            }
            case KEY_NUM8:
            {
                n2 = 256;
                break;
            }
            case -1:
            {
                n2 = 131072;
                break;
            }
            case -2:
            {
                n2 = 524288;
                break;
            }
            case -3:
            {
                n2 = 65536;
                break;
            }
            case -4:
            {
                n2 = 262144;
                break;
            }
            case -5:
            // Code 8 is treated the same as -5.
            case 8:
            {
                n2 = 1048576;
                break;
            }
            case -6:
            {
                n2 = 2097152;
                break;
            }
            case -7:
            {
                n2 = 4194304;
                break;
            }
        }
        // The game thread waits in pollInput for a bit to appear here.
        this.midlet.keys |= n2;
    }
    
    /**
     * Clears the bit keyPressed set for this code, using the same mapping, so the two switches
     * must be kept in step.
     */
    public final void keyReleased(final int keyCode)
    {
        if (this.inMiniGame)
        {
            this.gameView.releaseKey(keyCode);
            return;
        }
        int n2 = 0;
        switch (keyCode)
        {
            case KEY_NUM0:
            {
                n2 = 1;
                break;
            }
            case KEY_NUM1:
            {
                n2 = 2;
                break;
            }
            case KEY_NUM2:
            {
                n2 = 4;
                break;
            }
            case KEY_NUM3:
            {
                n2 = 8;
                break;
            }
            case KEY_NUM4:
            {
                n2 = 16;
                break;
            }
            case KEY_NUM5:
            {
                n2 = 32;
                break;
            }
            case KEY_NUM6:
            {
                n2 = 64;
                break;
            }
            case KEY_NUM8:
            {
                n2 = 256;
                break;
            }
            case -1:
            {
                n2 = 131072;
                break;
            }
            case -2:
            {
                n2 = 524288;
                break;
            }
            case -3:
            {
                n2 = 65536;
                break;
            }
            case -4:
            {
                n2 = 262144;
                break;
            }
            case -5:
            case 8:
            {
                n2 = 1048576;
                break;
            }
            case -6:
            {
                n2 = 2097152;
                break;
            }
            case -7:
            {
                n2 = 4194304;
                break;
            }
        }
        // Only this key's bit is cleared; bits of other keys still held remain.
        this.midlet.keys &= ~n2;
    }
    
    // Waits until all keys are released, then until a new key is pressed
    private int pollInput()
    {
        // Each pass zeroes the whole mask and sleeps 10 ms, so a held key need not be released:
        // the loop ends once no key event arrives during one sleep. The second loop then waits for
        // keyPressed to set any bit; the returned mask is never 0, and callers test and clear the
        // bits they handle.
        while (this.midlet.keys != 0)
        {
            this.midlet.keys = 0;
            pause(10);
        }
        while (this.midlet.keys == 0)
        {
            pause(10);
        }
        return this.midlet.keys;
    }
    
    /**
     * Sleeps ms milliseconds and then asks for a garbage collection, so every typing delay,
     * animation frame and 10 ms input tick also requests one. An interrupted sleep is printed and
     * the method still returns.
     */
    private static void pause(final int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
        }
        System.gc();
    }
    
    // Each image in the resource is stored as a two-byte length followed by its data
    private Image[] loadImages(final String path, final int count)
    {
        // Any read or decode failure starts the whole load again. This only returns once the
        // resource exists and holds at least count decodable images, each stored as a two-byte
        // length followed by its data.
        while (true)
        {
            InputStream resourceAsStream = null;
            final Image[] array = new Image[count];
            while (true)
            {
                ByteArrayOutputStream byteArrayOutputStream;
                try
                {
                    // The whole resource is copied into memory first; 11264 is only the starting
                    // capacity of the stream, which grows as needed.
                    resourceAsStream = this.getClass().getResourceAsStream(path);
                    byteArrayOutputStream = new ByteArrayOutputStream(11264);
                    final byte[] b = new byte[1024];
                    int read;
                    while ((read = resourceAsStream.read(b)) != -1)
                    {
                        byteArrayOutputStream.write(b, 0, read);
                    }
                    byteArrayOutputStream.close();
                    resourceAsStream.close();
                }
                catch (final Exception ex)
                {
                    try
                    {
                        ex.printStackTrace();
                        resourceAsStream.close();
                        continue;
                    }
                    catch (final Exception ex2)
                    {
                        ex2.printStackTrace();
                        continue;
                    }
                }
                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                int offset = 0;
                try
                {
                    // Only the first count entries are decoded, so one file serves callers asking
                    // for different counts. /img/004.bin is read with counts from 1 to 8, and
                    // /img/005.bin with 6 and 7.
                    for (int i = 0; i < count; ++i)
                    {
                        // The low length byte is made unsigned, so 0xC8 read as -56 becomes 200.
                        // The high byte is used as read, so lengths must stay below 32768.
                        int low;
                        if (byteArray[offset + 1] < 0)
                        {
                            low = 256 + byteArray[offset + 1];
                        }
                        else
                        {
                            low = byteArray[offset + 1];
                        }
                        // Two-byte big-endian length: bytes 0x01 0x2C give 256 + 44 = 300, so the
                        // image spans offset+2 to offset+301 and the next entry starts at
                        // offset+302.
                        final int len = low + (byteArray[offset] << 8);
                        array[i] = Image.createImage(byteArray, offset + 2, len);
                        offset += len + 2;
                    }
                }
                catch (final Exception ex)
                {
                    ex.printStackTrace();
                    // A bad entry leaves the inner loop, and the outer loop starts the whole read
                    // again with a new array.
                    break;
                }
                System.gc();
                return array;
            }
        }
    }
    
    /**
     * Reads /txt/<name> with a single read() into buffer and returns the byte count. Bytes beyond
     * buffer.length, or beyond what that one call delivers, are not loaded. An exception retries
     * forever, so the file must exist.
     */
    private int readTextResource(final String name, final byte[] buffer)
    {
        while (true)
        {
            try
            {
                final InputStream resourceAsStream = this.getClass().getResourceAsStream("/txt/" + name);
                // One read call fills at most buffer.length bytes and the rest of buffer keeps
                // what it held. Every caller passes a new zeroed 1024-byte array and decodes all
                // of it, so the decoded text ends in NUL characters.
                final int read = resourceAsStream.read(buffer);
                resourceAsStream.close();
                return read;
            }
            catch (final Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Splits text on a one-character separator and returns the pieces between separators in order,
     * keeping empty ones. A separator is appended when missing so the last piece is closed: "a&b"
     * becomes "a&b&" and gives {"a", "b"}, "a&&b&" gives {"a", "", "b"}, and an empty text gives
     * {""}. Each piece restarts at next + 1, so the separator must be one character.
     */
    private static String[] splitText(String text, final String separator)
    {
        System.out.println(" parsestr " + separator);
        int count = 0;
        // Carriage returns become spaces, so a CRLF file split on newlines gives lines ending in a
        // space, and an empty line becomes a single space, which runScript skips for being one
        // character long.
        text = text.replace('\r', ' ');
        // First pass counts separators so the array can be sized exactly.
        int found = text.indexOf(separator);
        while (found >= 0)
        {
            ++count;
            found = text.indexOf(separator, found + 1);
        }
        if (!text.endsWith(separator))
        {
            ++count;
            text = text + separator;
        }
        final String[] pieces = new String[count];
        int lastIndex = 0;
        int filled = 0;
        // Second pass copies each piece; every piece now ends at a separator, including the
        // appended one.
        int next = text.indexOf(separator);
        while (next >= 0)
        {
            pieces[filled++] = text.substring(lastIndex, next);
            lastIndex = next + 1;
            next = text.indexOf(separator, lastIndex);
        }
        if (count != filled)
        {
            pieces[filled] = text.substring(lastIndex, text.length() - 1);
        }
        System.out.println(" parsestr return " + pieces[0]);
        return pieces;
    }
    
    /**
     * Shows a sending message, sends a GET to the registration address and returns the first hex
     * digit of the reply body. A status outside 200 to 299, an empty body or any exception gives
     * -1, and showScene treats only 2 as saved.
     */
    private int postRegistration()
    {
        final String urlString = "http://game.example/jsky/saiban/sreg/jsai_reg.php?uid=1&sid=SERVICE_ID&k=0";
        final StringBuffer sb = new StringBuffer();
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, 240, 320);
        this.graphics.setColor(16777215);
        final String s = "\uff83\uff9e\uff70\uff80\u9001\u4fe1\u4e2d...";
        this.graphics.drawString(s, (240 - this.font.stringWidth(s)) / 2, 15, Graphics.LEFT | Graphics.TOP);
        // Both calls put the message on screen before the blocking network calls below.
        repaint();
        serviceRepaints();
        HttpConnection connection = null;
        DataInputStream inputStream = null;
        int result;
        try
        {
            // The request is a plain GET.
            connection = (HttpConnection) Connector.open(urlString, Connector.READ);
            connection.setRequestMethod("GET");
            // Only a 2xx status reads the body; any other status throws the IOException below, and
            // the catch closes the stream and connection.
            final int responseCode = connection.getResponseCode();
            inputStream = new DataInputStream(connection.openInputStream());
            if (responseCode >= 200 && responseCode < 300)
            {
                int read;
                while ((read = inputStream.read()) >= 0)
                {
                    // Each byte is appended as hex without padding, so byte 0x2A appends "2a" and
                    // byte 0x05 appends "5".
                    sb.append(Integer.toHexString(read));
                }
                // The first character of that hex text is parsed as decimal: a body starting with
                // byte 0x2A gives 2, an ASCII '2' (0x32) gives 3, and a first byte whose leading
                // hex digit is a letter makes parseInt throw, so the catch returns -1. An empty
                // body also throws here.
                result = Integer.parseInt(sb.toString().substring(0, 1));
                inputStream.close();
                connection.close();
                return result;
            }
            throw new IOException();
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
                if (connection != null)
                {
                    connection.close();
                }
            }
            catch (final Exception ex2)
            {
                ex2.printStackTrace();
            }
            // Every failure path ends here after closing whatever was opened.
            result = -1;
        }
        return result;
    }
    
    private Image[] loadImageStrip(final String name, final int count)
    {
        // Same format and retry rules as loadImages: two-byte big-endian lengths, only the first
        // count images decoded, and no return until the resource decodes.
        while (true)
        {
            // Unlike loadImages, the stream is created once per outer pass, before the inner retry
            // loop.
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(7168);
            final Image[] array = new Image[count];
            InputStream resourceAsStream = null;
            while (true)
            {
                try
                {
                    // The path is /<name>/g.jam, so "ch3" reads /ch3/g.jam.
                    resourceAsStream = this.getClass().getResourceAsStream("/" + name + "/g.jam");
                    final byte[] b = new byte[1024];
                    int read;
                    while ((read = resourceAsStream.read(b)) != -1)
                    {
                        byteArrayOutputStream.write(b, 0, read);
                    }
                    byteArrayOutputStream.close();
                    resourceAsStream.close();
                }
                catch (final Exception ex)
                {
                    ex.printStackTrace();
                    try
                    {
                        byteArrayOutputStream.close();
                        if (resourceAsStream != null)
                        {
                            resourceAsStream.close();
                        }
                        continue;
                    }
                    catch (final Exception ex2)
                    {
                        ex2.printStackTrace();
                        continue;
                    }
                }
                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                int offset = 0;
                try
                {
                    for (int i = 0; i < count; ++i)
                    {
                        int low;
                        if (byteArray[offset + 1] < 0)
                        {
                            low = 256 + byteArray[offset + 1];
                        }
                        else
                        {
                            low = byteArray[offset + 1];
                        }
                        final int len = low + (byteArray[offset] << 8);
                        array[i] = Image.createImage(byteArray, offset + 2, len);
                        offset += len + 2;
                    }
                }
                catch (final Exception ex)
                {
                    ex.printStackTrace();
                    break;
                }
                System.gc();
                return array;
            }
        }
    }
    
    /**
     * Copies the 240x320 game area of buffer to the middle of the screen and paints the margins
     * teal (0x008080). The buffer is as large as the canvas and is drawn at the centring offset,
     * so its unused right and bottom part falls into the margins, which the fills then cover.
     */
    public final void paint(final Graphics graphics)
    {
        if (this.buffer == null)
        {
            return;
        }
        int x;
        // Offset that centres 240 pixels: a 320-pixel-wide screen gives x 40. A screen narrower
        // than 240 gives a negative value, clamped to 0.
        if ((x = (this.getWidth() - 240) / 2) < 0)
        {
            x = 0;
        }
        int y;
        if ((y = (this.getHeight() - 320) / 2) < 0)
        {
            y = 0;
        }
        graphics.drawImage(this.buffer, x, y, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(32896);
        // The four fills cover the top, left, right and bottom margins. On a screen of exactly
        // 240x320 their sizes are 0, and on smaller screens the negative sizes draw nothing.
        graphics.fillRect(0, 0, this.getWidth(), (this.getHeight() - 320) / 2);
        graphics.fillRect(0, 0, (this.getWidth() - 240) / 2, this.getHeight());
        graphics.fillRect(240 + (this.getWidth() - 240) / 2, 0, (this.getWidth() - 240) / 2, this.getHeight());
        graphics.fillRect(0, 320 + (this.getHeight() - 320) / 2, this.getWidth(), (this.getHeight() - 320) / 2);
    }
    
    /**
     * Game thread: builds the off-screen buffer, loads the images that stay in memory while
     * showing progress, then dispatches on state forever. Each state handler blocks until it
     * changes state itself, so one screen runs at a time.
     */
    public final void run()
    {
        // The buffer matches the canvas size; the drawing code only uses its top-left 240x320
        // area.
        this.buffer = Image.createImage(this.getWidth(), this.getHeight());
        this.graphics = this.buffer.getGraphics();
        this.state = 0;
        // state was just set to 0, so the initial load always runs.
        if (this.state == 0)
        {
            // The first call uses 5 as the total with step 0, an empty bar; later calls use 6, so
            // step 1 is (100 + 1) / 6 = 16 pixels and step 6 is 100.
            this.drawLoadingBar(0, 5, 1);
            this.uiImages = this.loadImages("/img/005.bin", 6);
            this.drawLoadingBar(1, 6, 1);
            this.charImages = this.loadImages("/img/ch1.bin", 9);
            this.drawLoadingBar(2, 6, 1);
            this.ch3Images = this.loadImageStrip("ch3", 7);
            this.drawLoadingBar(3, 6, 1);
            // Ten images: the first eight are set 4 poses and the last two set 9, copied into the
            // arrays the constructor allocated.
            final Image[] imageStrip = this.loadImageStrip("ch4", 10);
            this.drawLoadingBar(4, 6, 1);
            for (int i = 0; i < 10; ++i)
            {
                if (i < 8)
                {
                    this.ch4Images[i] = imageStrip[i];
                }
                else
                {
                    this.ch4ExtraImages[i - 8] = imageStrip[i];
                }
            }
            // Clearing the temporary array leaves the images reachable only through ch4Images and
            // ch4ExtraImages.
            for (int j = 0; j < 10; ++j)
            {
                imageStrip[j] = null;
            }
            System.gc();
            this.drawLoadingBar(5, 6, 1);
            // ch11Images starts with set 11, matching loadedCharSet 11, so drawCharacter need not
            // reload on its first set-11 pose.
            this.ch11Images = new Image[5];
            this.ch11Images = this.loadImageStrip("ch11", 5);
            this.loadedCharSet = 11;
            this.drawLoadingBar(6, 6, 1);
        }
        // The outer loop catches any exception from a state handler, prints it and re-enters the
        // dispatch with state and scene fields as they were, so the same screen or scene is
        // attempted again.
        while (true)
        {
            try
            {
                stateLoop:
                while (true)
                {
                    // A collection is requested before each screen, since handlers load and drop
                    // image arrays.
                    System.gc();
                    switch (this.state)
                    {
                        case 0:
                        {
                            // Returns only after the title menu has set another state.
                            this.showTitleMenu();
                            continue;
                        }
                        case 1:
                        {
                            // Runs the current scene, which leaves the next id in sceneId; state 1
                            // repeats with that id until it becomes 0 or a handler changes state.
                            this.showScene(this.sceneId);
                            if (this.sceneId == 0)
                            {
                                this.state = 0;
                            }
                            continue;
                        }
                        // Error screens: state 20 and state 21 each show their own message with a
                        // common last line; any key then ends the app.
                        case 20:
                        case 21:
                        {
                            this.graphics.setColor(0);
                            this.graphics.fillRect(0, 0, 240, 320);
                            this.graphics.setColor(16777215);
                            String s = null;
                            if (this.state == 20)
                            {
                                s = "\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u30a8\u30e9\u30fc";
                                this.graphics.drawString(s, (240 - this.font.stringWidth(s)) / 2, 20, Graphics.LEFT | Graphics.TOP);
                                s = "\u901a\u4fe1\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002";
                                this.graphics.drawString(s, (240 - this.font.stringWidth(s)) / 2, 40, Graphics.LEFT | Graphics.TOP);
                            }
                            else
                            {
                                s = "\u4f1a\u54e1\u8a8d\u8a3c\u30a8\u30e9\u30fc";
                                this.graphics.drawString(s, (240 - this.font.stringWidth(s)) / 2, 20, Graphics.LEFT | Graphics.TOP);
                                s = "\u4f1a\u54e1\u306e\u78ba\u8a8d\u304c";
                                this.graphics.drawString(s, (240 - this.font.stringWidth(s)) / 2, 40, Graphics.LEFT | Graphics.TOP);
                                s = "\u51fa\u6765\u307e\u305b\u3093\u3067\u3057\u305f\u3002";
                                this.graphics.drawString(s, (240 - this.font.stringWidth(s)) / 2, 60, Graphics.LEFT | Graphics.TOP);
                            }
                            s = "\u7d42\u4e86\u3057\u307e\u3059\u3002";
                            this.graphics.drawString(s, (240 - this.font.stringWidth(s)) / 2, 80, Graphics.LEFT | Graphics.TOP);
                            repaint();
                            serviceRepaints();
                            // Any key press continues, and the app is then destroyed.
                            this.pollInput();
                            this.midlet.destroyApp(true);
                            this.midlet.notifyDestroyed();
                            continue;
                        }
                        case 30:
                        {
                            // Exit confirmation: the bit of code -6 ends the app and the bit of
                            // code -7 returns to the title; other keys redraw and wait again.
                            while (this.state == 30)
                            {
                                this.graphics.setColor(0);
                                this.graphics.fillRect(0, 0, 240, 320);
                                final String s = "\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f";
                                this.graphics.setColor(16777215);
                                this.graphics.drawString(s, (240 - this.font.stringWidth(s)) / 2, 140, Graphics.LEFT | Graphics.TOP);
                                this.drawNames(GameMidlet.dialogLeftLabel(this.midlet), GameMidlet.dialogRightLabel(this.midlet));
                                repaint();
                                serviceRepaints();
                                this.pollInput();
                                if ((this.midlet.keys & 0x200000) != 0x0)
                                {
                                    this.midlet.keys &= ~0x200000;
                                    this.midlet.destroyApp(true);
                                    this.midlet.notifyDestroyed();
                                }
                                else if ((this.midlet.keys & 0x400000) != 0x0)
                                {
                                    this.midlet.keys &= ~0x400000;
                                    // break leaves the confirmation loop; the lines below clear
                                    // keys and set the title state.
                                    break;
                                }
                            }
                            this.midlet.keys = 0;
                            this.state = 0;
                            continue;
                        }
                        case 31:
                        {
                            // About page: bits 0x20004 (NUM2 or code -1) scroll back, stopping at
                            // 0; bits 0x80100 (NUM8 or code -2) scroll on, stopping at
                            // menu.maxScroll; code -7 leaves with scroll reset.
                            while (this.state == 31)
                            {
                                this.graphics.setColor(0);
                                this.graphics.fillRect(0, 0, 240, 320);
                                this.drawNames(" ", GameMidlet.listRightLabel(this.midlet));
                                this.graphics.setFont(this.smallFont);
                                this.graphics.setColor(-1);
                                this.menu.drawAbout(this.graphics, 10);
                                repaint();
                                serviceRepaints();
                                this.pollInput();
                                if ((this.midlet.keys & 0x400000) != 0x0)
                                {
                                    this.midlet.keys &= ~0x400000;
                                    this.menu.scroll = 0;
                                    break;
                                }
                                if ((this.midlet.keys & 0x20004) != 0x0)
                                {
                                    this.midlet.keys &= ~0x20004;
                                    // Pre-decrement then clamp: a scroll of 0 would become -1 and
                                    // is put back to 0.
                                    this.menu.scroll = ((--this.menu.scroll < 0) ? 0 : this.menu.scroll);
                                }
                                else
                                {
                                    if ((this.midlet.keys & 0x80100) != 0x0)
                                    {
                                        this.midlet.keys &= ~0x80100;
                                        ++this.menu.scroll;
                                        if (this.menu.scroll > this.menu.maxScroll)
                                        {
                                            this.menu.scroll = this.menu.maxScroll;
                                        }
                                    }
                                }
                            }
                            this.midlet.keys = 0;
                            this.state = 0;
                            continue;
                        }
                        case 32:
                        {
                            // Help page with the same scrolling keys as the about page. Leaving
                            // goes to the title, or back to the scene when returnPending was set
                            // by the in-scene menu.
                            while (this.state == 32)
                            {
                                this.graphics.setColor(0);
                                this.graphics.fillRect(0, 0, 240, 320);
                                this.drawNames(" ", GameMidlet.listRightLabel(this.midlet));
                                this.graphics.setFont(this.smallFont);
                                this.graphics.setColor(-1);
                                this.menu.drawHelp(this.graphics, 10);
                                repaint();
                                serviceRepaints();
                                this.pollInput();
                                if ((this.midlet.keys & 0x400000) != 0x0)
                                {
                                    if (this.returnPending)
                                    {
                                        // Help was opened from inside a scene: go back to it
                                        this.midlet.keys &= ~0x400000;
                                        this.menu.scroll = 0;
                                        // state 1 reruns showScene with the unchanged sceneId, and
                                        // the kept scriptPos makes runScript skip forward to the
                                        // page that was showing.
                                        this.state = 1;
                                        this.returnPending = false;
                                        continue stateLoop;
                                    }
                                    this.midlet.keys &= ~0x400000;
                                    this.menu.scroll = 0;
                                    break;
                                }
                                else
                                {
                                    if ((this.midlet.keys & 0x20004) != 0x0)
                                    {
                                        this.midlet.keys &= ~0x20004;
                                        this.menu.scroll = ((--this.menu.scroll < 0) ? 0 : this.menu.scroll);
                                    }
                                    else
                                    {
                                        if ((this.midlet.keys & 0x80100) != 0x0)
                                        {
                                            this.midlet.keys &= ~0x80100;
                                            ++this.menu.scroll;
                                            if (this.menu.scroll > this.menu.maxScroll)
                                            {
                                                this.menu.scroll = this.menu.maxScroll;
                                            }
                                        }
                                    }
                                }
                            }
                            this.midlet.keys = 0;
                            this.state = 0;
                            continue;
                        }
                        case 35:
                        {
                            this.graphics.setColor(0);
                            this.graphics.fillRect(0, 0, 240, 320);
                            this.graphics.setColor(16777215);
                            // Three centred prompt lines. With a 12-pixel glyph, lineGap is 17 and
                            // the lines sit at y 93, 110 and 127. In 240 - w >> 1 the subtraction
                            // binds first, so x is (240 - w) / 2.
                            final int lineGap = this.charWidth + 5;
                            final String s3 = "\u9700\u8981\u63a5\u5165\u4e92\u8054\u7f51";
                            final String s4 = "\u624d\u80fd\u4f7f\u7528\u4e92\u52a8\u529f\u80fd";
                            final String s5 = "\u662f\u5426\u7acb\u523b\u63a5\u5165\uff1f";
                            this.graphics.drawString(s3, 240 - this.smallFont.stringWidth(s3) >> 1, 160 - lineGap - 50, 0);
                            this.graphics.drawString(s4, 240 - this.smallFont.stringWidth(s4) >> 1, 110, 0);
                            this.graphics.drawString(s5, 240 - this.smallFont.stringWidth(s5) >> 1, lineGap + 160 - 50, 0);
                            this.drawNames(GameMidlet.dialogLeftLabel(this.midlet), GameMidlet.dialogRightLabel(this.midlet));
                            repaint();
                            serviceRepaints();
                            // After this single poll the loop below reads the mask again without
                            // polling, so it keeps checking until keyPressed sets the bit of code
                            // -6 or -7.
                            this.pollInput();
                            while (this.state == 35)
                            {
                                if ((this.midlet.keys & 0x200000) != 0x0)
                                {
                                    this.midlet.keys &= ~0x200000;
                                    // Marks the prompt as answered, so later title choices 1 and 2
                                    // start their action at once without this screen.
                                    ScoreDialog.done = true;
                                    if (this.pendingDownload)
                                    {
                                        // The action that starts depends on the title entry that
                                        // led here, and its flag is cleared once used.
                                        this.gameView.startLaunch();
                                        this.pendingDownload = false;
                                    }
                                    else
                                    {
                                        if (!this.pendingCheck)
                                        {
                                            continue;
                                        }
                                        this.gameView.startSync();
                                        this.pendingCheck = false;
                                    }
                                }
                                else
                                {
                                    if ((this.midlet.keys & 0x400000) == 0x0)
                                    {
                                        continue;
                                    }
                                    this.midlet.keys &= ~0x400000;
                                    // Code -7 declines and returns to the title.
                                    this.state = 0;
                                    break;
                                }
                            }
                            this.midlet.keys = 0;
                            continue;
                        }
                        case 36:
                        {
                            // Keys now go to gameView until resumeGame clears this flag.
                            this.inMiniGame = true;
                            final int roll = this.random.nextInt(700);
                            // The score is a multiple of 100 from 300 to 900: roll 0 gives 300,
                            // roll 250 gives 550 / 100 * 100 = 500, and roll 699 gives 999 / 100 *
                            // 100 = 900.
                            final int score = (roll + 300) / 100 * 100;
                            // Until the network prompt has been confirmed once, the dialog starts
                            // in state 0 with sub-state 2; after that it starts in state 1.
                            if (!ScoreDialog.done)
                            {
                                this.gameView.setScore(score);
                                this.gameView.setState((byte)0);
                                this.gameView.setSubState((byte)2);
                            }
                            else
                            {
                                this.gameView.setScore(score);
                                this.gameView.setState((byte)1);
                            }
                            // Paints and steps the dialog as fast as the loop runs. It ends when
                            // state leaves 36, as resumeGame does, or when GameMidlet.dismissed is
                            // set.
                            while (this.state == 36)
                            {
                                // Moves the Graphics origin back to (0, 0) so the dialog draws at
                                // the buffer's top-left corner.
                                this.graphics.translate(-this.graphics.getTranslateX(), -this.graphics.getTranslateY());
                                this.gameView.paint(this.graphics);
                                this.graphics.translate(this.graphics.getTranslateX(), this.graphics.getTranslateY());
                                this.gameView.update();
                                repaint();
                                serviceRepaints();
                                if (GameMidlet.dismissed)
                                {
                                    break;
                                }
                            }
                            this.midlet.keys = 0;
                            // Back to the scene. When the mini game was opened at a page end,
                            // runScript returned without clearing scriptPos, so the scene resumes
                            // at that page.
                            this.state = 1;
                            continue;
                        }
                        default:
                        {
                            continue;
                        }
                    }
                }
            }
            catch (final Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Draws step of steps in a bar up to 100 pixels wide, inside a 104x15 frame at (68, 164).
     * The width is (step * 100 + 1) / steps: step 3 of 6 is 50 pixels, 6 of 6 is 100. Three fills
     * stack a dark stripe, a yellow stripe and a white stripe.
     */
    private void drawLoadingBar(final int step, final int steps, final int num)
    {
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, 240, 320);
        this.graphics.setColor(16777215);
        final String s = "\u8d44\u6e90\u52a0\u8f7d\u4e2d....";
        // The text ends at y 140, just above the bar.
        this.graphics.drawString(s, 240 - this.font.stringWidth(s) >> 1, 140, Graphics.LEFT | Graphics.BOTTOM);
        this.graphics.setColor(16777215);
        // A white 104x15 rectangle with a black 102x13 inside leaves a one-pixel frame; the
        // stripes start at x 70, one pixel inside the black.
        this.graphics.fillRect(68, 164, 104, 15);
        this.graphics.setColor(0);
        this.graphics.fillRect(69, 165, 102, 13);
        this.graphics.setColor(6579200);
        this.graphics.fillRect(70, 166, (step * 100 + 1) / steps, 11);
        this.graphics.setColor(16776960);
        this.graphics.fillRect(70, 167, (step * 100 + 1) / steps, 9);
        this.graphics.setColor(16777215);
        this.graphics.fillRect(70, 168, (step * 100 + 1) / steps, 5);
        repaint();
        serviceRepaints();
    }
    
    /**
     * Draws the two labels on the bottom edge: left from x 2 and right ending at x 240. A single
     * space " " leaves that side empty.
     */
    private void drawNames(final String left, final String right)
    {
        if (this.state == 1)
        {
            if (right.equals(" "))
            {
                // Colour -1 is 0xFFFFFFFF; Graphics keeps only the low 24 bits, which give white.
                this.graphics.setColor(-1);
                this.graphics.drawString(left, 2, 320, Graphics.LEFT | Graphics.BOTTOM);
            }
            else if (left.equals(" "))
            {
                this.graphics.setColor(-1);
                this.graphics.drawString(right, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
            }
            else
            {
                this.graphics.setColor(-1);
                this.graphics.drawString(left, 2, 320, Graphics.LEFT | Graphics.BOTTOM);
                this.graphics.drawString(right, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
            }
        }
        else if (right.equals(" "))
        {
            this.graphics.setColor(-1);
            this.graphics.drawString(left, 2, 320, Graphics.LEFT | Graphics.BOTTOM);
        }
        else if (left.equals(" "))
        {
            this.graphics.setColor(-1);
            this.graphics.drawString(right, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
        }
        else
        {
            this.graphics.setColor(-1);
            this.graphics.drawString(left, 2, 320, Graphics.LEFT | Graphics.BOTTOM);
            this.graphics.drawString(right, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }
    
    /**
     * Title screen. It first resets the per-game display state, then, while state is 0, shows one
     * menu entry at a time and acts on keys until an entry or the back key sets another state.
     * Called while state is not 0, as showMainMenu does during a scene, only the resets run and
     * the loaded images are dropped.
     */
    private void showTitleMenu()
    {
        exitRequested = false;
        final String[] array = { "\u5f00\u59cb\u6e38\u620f", "\u6e38\u620f\u5708\u5708", "\u7cbe\u54c1\u63a8\u8350", "\u66f4\u591a\u6e38\u620f", "\u5e2e\u52a9", "\u5173\u4e8e" };
        // Seven images, one more than uiImages holds; index 6 is the picture at the top of the
        // title.
        final Image[] loadImages = this.loadImages("/img/005.bin", 7);
        this.bgId = 0;
        this.charId = 0;
        this.effectId = 0;
        this.colorIndex = 0;
        // Every game starts typing at 45 ms per glyph.
        this.textSpeed = 45;
        this.barShown = false;
        this.branchValue = 0;
        this.voiceState = 0;
        this.scriptPos = 0;
        this.tipIndex = 0;
        this.midlet.keys = 0;
        
        while (this.state == 0)
        {
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, 240, 320);
            // (240 - width) >> 1 centres the picture at y 60, and the title text, anchored by its
            // bottom at height + 85, sits 25 pixels below it.
            this.graphics.drawImage(loadImages[6], 240 - loadImages[6].getWidth() >> 1, 60, Graphics.LEFT | Graphics.TOP);
            this.graphics.setColor(16777215);
            final String s = "\u6700\u521d\u9006\u8f6c";
            this.graphics.drawString(s, (240 - this.font.stringWidth(s)) / 2, loadImages[6].getHeight() + 85, Graphics.LEFT | Graphics.BOTTOM);
            this.drawNames(GameMidlet.menuLeftLabel(midlet), GameMidlet.menuRightLabel(midlet));
            this.graphics.setColor(16777215);
            // Two small solid triangles, tips at x 77 pointing left and x 162 pointing right,
            // flank the entry drawn at y 200; bits 0x10010 and 0x40040 step through the entries.
            this.graphics.drawLine(80, 205, 80, 211);
            this.graphics.drawLine(79, 206, 79, 210);
            this.graphics.drawLine(78, 207, 78, 209);
            this.graphics.drawLine(77, 208, 77, 208);
            this.graphics.drawLine(159, 205, 159, 211);
            this.graphics.drawLine(160, 206, 160, 210);
            this.graphics.drawLine(161, 207, 161, 209);
            this.graphics.drawLine(162, 208, 162, 208);
            this.graphics.drawImage(this.logoImage, 240 - this.logoImage.getWidth() >> 1, 250, 0);
            final String str = array[this.menuIndex];
            // The entry whose text equals array[3] is drawn red, all others white.
            if (!str.equals("\u66f4\u591a\u6e38\u620f"))
            {
                this.graphics.setColor(16777215);
            }
            else
            {
                this.graphics.setColor(16711680);
            }
            this.graphics.setFont(this.smallFont);
            // The width is measured with font while smallFont draws, and one pixel is added to the
            // centred x.
            this.graphics.drawString(str, (240 - this.font.stringWidth(str)) / 2 + 1, 200, Graphics.LEFT | Graphics.TOP);
            repaint();
            serviceRepaints();
            this.pollInput();
            // Bits 0x100020 (NUM5, or code -5 or 8) and 0x200000 (code -6) lead to the same
            // choices in the two branches below.
            if ((this.midlet.keys & 0x100020) != 0x0)
            {
                this.midlet.keys &= ~0x100020;
                if (this.menuIndex == 0)
                {
                    // New game: scene 10 is the first entry of chapter 0, every item slot is
                    // emptied and the bar gets five segments.
                    this.sceneId = 10;
                    this.lastChapter = -1;
                    for (int i = 0; i < 10; ++i)
                    {
                        this.flags[i] = 0;
                    }
                    this.barLength = 5;
                    this.state = 1;
                }
                else if (this.menuIndex == 1)
                {
                    // Entries 1 and 2 start their action at once when the network prompt was
                    // confirmed earlier; otherwise state 35 asks first and starts it on
                    // confirmation.
                    this.pendingDownload = true;
                    if (ScoreDialog.done)
                    {
                        this.gameView.startLaunch();
                    }
                    else
                    {
                        this.state = 35;
                    }
                }
                else if (this.menuIndex == 2)
                {
                    this.pendingCheck = true;
                    if (ScoreDialog.done)
                    {
                        this.gameView.startSync();
                    }
                    else
                    {
                        this.state = 35;
                    }
                }
                else if (this.menuIndex == 3)
                {
                    // Starts the link in a separate thread; the menu keeps running.
                    this.startWorker();
                }
                else if (this.menuIndex == 4)
                {
                    this.state = 32;
                }
                else if (this.menuIndex == 5)
                {
                    this.state = 31;
                }
            }
            else if ((this.midlet.keys & 0x200000) != 0x0)
            {
                this.midlet.keys &= ~0x200000;
                if (this.menuIndex == 0)
                {
                    this.sceneId = 10;
                    this.lastChapter = -1;
                    for (int j = 0; j < 10; ++j)
                    {
                        this.flags[j] = 0;
                    }
                    this.barLength = 5;
                    this.state = 1;
                }
                else if (this.menuIndex == 1)
                {
                    this.pendingDownload = true;
                    if (ScoreDialog.done)
                    {
                        this.gameView.startLaunch();
                    }
                    else
                    {
                        this.state = 35;
                    }
                }
                else if (this.menuIndex == 2)
                {
                    this.pendingCheck = true;
                    if (ScoreDialog.done)
                    {
                        this.gameView.startSync();
                    }
                    else
                    {
                        this.state = 35;
                    }
                }
                else if (this.menuIndex == 3)
                {
                    this.startWorker();
                }
                else if (this.menuIndex == 4)
                {
                    this.state = 32;
                }
                else if (this.menuIndex == 5)
                {
                    this.state = 31;
                }
            }
            else if ((this.midlet.keys & 0x10010) != 0x0)
            {
                // Previous entry with wraparound: from 0 it goes to 5.
                this.midlet.keys &= ~0x10010;
                --this.menuIndex;
                if (this.menuIndex < 0)
                {
                    this.menuIndex = 5;
                }
            }
            else if ((this.midlet.keys & 0x40040) != 0x0)
            {
                this.midlet.keys &= ~0x40040;
                ++this.menuIndex;
                if (this.menuIndex > 5)
                {
                    this.menuIndex = 0;
                }
                System.out.println("selecttype:" + this.menuIndex);
            }
            else
            {
                if ((this.midlet.keys & 0x400000) == 0x0)
                {
                    // Any other key only redraws the menu.
                    continue;
                }
                this.midlet.keys &= ~0x400000;
                // Code -7 opens the exit confirmation.
                this.state = 30;
            }
        }
        // Drops the seven title images before returning so they can be collected.
        for (int k = 0; k < loadImages.length; ++k)
        {
            loadImages[k] = null;
        }
        System.gc();
    }
    
    /**
     * Starts a PlatformLinkThread for this canvas and returns at once.
     */
    private void startWorker()
    {
        new PlatformLinkThread(this).start();
    }
    
    /**
     * Shows one scene. Ids below 1999 come from the chapter files and are run by runScript, 1999
     * shows the save prompt, and higher ids come from /txt/sys.txt. sceneId is left holding the
     * next scene, or 0 to go back to the title.
     */
    private void showScene(final int scene)
    {
        int chapter = -1;
        String str = "";
        byte[] b = null;
        if (scene < 1999)
        {
            // Finds the chapter row holding the scene. break only leaves the inner loop, which is
            // enough because each id appears in one row.
            for (int i = 0; i < this.chapterTable.length; ++i)
            {
                for (int j = 0; j < this.chapterTable[i].length; ++j)
                {
                    if (this.chapterTable[i][j] == scene)
                    {
                        chapter = i;
                        break;
                    }
                }
            }
            // An id found in no row returns to the title.
            if (chapter < 0)
            {
                this.sceneId = 0;
                return;
            }
            // -1, set when a new game starts, never matches, so the file is read.
            if (chapter != this.lastChapter)
            {
                int read = 0;
                try
                {
                    // available() sizes the buffer and one read fills it, so the whole file must
                    // be available at once. A missing file throws before read changes, leaving it
                    // 0, which returns to the title.
                    final InputStream resourceAsStream = this.getClass().getResourceAsStream("/txt/mes" + chapter + ".txt");
                    b = new byte[read = resourceAsStream.available()];
                    read = resourceAsStream.read(b);
                    resourceAsStream.close();
                }
                catch (final Exception ex)
                {
                    ex.printStackTrace();
                }
                if (read <= 0)
                {
                    this.sceneId = 0;
                    return;
                }
                try
                {
                    str = new String(b, "UTF-8");
                    System.out.println("result-----> " + str);
                }
                catch (final Exception ex2)
                {
                    ex2.printStackTrace();
                }
                // Entries are separated by '&'; each is one block of the chapter, and the ones
                // with a "mes" header are scenes.
                this.textTable = splitText(str, "&");
            }
            // Runs every entry whose header number matches the scene, in file order. Each entry
            // must have at least three characters, and a header "mes(120)" gives 120: the text
            // from index 4 to the first ')'.
            for (int k = 0; k < this.textTable.length; ++k)
            {
                if (this.textTable[k].substring(0, 3).equals("mes"))
                {
                    if (Integer.parseInt(this.textTable[k].substring(4, this.textTable[k].indexOf(")", 1))) == scene)
                    {
                        // Splits the entry into lines. The header line starts with neither '-',
                        // '@' nor a tab, so runScript ignores it.
                        this.runScript(splitText(this.textTable[k], "\n"));
                    }
                }
            }
        }
        else
        {
            // End-of-episode screen: waits for the select bits 0x100020, then asks whether to save
            // over the network.
            if (scene == 1999)
            {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 240, 320);
                this.graphics.setColor(16777215);
                this.graphics.drawString("\u7b2c\u4e00\u8a71\u3000\u7d42\u308f\u308a", 115, 115, Graphics.RIGHT | Graphics.BOTTOM);
                repaint();
                do
                {
                    this.pollInput();
                }
                while ((this.midlet.keys & 0x100020) == 0x0);
                this.midlet.keys &= ~0x100020;
                final String[] array = { "\uff78\uff98\uff71\uff83\uff9e\uff70\uff80\u3092\u901a\u4fe1\u3057\u3066 ", "\u4fdd\u5b58\u3057\u307e\u3059\u304b\uff1f    ", "    YES      NO   ", "", "WEB\u4e0a\u3067\uff78\uff98\uff71\u72b6\u6cc1\u3092  ", "\u78ba\u8a8d\u3059\u308b\u3053\u3068\u304c\u3067\u304d", "\u308b\u3088\u3046\u306b\u306a\u308a\u307e\u3059\u3002" };
                // Starts on the second option; choices 0 and 1 place the star at x 12 and 68 on
                // the third row, y 32.
                int choice = 1;
                while (true)
                {
                    this.graphics.setColor(0);
                    this.graphics.fillRect(0, 0, 240, 320);
                    this.graphics.setColor(16777215);
                    for (int n2 = 0; n2 < array.length; ++n2)
                    {
                        // Rows are 16 pixels apart: row n sits at y n << 4.
                        this.graphics.drawString(array[n2], 5, n2 << 4, Graphics.LEFT | Graphics.TOP);
                    }
                    this.graphics.drawString("\u2606", choice * 56 + 12, 32, Graphics.LEFT | Graphics.TOP);
                    repaint();
                    this.pollInput();
                    if ((this.midlet.keys & 0x100020) != 0x0)
                    {
                        if (choice == 0)
                        {
                            // Only a result of 2 counts as saved; -1 and every other digit show
                            // the error text.
                            final int result = this.postRegistration();
                            this.graphics.setColor(0);
                            this.graphics.fillRect(0, 0, 240, 320);
                            this.graphics.setColor(16777215);
                            if (result == 2)
                            {
                                this.graphics.drawString("\uff78\uff98\uff71\uff83\uff9e\uff70\uff80\u304c\u4fdd\u5b58\u3055\u308c", 5, 40, Graphics.LEFT | Graphics.TOP);
                                this.graphics.drawString("\u307e\u3057\u305f\u3002", 5, 55, Graphics.LEFT | Graphics.TOP);
                            }
                            else
                            {
                                final String str2 = "\u901a\u4fe1\u30a8\u30e9\u30fc";
                                this.graphics.drawString(str2, (240 - this.font.stringWidth(str2)) / 2, 15, Graphics.LEFT | Graphics.TOP);
                                this.graphics.drawString("\uff78\uff98\uff71\uff83\uff9e\uff70\uff80\u3092\u4fdd\u5b58\u3067\u304d", 5, 40, Graphics.LEFT | Graphics.TOP);
                                this.graphics.drawString("\u307e\u305b\u3093\u3067\u3057\u305f\u3002", 5, 55, Graphics.LEFT | Graphics.TOP);
                                this.graphics.drawString("\u8a2d\u5b9a\u306e\uff78\uff98\uff71\uff83\uff9e\uff70\uff80\u3092\u4fdd\u5b58", 5, 70, Graphics.LEFT | Graphics.TOP);
                                this.graphics.drawString("\u304b\u3089\u3084\u308a\u76f4\u3057\u3066\u3002", 5, 85, Graphics.LEFT | Graphics.TOP);
                                this.graphics.drawString("\u304f\u3060\u3055\u3044\u3002", 5, 100, Graphics.LEFT | Graphics.TOP);
                            }
                            repaint();
                            this.pollInput();
                        }
                        else
                        {
                            if (choice != 1)
                            {
                                continue;
                            }
                            this.graphics.setColor(0);
                            this.graphics.fillRect(0, 0, 240, 320);
                            this.graphics.setColor(16777215);
                            this.graphics.drawString("\u4eca\u5f8c\uff83\uff9e\uff70\uff80\u3092\u9001\u4fe1\u3059\u308b", 5, 30, Graphics.LEFT | Graphics.TOP);
                            this.graphics.drawString("\u5834\u5408\u306f\u8a2d\u5b9a\u5185\u306e", 5, 45, Graphics.LEFT | Graphics.TOP);
                            this.graphics.drawString("\uff78\uff98\uff71\uff83\uff9e\uff70\uff80\u4fdd\u5b58\u304b\u3089", 5, 60, Graphics.LEFT | Graphics.TOP);
                            this.graphics.drawString("\u884c\u3063\u3066\u304f\u3060\u3055\u3044\u3002", 5, 75, Graphics.LEFT | Graphics.TOP);
                            repaint();
                            this.pollInput();
                        }
                        // Either answer ends at the title.
                        this.sceneId = 0;
                        System.gc();
                        return;
                    }
                    // NUM4 or code -3, and NUM6 or code -4, toggle between the two options.
                    if ((this.midlet.keys & 0x10010) != 0x0)
                    {
                        this.midlet.keys &= ~0x10010;
                        if (--choice < 0)
                        {
                            choice = 1;
                        }
                        continue;
                    }
                    if ((this.midlet.keys & 0x40040) != 0x0)
                    {
                        this.midlet.keys &= ~0x40040;
                        if (++choice > 1)
                        {
                            choice = 0;
                        }
                    }
                }
            }
            // Scenes above 1999 come from the first 1024 bytes of sys.txt; the unread rest of the
            // buffer stays zero and decodes to NUL characters at the end of the last entry.
            this.readTextResource("sys.txt", b = new byte[1024]);
            try
            {
                str = new String(b, "UTF-8");
            }
            catch (final UnsupportedEncodingException ex4)
            {
                ex4.printStackTrace();
            }
            // sys.txt entries are found two ways: by "mes" header here, and by position for item
            // info pages, where entry n describes item n.
            final String[] entries = splitText(str, "&");
            this.drawNames(GameMidlet.textLeftLabel(this.midlet), GameMidlet.textRightLabel(this.midlet));
            for (int n3 = 0; n3 < entries.length; ++n3)
            {
                if (entries[n3].substring(0, 3).equals("mes"))
                {
                    if (Integer.parseInt(entries[n3].substring(4, entries[n3].indexOf(")", 1))) == scene)
                    {
                        this.runScript(splitText(entries[n3], "\n"));
                    }
                }
            }
            // If the scene left sceneId at 0, image 7 of /img/004.bin stays on screen until the
            // select bits are pressed, before run() returns to the title.
            if (this.sceneId == 0)
            {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 240, 320);
                final Image[] loadImages = this.loadImages("/img/004.bin", 8);
                this.graphics.drawImage(loadImages[7], 20, 41, Graphics.LEFT | Graphics.TOP);
                repaint();
                serviceRepaints();
                do
                {
                    this.pollInput();
                }
                while ((this.midlet.keys & 0x100020) == 0x0);
                this.midlet.keys &= ~0x100020;
            }
        }
        System.gc();
    }
    
    /**
     * Interprets one scene's lines in order, keeping display state in fields so it carries over
     * between scenes. Lines starting with '-' are commands, '@' lines are stage commands, tab
     * lines are text typed glyph by glyph with inline '-' codes, and other lines are ignored.
     * Choices only record the next sceneId; the script still runs to its last line before 9998 and
     * 9999 are resolved.
     */
    private void runScript(final String[] array)
    {
        // Lines after the last '@S' line, handed to runBranchMenu by a '-y' page end.
        String[] choiceLines = null;
        // Targets of '-l(a)(b)' taken by the left and right keys at a page end; 0 means no jump.
        int leftScene = 0;
        int rightScene = 0;
        // Text row within the page. Section and page ends set it to -1, so the increment after the
        // line makes it 0 and the next text line starts a fresh page.
        int line = 0;
        // Lets '-P' tell whether a choice or an earlier '-P' has already changed sceneId in this
        // run.
        final int startScene = this.sceneId;
        // Item index expected by '-i' or '-M'; the initial -1 matches no pick.
        int answer = -1;
        this.titleMode = 0;
        this.itemValue = 0;
        this.askValue = 0;
        // Index of the first line of the current page, passed to runSection and selectChoice to
        // redraw the page text.
        int sectionStart = 0;
        this.clearTextArea();
        this.graphics.setFont(this.smallFont);
        // Set by '@T' during replay so the shake plays once, when the replay reaches the resume
        // point.
        int shake = 0;
        for (int i = 0; i < array.length; ++i)
        {
            // Lines of zero or one character, including CRLF blank lines turned into a single
            // space, are skipped.
            if (array[i].length() <= 1)
            {
                continue;
            }
            
            final String prefix = array[i].substring(0, 1);
            // Replay: lines before scriptPos update fields only, with no typing, waiting or key
            // input.
            if (this.scriptPos > i)
            {
                // Lines before the saved position are replayed without waiting or printing text
                if (i == 0)
                {
                    // A loading message covers the screen while the earlier lines replay.
                    this.graphics.setColor(0);
                    this.graphics.fillRect(0, 0, 240, 320);
                    this.graphics.setColor(16777215);
                    this.graphics.drawString("\u52a0\u8f7d\u4e2d...", 120, 115, Graphics.RIGHT | Graphics.BOTTOM);
                    repaint();
                }
                if (prefix.equals("-"))
                {
                    final String code = array[i].substring(1, 2);
                    if (code.equals("c"))
                    {
                        // Command format: '-', a letter, '(' at index 2 and the number from index
                        // 3 to the first ')', so '-c(2)' gives 2, which is blue.
                        final int close = array[i].indexOf(")", 1);
                        this.colorIndex = Integer.parseInt(array[i].substring(3, close));
                        this.graphics.setColor(palette[this.colorIndex]);
                    }
                    else if (array[i].indexOf("Ss") != -1)
                    {
                        // '-Ss(n)' and '-Sj' are tested before the one-letter codes, and their
                        // number starts at index 4.
                        final int close = array[i].indexOf(")", 1);
                        this.voiceState = Integer.parseInt(array[i].substring(4, close));
                        if (this.voiceState == 1)
                        {
                            this.titleMode = 1;
                        }
                    }
                    else if (array[i].indexOf("Sj") != -1)
                    {
                        this.titleMode = 2;
                    }
                    else if (code.equals("s"))
                    {
                        final int close = array[i].indexOf(")", 1);
                        this.textSpeed = Integer.parseInt(array[i].substring(3, close));
                    }
                    else if (code.equals("l"))
                    {
                        final int close = array[i].indexOf(")", 1);
                        leftScene = Integer.parseInt(array[i].substring(3, close));
                        final int open2 = array[i].indexOf("(", close);
                        final int close2 = array[i].indexOf(")", open2);
                        rightScene = Integer.parseInt(array[i].substring(open2 + 1, close2));
                    }
                    else if (code.equals("t"))
                    {
                        final int close = array[i].indexOf(")", 1);
                        this.askValue = Integer.parseInt(array[i].substring(3, close));
                    }
                    else if (code.equals("i"))
                    {
                        final int close = array[i].indexOf(")", 1);
                        answer = Integer.parseInt(array[i].substring(3, close));
                        final int open2 = array[i].indexOf("(", close);
                        final int close2 = array[i].indexOf(")", open2);
                        this.itemValue = Integer.parseInt(array[i].substring(open2 + 1, close2));
                    }
                    else if (code.equals("M"))
                    {
                        final int close = array[i].indexOf(")", 1);
                        answer = Integer.parseInt(array[i].substring(3, close));
                        final int open2 = array[i].indexOf("(", close);
                        final int close2 = array[i].indexOf(")", open2);
                        this.itemValue = Integer.parseInt(array[i].substring(open2 + 1, close2));
                        this.showInfo = false;
                    }
                    else if (code.equals("B"))
                    {
                        final int close = array[i].indexOf(")", 1);
                        this.branchValue = Integer.parseInt(array[i].substring(3, close));
                    }
                    else if (code.equals("k"))
                    {
                        this.branchValue = 0;
                    }
                }
                else if (prefix.equals("@"))
                {
                    // Stage commands are matched by substring in a fixed order, and a line is
                    // handled by the first test it contains: CH, DI, DO, UK, HP, then T, S, H, N
                    // for lines without HK or IT. Two-letter commands read their number from index
                    // 4, one-letter ones from index 3.
                    if (array[i].indexOf("CH") != -1)
                    {
                        final int close = array[i].indexOf(")", 1);
                        this.charId = Integer.parseInt(array[i].substring(4, close));
                    }
                    else if (array[i].indexOf("DI") != -1)
                    {
                        final int close = array[i].indexOf(")", 1);
                        this.tipIndex = Integer.parseInt(array[i].substring(4, close));
                    }
                    else if (array[i].indexOf("DO") != -1)
                    {
                        this.tipIndex = 0;
                    }
                    else if (array[i].indexOf("UK") != -1)
                    {
                        if (this.bgId != 9999)
                        {
                            final Image[] imageStrip = this.loadImageStrip("002", 2);
                            this.bgId = 9999;
                            this.bgImage = imageStrip[1];
                        }
                    }
                    else if (array[i].indexOf("HP") != -1)
                    {
                        final int close = array[i].indexOf(")", 1);
                        if (Integer.parseInt(array[i].substring(4, close)) == 0)
                        {
                            this.barShown = true;
                        }
                        else
                        {
                            this.barShown = false;
                        }
                    }
                    else if (array[i].indexOf("HK") == -1 && array[i].indexOf("IT") == -1)
                    {
                        // The '@HK' animation and the '@IT' item screen are skipped in replay;
                        // '@I' needs no replay because flags still holds its slots.
                        if (array[i].indexOf("T") != -1)
                        {
                            // The '@T' shake is put off until the resume point.
                            shake = 1;
                        }
                        else if (array[i].indexOf("S") != -1)
                        {
                            // Copies every line after this one, as the live pass does, so a '-y'
                            // page end after the resume point still has its menu lines.
                            choiceLines = new String[array.length - i - 1];
                            int j = 0;
                            int n8 = i + 1;
                            while (j < choiceLines.length)
                            {
                                choiceLines[j] = array[n8];
                                ++j;
                                ++n8;
                            }
                        }
                        else if (array[i].indexOf("H") != -1)
                        {
                            final int close = array[i].indexOf(")", 1);
                            this.bgImage = null;
                            System.gc();
                            // '@H(n)' loads /img/bg/<n-1>.png, so '@H(3)' loads 2.png; 0 leaves
                            // the background black.
                            this.bgId = Integer.parseInt(array[i].substring(3, close));
                            if (this.bgId != 0)
                            {
                                // Retries until the image loads, so the file must exist.
                                while (true)
                                {
                                    try
                                    {
                                        do
                                        {
                                            this.bgImage = Image.createImage("/img/bg/" + (this.bgId - 1) + ".png");
                                        }
                                        while (this.bgImage == null);
                                        break;
                                    }
                                    catch (final Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                        else if (array[i].indexOf("N") != -1)
                        {
                            final int close = array[i].indexOf(")", 1);
                            this.effectId = Integer.parseInt(array[i].substring(3, close));
                        }
                    }
                }
                else if (prefix.equals("\t"))
                {
                    // Inside replayed text only speed and colour take effect; section and page
                    // ends reset line and sectionStart as the live pass would, so the resumed page
                    // lines up.
                    for (int j = 1; j < array[i].length(); ++j)
                    {
                        if (array[i].substring(j, j + 1).equals("-"))
                        {
                            final String code = array[i].substring(j + 1, j + 2);
                            if (code.equals("s"))
                            {
                                final int start = j + 3;
                                // j lands on ')' and the loop's ++j steps past it.
                                j = array[i].indexOf(")", j);
                                this.textSpeed = Integer.parseInt(array[i].substring(start, j));
                            }
                            else if (code.equals("c"))
                            {
                                final int start = j + 3;
                                j = array[i].indexOf(")", j);
                                this.colorIndex = Integer.parseInt(array[i].substring(start, j));
                                this.graphics.setColor(palette[this.colorIndex]);
                            }
                            else if (code.equals("w"))
                            {
                                j = array[i].indexOf(")", j);
                            }
                            else if (code.equals("S"))
                            {
                                line = -1;
                                ++j;
                                sectionStart = i + 1;
                            }
                            else
                            {
                                // Page ends p, y, m and l finish the replayed line, and the rest
                                // of it is not scanned.
                                if (!code.equals("f")
                                        && (code.equals("p") || code.equals("y") || code.equals("m") || code.equals("l")))
                                {
                                    line = -1;
                                    this.titleMode = 0;
                                    shake = 0;
                                    sectionStart = i + 1;
                                    break;
                                }
                                ++j;
                            }
                        }
                    }
                    ++line;
                }
                // True only at i = scriptPos - 1, the last replayed line, so the scene is drawn
                // once before live lines resume.
                if (this.scriptPos <= i + 1)
                {
                    this.clearTextArea();
                    this.drawScene(this.bgId, this.charId, this.effectId, 0, 0);
                    // A postponed '@T' shake: the scene drawn 3 pixels right, then left, over a
                    // teal fill, four frames 50 ms apart.
                    if (shake == 1)
                    {
                        for (int k = 0; k < 4; ++k)
                        {
                            this.graphics.setColor(32896);
                            this.graphics.fillRect(0, 0, 240, 150);
                            if (k % 2 == 0)
                            {
                                this.drawScene(this.bgId, this.charId, this.effectId, 3, 0);
                            }
                            else
                            {
                                this.drawScene(this.bgId, this.charId, this.effectId, -3, 0);
                            }
                            pause(50);
                        }
                        this.drawScene(this.bgId, this.charId, this.effectId, 0, 0);
                        shake = 0;
                    }
                }
            }
            else if (prefix.equals("-"))
            {
                final String code = array[i].substring(1, 2);
                // '-Del' is tested before the letter codes. It removes one segment by drawing
                // uiImages[5] over the last one: going from 5 to 4 draws at y 4 * 10 + 10 = 50.
                if (array[i].indexOf("Del") != -1)
                {
                    --this.barLength;
                    this.graphics.drawImage(this.uiImages[5], 112, this.barLength * 10 + 10, Graphics.LEFT | Graphics.TOP);
                    repaint();
                    serviceRepaints();
                    // Out of segments: scene 19999 runs at once from sys.txt, then state 0 sends
                    // run() to the title.
                    if (this.barLength <= 0)
                    {
                        this.scriptPos = 0;
                        this.sceneId = 19999;
                        this.showScene(19999);
                        this.state = 0;
                        return;
                    }
                }
                else if (code.equals("c"))
                {
                    final int close = array[i].indexOf(")", 1);
                    this.colorIndex = Integer.parseInt(array[i].substring(3, close));
                    this.graphics.setColor(palette[this.colorIndex]);
                }
                else if (code.equals("s"))
                {
                    final int close = array[i].indexOf(")", 1);
                    this.textSpeed = Integer.parseInt(array[i].substring(3, close));
                }
                else if (code.equals("w"))
                {
                    final int close = array[i].indexOf(")", 1);
                    if (this.typingOn)
                    {
                        // '-w(4)' waits 4 * 50 = 200 ms; skipped while typing is off.
                        pause(Integer.parseInt(array[i].substring(3, close)) * 50);
                    }
                }
                else
                {
                    if (code.equals("f"))
                    {
                        // Two white flashes of the picture area, each ended by redrawing the
                        // scene; there is no pause, so each lasts one repaint.
                        for (int k = 0; k < 2; ++k)
                        {
                            this.graphics.setColor(16777215);
                            this.graphics.fillRect(0, 0, 240, 150);
                            repaint();
                            serviceRepaints();
                            this.drawScene(this.bgId, this.charId, this.effectId, 0, 0);
                        }
                        continue;
                    }
                    // '-IG(n)' jiggles image 1 of /img/004.bin at slot n, 60 pixels per slot: slot
                    // 1 alternates x 64 and 68 for four frames, then rests at 66 for 200 ms. Mode
                    // 1 lets the overlay reach the screen together with the scene.
                    if (array[i].indexOf("IG") != -1)
                    {
                        final int close = array[i].indexOf(")", 1);
                        final int slot = Integer.parseInt(array[i].substring(4, close));
                        final Image[] images = this.loadImages("/img/004.bin", 2);
                        for (int k = 0; k < 4; ++k)
                        {
                            if (k % 2 == 0)
                            {
                                this.drawScene(this.bgId, this.charId, this.effectId, -2, 1);
                                this.graphics.drawImage(images[1], 4 + slot * 60, 7, Graphics.LEFT | Graphics.TOP);
                            }
                            else
                            {
                                this.drawScene(this.bgId, this.charId, this.effectId, 2, 1);
                                this.graphics.drawImage(images[1], 8 + slot * 60, 7, Graphics.LEFT | Graphics.TOP);
                            }
                            repaint();
                            serviceRepaints();
                            pause(50);
                        }
                        this.drawScene(this.bgId, this.charId, this.effectId, 0, 1);
                        this.graphics.drawImage(images[1], 6 + slot * 60, 7, Graphics.LEFT | Graphics.TOP);
                        repaint();
                        serviceRepaints();
                        pause(200);
                        continue;
                    }
                    if (array[i].indexOf("Ss") != -1)
                    {
                        final int close = array[i].indexOf(")", 1);
                        this.voiceState = Integer.parseInt(array[i].substring(4, close));
                        if (this.voiceState == 1)
                        {
                            this.titleMode = 1;
                            this.drawScene(this.bgId, this.charId, this.effectId, 0, 0);
                        }
                    }
                    else if (array[i].indexOf("Sj") != -1)
                    {
                        this.titleMode = 2;
                        this.drawScene(this.bgId, this.charId, this.effectId, 0, 0);
                    }
                    else if (code.equals("P"))
                    {
                        // The first '-P' of a run sets the next scene; once sceneId differs from
                        // startScene, because of a choice or an earlier '-P', later values go to
                        // fallbackScene.
                        final int close = array[i].indexOf(")", 1);
                        if (startScene == this.sceneId)
                        {
                            this.sceneId = Integer.parseInt(array[i].substring(3, close));
                        }
                        else
                        {
                            this.fallbackScene = Integer.parseInt(array[i].substring(3, close));
                        }
                    }
                    else if (code.equals("l"))
                    {
                        // '-l(30)(40)' makes left go to scene 30 and right to 40 at page ends; the
                        // second number lies between the next '(' and ')'.
                        final int close = array[i].indexOf(")", 1);
                        leftScene = Integer.parseInt(array[i].substring(3, close));
                        final int open2 = array[i].indexOf("(", close);
                        final int close2 = array[i].indexOf(")", open2);
                        rightScene = Integer.parseInt(array[i].substring(open2 + 1, close2));
                    }
                    else if (code.equals("t"))
                    {
                        final int close = array[i].indexOf(")", 1);
                        this.askValue = Integer.parseInt(array[i].substring(3, close));
                    }
                    else if (code.equals("i"))
                    {
                        // '-i(a)(b)': a is the item index to pick and b the scene for a correct
                        // pick. '-M' below reads the same numbers and also turns off cancelling in
                        // the browser.
                        final int close = array[i].indexOf(")", 1);
                        answer = Integer.parseInt(array[i].substring(3, close));
                        final int open2 = array[i].indexOf("(", close);
                        final int close2 = array[i].indexOf(")", open2);
                        this.itemValue = Integer.parseInt(array[i].substring(open2 + 1, close2));
                    }
                    else if (code.equals("M"))
                    {
                        final int close = array[i].indexOf(")", 1);
                        answer = Integer.parseInt(array[i].substring(3, close));
                        final int open2 = array[i].indexOf("(", close);
                        final int close2 = array[i].indexOf(")", open2);
                        this.itemValue = Integer.parseInt(array[i].substring(open2 + 1, close2));
                        this.showInfo = false;
                    }
                    else if (code.equals("B"))
                    {
                        final int close = array[i].indexOf(")", 1);
                        this.branchValue = Integer.parseInt(array[i].substring(3, close));
                    }
                    else if (code.equals("k"))
                    {
                        this.branchValue = 0;
                    }
                }
            }
            else if (prefix.equals("@"))
            {
                // Live stage commands test substrings in this order: CH, DI, IT, DO, DR, UK, HP,
                // HK, S, T, H, N, K, I, each drawing as it runs.
                if (array[i].indexOf("CH") != -1)
                {
                    final int close = array[i].indexOf(")", 1);
                    this.charId = Integer.parseInt(array[i].substring(4, close));
                    this.drawScene(this.bgId, this.charId, this.effectId, 0, 0);
                }
                else if (array[i].indexOf("DI") != -1)
                {
                    final int close = array[i].indexOf(")", 1);
                    this.tipIndex = Integer.parseInt(array[i].substring(4, close));
                    this.drawScene(this.bgId, this.charId, this.effectId, 0, 0);
                }
                else
                {
                    if (array[i].indexOf("IT") != -1)
                    {
                        // Shows the details of an obtained item until confirmed
                        final int close = array[i].indexOf(")", 1);
                        // Item screen: the icon is cell n of the uiImages[2] grid, column n % 5
                        // and row n / 5, so item 7 is drawn from (-60, -30) into a 30x30 image.
                        final int item = Integer.parseInt(array[i].substring(4, close));
                        this.graphics.setColor(9515540);
                        this.graphics.fillRect(0, 0, 240, 320);
                        final Image icon = Image.createImage(30, 30);
                        icon.getGraphics().drawImage(this.uiImages[2], -(item % 5) * 30, -(item / 5) * 30, Graphics.LEFT | Graphics.TOP);
                        this.graphics.drawImage(icon, 240 - icon.getWidth() >> 1, 11, Graphics.LEFT | Graphics.TOP);
                        final byte[] b = new byte[1024];
                        this.readTextResource("sys.txt", b);
                        String text = null;
                        try
                        {
                            text = new String(b, "UTF-8");
                        }
                        catch (final UnsupportedEncodingException ex)
                        {
                            ex.printStackTrace();
                        }
                        final String[] details = splitText(splitText(text, "&")[item], "\n");
                        for (int k = 1; k < details.length; ++k)
                        {
                            final String detail = details[k];
                            if (k == 1)
                            {
                                this.graphics.setColor(16776960);
                                this.graphics.drawString(detail, (240 - this.font.stringWidth(detail)) / 2, (k + 2) * 13 + 4, Graphics.LEFT | Graphics.TOP);
                            }
                            else
                            {
                                this.graphics.setColor(16777215);
                                this.graphics.drawString(detail, 50, (k + 2) * 20 + 14, Graphics.LEFT | Graphics.TOP);
                            }
                        }
                        repaint();
                        serviceRepaints();
                        // Input is read only after 500 ms, and pollInput's first loop then
                        // discards any key held from before.
                        pause(500);
                        do
                        {
                            this.pollInput();
                        }
                        while ((this.midlet.keys & 0x100020) == 0x0);
                        this.clearTextArea();
                        this.drawNames(GameMidlet.textLeftLabel(this.midlet), GameMidlet.textRightLabel(this.midlet));
                        continue;
                    }
                    if (array[i].indexOf("DO") != -1)
                    {
                        this.tipIndex = 0;
                    }
                    else
                    {
                        if (array[i].indexOf("DR") != -1)
                        {
                            // '@DR' slides image 6 of /img/004.bin down from y 10 to y 42 in five
                            // 50 ms frames over a redrawn scene.
                            final Image[] images = this.loadImages("/img/004.bin", 7);
                            this.graphics.drawImage(images[6], 24, 10, Graphics.LEFT | Graphics.TOP);
                            repaint();
                            serviceRepaints();
                            pause(500);
                            for (int k = 0; k < 5; ++k)
                            {
                                this.drawScene(this.bgId, this.charId, this.effectId, 0, 1);
                                this.graphics.drawImage(images[6], 24, 10 + k * 8, Graphics.LEFT | Graphics.TOP);
                                repaint();
                                serviceRepaints();
                                pause(50);
                            }
                            continue;
                        }
                        if (array[i].indexOf("UK") != -1)
                        {
                            // The /002/g.jam background is loaded once; later '@UK' lines keep it
                            // while bgId stays 9999.
                            if (this.bgId != 9999)
                            {
                                final Image[] imageStrip = this.loadImageStrip("002", 2);
                                this.bgId = 9999;
                                this.bgImage = imageStrip[1];
                            }
                        }
                        else if (array[i].indexOf("HP") != -1)
                        {
                            final int close = array[i].indexOf(")", 1);
                            if (Integer.parseInt(array[i].substring(4, close)) == 0)
                            {
                                this.barShown = true;
                            }
                            else
                            {
                                this.barShown = false;
                            }
                        }
                        else
                        {
                            if (array[i].indexOf("HK") != -1)
                            {
                                final int close = array[i].indexOf(")", 1);
                                int side;
                                // '@HK(0)' uses image 3 and any other value image 4. It slides in
                                // from the left while image 5 slides in from the right: frame 0 at
                                // x -2 and 90, frame 9 at x 25 and 63, then a one-second hold.
                                if (Integer.parseInt(array[i].substring(4, close)) == 0)
                                {
                                    side = 0;
                                }
                                else
                                {
                                    side = 1;
                                }
                                final Image[] images = this.loadImages("/img/004.bin", 6);
                                for (int k = 0; k < 10; ++k)
                                {
                                    this.drawScene(this.bgId, this.charId, this.effectId, 0, 1);
                                    this.graphics.drawImage(images[side + 3], 28 - (10 - k) * 3, 16, Graphics.LEFT | Graphics.TOP);
                                    this.graphics.drawImage(images[5], 60 + (10 - k) * 3, 16, Graphics.LEFT | Graphics.TOP);
                                    repaint();
                                    serviceRepaints();
                                    pause(50);
                                }
                                pause(1000);
                                this.drawScene(this.bgId, this.charId, this.effectId, 0, 0);
                                continue;
                            }
                            // '@S' marks where the branch lines begin: everything after it is
                            // copied for a later '-y' page end, and the lines still run normally.
                            if (array[i].indexOf("S") != -1)
                            {
                                choiceLines = new String[array.length - i - 1];
                                int j = 0;
                                int n8 = i + 1;
                                while (j < choiceLines.length)
                                {
                                    choiceLines[j] = array[n8];
                                    ++j;
                                    ++n8;
                                }
                                continue;
                            }
                            if (array[i].indexOf("T") != -1)
                            {
                                for (int k = 0; k < 4; ++k)
                                {
                                    this.graphics.setColor(32896);
                                    this.graphics.fillRect(0, 0, 240, 150);
                                    if (k % 2 == 0)
                                    {
                                        this.drawScene(this.bgId, this.charId, this.effectId, 3, 0);
                                    }
                                    else
                                    {
                                        this.drawScene(this.bgId, this.charId, this.effectId, -3, 0);
                                    }
                                    pause(50);
                                }
                                this.drawScene(this.bgId, this.charId, this.effectId, 0, 0);
                                continue;
                            }
                            // Reached only by lines matching none of the earlier substrings, so
                            // '@CH' never lands here.
                            if (array[i].indexOf("H") != -1)
                            {
                                final int close = array[i].indexOf(")", 1);
                                this.bgImage = null;
                                System.gc();
                                this.bgId = Integer.parseInt(array[i].substring(3, close));
                                if (this.bgId != 0)
                                {
                                    while (true)
                                    {
                                        try
                                        {
                                            do
                                            {
                                                this.bgImage = Image.createImage("/img/bg/" + (this.bgId - 1) + ".png");
                                            }
                                            while (this.bgImage == null);
                                            break;
                                        }
                                        catch (final Exception ex)
                                        {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            }
                            else if (array[i].indexOf("N") != -1)
                            {
                                final int close = array[i].indexOf(")", 1);
                                this.effectId = Integer.parseInt(array[i].substring(3, close));
                                this.drawScene(this.bgId, this.charId, this.effectId, 0, 0);
                            }
                            else
                            {
                                // '@K' shows image 0 of /002/g.jam centred in the picture area;
                                // the four frames draw the same image, then it holds 500 ms.
                                if (array[i].indexOf("K") != -1)
                                {
                                    final Image[] images = this.loadImageStrip("002", 1);
                                    for (int k = 0; k < 4; ++k)
                                    {
                                        this.graphics.setColor(0);
                                        this.graphics.fillRect(0, 0, 240, 150);
                                        this.graphics.drawImage(images[0], 240 - images[0].getWidth() >> 1, 150 - images[0].getHeight() >> 1, Graphics.LEFT | Graphics.TOP);
                                        repaint();
                                        serviceRepaints();
                                        pause(50);
                                    }
                                    this.graphics.setColor(0);
                                    this.graphics.fillRect(0, 0, 240, 150);
                                    this.graphics.drawImage(images[0], 240 - images[0].getWidth() >> 1, 150 - images[0].getHeight() >> 1, Graphics.LEFT | Graphics.TOP);
                                    repaint();
                                    serviceRepaints();
                                    images[0] = null;
                                    System.gc();
                                    pause(500);
                                    continue;
                                }
                                if (array[i].indexOf("I") != -1)
                                {
                                    // '@I(n)' puts item n in slot n, making it reachable in the
                                    // browsers.
                                    final int close = array[i].indexOf(")", 1);
                                    final int item = Integer.parseInt(array[i].substring(3, close));
                                    this.flags[item] = 1;
                                }
                            }
                        }
                    }
                }
            }
            else if (prefix.equals("\t"))
            {
                // First text line of a page: the text box is cleared and this line becomes the
                // resume point.
                if (line == 0)
                {
                    this.clearTextArea();
                    this.scriptPos = i;
                }
                // The colour is reapplied per line because commands and overlays change the
                // Graphics colour in between.
                this.graphics.setColor(palette[this.colorIndex]);
                int offset = 0;
                // Scans from index 1, after the tab. A '-' starts a code; any other character is
                // drawn at x 43 plus the width so far and y line * 20 + 157, so row 2 sits at 197.
                for (int j = 1; j < array[i].length(); ++j)
                {
                    final String ch = array[i].substring(j, j + 1);
                    if (ch.equals("-"))
                    {
                        final String code = array[i].substring(j + 1, j + 2);
                        if (code.equals("s"))
                        {
                            final int start = j + 3;
                            // j lands on ')' and the for loop's increment moves past it.
                            j = array[i].indexOf(")", j);
                            this.textSpeed = Integer.parseInt(array[i].substring(start, j));
                        }
                        else if (code.equals("c"))
                        {
                            final int start = j + 3;
                            j = array[i].indexOf(")", j);
                            this.colorIndex = Integer.parseInt(array[i].substring(start, j));
                            this.graphics.setColor(palette[this.colorIndex]);
                        }
                        else if (code.equals("w"))
                        {
                            final int start = j + 3;
                            j = array[i].indexOf(")", j);
                            if (this.typingOn)
                            {
                                pause(Integer.parseInt(array[i].substring(start, j)) * 50);
                            }
                        }
                        else if (code.equals("S"))
                        {
                            // -S ends a section and pauses for twice textSpeed, or 500 ms while
                            // typingOn is false. line -1 becomes 0 after this line, so the next
                            // text line clears the box.
                            if (this.typingOn)
                            {
                                // Twice textSpeed: at 45 ms per glyph that is 90 ms.
                                pause(this.textSpeed << 1);
                            }
                            else
                            {
                                pause(500);
                            }
                            line = -1;
                            ++j;
                            // Later redraws of the page only include lines from the next section
                            // on.
                            sectionStart = i + 1;
                        }
                        else if (code.equals("f"))
                        {
                            for (int k = 0; k < 2; ++k)
                            {
                                this.graphics.setColor(16777215);
                                this.graphics.fillRect(0, 0, 240, 150);
                                repaint();
                                serviceRepaints();
                                this.drawScene(this.bgId, this.charId, this.effectId, 0, 0);
                            }
                            ++j;
                        }
                        else if (code.equals("p") || code.equals("y") || code.equals("m") || code.equals("l"))
                        {
                            // Waits for the player at the end of a text page
                            line = -1;
                            // j skips the code letter. The loop below runs until a key leads to a
                            // break; each other pass sleeps 100 ms and checks the mask again.
                            ++j;
                            int blink = 0;
                            while (true)
                            {
                                this.graphics.setColor(0);
                                if (code.equals("l"))
                                {
                                    if (this.typingOn)
                                    {
                                        this.graphics.setColor(16777215);
                                    }
                                    else
                                    {
                                        this.graphics.setColor(16711680);
                                    }
                                    if (blink / 4 != 0 && blink > 7)
                                    {
                                        blink = 0;
                                    }
                                }
                                else
                                {
                                    if (this.typingOn)
                                    {
                                        this.graphics.setColor(16777215);
                                    }
                                    else
                                    {
                                        this.graphics.setColor(16711680);
                                    }
                                    if (blink / 3 != 0 && blink > 5)
                                    {
                                        blink = 0;
                                    }
                                }
                                repaint();
                                serviceRepaints();
                                ++blink;
                                // Keys other than the select bits are handled here; each case
                                // either breaks out with a new sceneId or state, or loops after
                                // 100 ms. The select bits end the wait through the code after this
                                // block.
                                if ((this.midlet.keys & 0x100020) == 0x0)
                                {
                                    // Key '0' toggles typingOn and clears every key bit. While
                                    // typingOn is false, typing delays and -w waits are skipped and
                                    // -S waits a flat 500 ms.
                                    if ((this.midlet.keys & 1) != 0x0)
                                    {
                                        this.midlet.keys = 0;
                                        if (this.typingOn)
                                        {
                                            this.typingOn = false;
                                        }
                                        else
                                        {
                                            this.typingOn = true;
                                        }
                                    }
                                    else
                                    {
                                        // Key '1' (bit 2) with a '-t' scene jumps there after
                                        // jiggling image 0 of /img/004.bin; askValue is cleared so
                                        // the ask header stops drawing.
                                        if ((this.midlet.keys & 2) != 0x0 && this.askValue > 0)
                                        {
                                            this.midlet.keys &= ~2;
                                            this.sceneId = this.askValue;
                                            this.askValue = 0;
                                            this.clearTextArea();
                                            final Image[] images = this.loadImages("/img/004.bin", 1);
                                            for (int k = 0; k < 4; ++k)
                                            {
                                                if (k % 2 == 0)
                                                {
                                                    this.drawScene(this.bgId, this.charId, this.effectId, -2, 1);
                                                    this.graphics.drawImage(images[0], 4, 7, Graphics.LEFT | Graphics.TOP);
                                                }
                                                else
                                                {
                                                    this.drawScene(this.bgId, this.charId, this.effectId, 2, 1);
                                                    this.graphics.drawImage(images[0], 8, 7, Graphics.LEFT | Graphics.TOP);
                                                }
                                                repaint();
                                                serviceRepaints();
                                                pause(50);
                                            }
                                            this.drawScene(this.bgId, this.charId, this.effectId, 0, 1);
                                            this.graphics.drawImage(images[0], 6, 7, Graphics.LEFT | Graphics.TOP);
                                            repaint();
                                            serviceRepaints();
                                            pause(200);
                                            break;
                                        }
                                        // Neither key '3' (bit 8) nor code -7: the direction keys
                                        // take the '-l' targets and code -6 opens the scene menu.
                                        if ((this.midlet.keys & 8) == 0x0 && (this.midlet.keys & 0x400000) == 0x0)
                                        {
                                            if ((this.midlet.keys & 0x10010) != 0x0)
                                            {
                                                this.midlet.keys &= ~0x10010;
                                                if (leftScene > 0)
                                                {
                                                    this.sceneId = leftScene;
                                                    break;
                                                }
                                            }
                                            else if ((this.midlet.keys & 0x40040) != 0x0)
                                            {
                                                this.midlet.keys &= ~0x40040;
                                                if (rightScene > 0)
                                                {
                                                    this.sceneId = rightScene;
                                                    break;
                                                }
                                            }
                                            else if ((this.midlet.keys & 0x200000) != 0x0)
                                            {
                                                this.midlet.keys &= ~0x200000;
                                                // Menu results: 2 back to the title, 1 help
                                                // (returning through returnPending and scriptPos), 0
                                                // mini game; -1 means cancelled, and the page is
                                                // redrawn since the menu covered it.
                                                final int menuChoice = this.showMainMenu();
                                                if (menuChoice == 2)
                                                {
                                                    this.tipIndex = 0;
                                                    this.state = 0;
                                                    return;
                                                }
                                                if (menuChoice == 1)
                                                {
                                                    this.returnPending = true;
                                                    this.state = 32;
                                                    return;
                                                }
                                                if (menuChoice == 0)
                                                {
                                                    this.state = 36;
                                                    return;
                                                }
                                                // Redraws the page text from sectionStart to this
                                                // line, then the scene above it.
                                                this.runSection(array, sectionStart, i);
                                                this.drawScene(this.bgId, this.charId, this.effectId, 0, 0);
                                            }
                                        }
                                        else
                                        {
                                            // Key '3' does nothing unless something is being asked
                                            // or presented, and it is also ignored on a '-m' page
                                            // end.
                                            if (this.askValue <= 0 && this.itemValue <= 0 && (this.midlet.keys & 8) != 0x0)
                                            {
                                                pause(100);
                                                continue;
                                            }
                                            if ((this.midlet.keys & 8) != 0x0 && code.equals("m"))
                                            {
                                                pause(100);
                                                continue;
                                            }
                                            int picked = -1;
                                            if ((this.midlet.keys & 0x400000) != 0x0)
                                            {
                                                // Code -7 opens the item browser only to look:
                                                // askValue and itemValue are zeroed for its duration
                                                // so drawScene shows the browse header, then
                                                // restored, and picked stays -1.
                                                this.midlet.keys &= ~0x400000;
                                                this.firstPage = true;
                                                this.showInfo = true;
                                                final int savedAsk = this.askValue;
                                                final int savedItem = this.itemValue;
                                                this.askValue = 0;
                                                this.itemValue = 0;
                                                this.runSelectLoop();
                                                this.askValue = savedAsk;
                                                this.itemValue = savedItem;
                                            }
                                            else
                                            {
                                                this.midlet.keys &= ~8;
                                                this.firstPage = true;
                                                this.showInfo = true;
                                                // Key '3' opens the chooser, which returns the
                                                // picked slot or -1.
                                                picked = this.selectChoice(array, sectionStart, i);
                                            }
                                            // A pick while something is asked jiggles image 1; a
                                            // pick equal to answer goes to itemValue's scene, and
                                            // anything else to 9998, which the end of runScript
                                            // turns into 9999.
                                            if ((this.askValue > 0 || this.itemValue > 0) && picked >= 0)
                                            {
                                                this.infoIndex = -1;
                                                final Image[] images = this.loadImages("/img/004.bin", 2);
                                                this.askValue = 0;
                                                this.clearTextArea();
                                                for (int k = 0; k < 4; ++k)
                                                {
                                                    if (k % 2 == 0)
                                                    {
                                                        this.drawScene(this.bgId, this.charId, this.effectId, -2, 1);
                                                        this.graphics.drawImage(images[1], 4, 7, Graphics.LEFT | Graphics.TOP);
                                                    }
                                                    else
                                                    {
                                                        this.drawScene(this.bgId, this.charId, this.effectId, 2, 1);
                                                        this.graphics.drawImage(images[1], 8, 7, Graphics.LEFT | Graphics.TOP);
                                                    }
                                                    repaint();
                                                    serviceRepaints();
                                                    pause(50);
                                                }
                                                this.drawScene(this.bgId, this.charId, this.effectId, 0, 1);
                                                this.graphics.drawImage(images[1], 6, 7, Graphics.LEFT | Graphics.TOP);
                                                repaint();
                                                serviceRepaints();
                                                pause(200);
                                                if (answer == picked)
                                                {
                                                    this.sceneId = this.itemValue;
                                                    this.branchValue = 0;
                                                    break;
                                                }
                                                this.sceneId = 9998;
                                                break;
                                            }
                                            // Otherwise the page is redrawn after the browser
                                            // covered the screen.
                                            this.infoIndex = -1;
                                            this.runSection(array, sectionStart, i);
                                            this.drawScene(this.bgId, this.charId, this.effectId, 0, 0);
                                        }
                                    }
                                    pause(100);
                                    continue;
                                }
                                // With the select bits pressed, 'y' opens the branch menu built
                                // from the '@S' lines, 'm' forces an item pick, and 'p' and 'l'
                                // simply end the page.
                                if (code.equals("y"))
                                {
                                    this.runBranchMenu(choiceLines);
                                    // Moves both loop indexes to their last values so the script
                                    // ends after the branch menu; sceneId already holds the chosen
                                    // target.
                                    i = array.length - 1;
                                    j = array[i].length() - 1;
                                    // Only a return to the title is handled here; other states the
                                    // menu set take effect once runScript returns.
                                    if (this.state == 0)
                                    {
                                        this.tipIndex = 0;
                                        this.state = 0;
                                        return;
                                    }
                                    this.clearTextArea();
                                    this.drawScene(this.bgId, this.charId, this.effectId, 0, 0);
                                }
                                else if (code.equals("m"))
                                {
                                    this.firstPage = true;
                                    this.showInfo = false;
                                    int picked;
                                    // Repeats the chooser until a slot is picked; with showInfo
                                    // false the cancel key is ignored.
                                    for (picked = -1; picked < 0; picked = this.selectChoice(array, sectionStart, i)) {}
                                    // A wrong pick leaves sceneId unchanged; in both cases the
                                    // page is redrawn and image 2 is jiggled.
                                    if (answer == picked)
                                    {
                                        this.sceneId = this.itemValue;
                                    }
                                    this.infoIndex = -1;
                                    this.runSection(array, sectionStart, i);
                                    final Image[] images = this.loadImages("/img/004.bin", 3);
                                    this.clearTextArea();
                                    for (int k = 0; k < 4; ++k)
                                    {
                                        if (k % 2 == 0)
                                        {
                                            this.drawScene(this.bgId, this.charId, this.effectId, -2, 1);
                                            this.graphics.drawImage(images[2], 4, 7, Graphics.LEFT | Graphics.TOP);
                                        }
                                        else
                                        {
                                            this.drawScene(this.bgId, this.charId, this.effectId, 2, 1);
                                            this.graphics.drawImage(images[2], 8, 7, Graphics.LEFT | Graphics.TOP);
                                        }
                                        repaint();
                                        serviceRepaints();
                                        pause(50);
                                    }
                                    this.drawScene(this.bgId, this.charId, this.effectId, 0, 1);
                                    this.graphics.drawImage(images[2], 6, 7, Graphics.LEFT | Graphics.TOP);
                                    repaint();
                                    serviceRepaints();
                                    pause(200);
                                }
                                this.titleMode = 0;
                                // The next page starts after this line.
                                sectionStart = i + 1;
                                break;
                            }
                            // Clears the box for the next page; line is -1 and becomes 0 after
                            // this line.
                            this.clearTextArea();
                        }
                        else
                        {
                            // Unknown codes skip one character, so '-x' consumes two.
                            ++j;
                        }
                    }
                    else
                    {
                        this.graphics.drawString(ch, offset + 43, line * 20 + 150 + 7, Graphics.LEFT | Graphics.TOP);
                        offset += this.font.stringWidth(ch);
                    }
                    // Each glyph or code is pushed to the screen and, while typing is on, followed
                    // by a textSpeed pause, which gives the typing effect.
                    repaint();
                    if (this.typingOn)
                    {
                        pause(this.textSpeed);
                    }
                }
                ++line;
            }
        }
        // Two-step redirect: a wrong pick leaves 9998, turned here into 9999 so the next showScene
        // runs scene 9999 from sys.txt; when that run ends still at 9999, it goes on to
        // fallbackScene, set by a '-P' met after the wrong pick.
        if (this.sceneId == 9998)
        {
            this.sceneId = 9999;
        }
        else if (this.sceneId == 9999)
        {
            this.sceneId = this.fallbackScene;
        }
        // The resume point lasts only for the early returns above; a scene that runs to the end
        // starts from its first line next time.
        this.scriptPos = 0;
    }
    
    /**
     * Redraws lines first to last at once, without delays, after an overlay has covered them. Only
     * colour commands take effect. Lines are 13 pixels apart starting at y 160, tighter than the
     * 20-pixel pitch used while typing.
     */
    private void runSection(final String[] array, final int first, final int last)
    {
        int n3 = 0;
        this.clearTextArea();
        // The colour left by the last command is used until a '-c' line or code changes it.
        this.graphics.setColor(palette[this.colorIndex]);
        for (int i = first; i <= last; ++i)
        {
            if (array[i].length() > 1)
            {
                final String substring;
                if ((substring = array[i].substring(0, 1)).equals("-"))
                {
                    if (array[i].substring(1, 2).equals("c"))
                    {
                        final int close = array[i].indexOf(")", 1);
                        this.colorIndex = Integer.parseInt(array[i].substring(3, close));
                        this.graphics.setColor(palette[this.colorIndex]);
                    }
                }
                else if (substring.equals("\t"))
                {
                    int n4 = 0;
                    for (int j = 1; j < array[i].length(); ++j)
                    {
                        final String substring3;
                        if ((substring3 = array[i].substring(j, j + 1)).equals("-"))
                        {
                            final String substring4;
                            if ((substring4 = array[i].substring(j + 1, j + 2)).equals("s"))
                            {
                                // Speed and wait codes are skipped to their ')' with no delay,
                                // keeping the redraw instant.
                                j = array[i].indexOf(")", j);
                            }
                            else if (substring4.equals("f"))
                            {
                                ++j;
                            }
                            else if (substring4.equals("c"))
                            {
                                final int start = j + 3;
                                j = array[i].indexOf(")", j);
                                this.colorIndex = Integer.parseInt(array[i].substring(start, j));
                                this.graphics.setColor(palette[this.colorIndex]);
                            }
                            else if (substring4.equals("w"))
                            {
                                j = array[i].indexOf(")", j);
                            }
                            else
                            {
                                ++j;
                            }
                        }
                        else
                        {
                            // The text font is set here and stays set on graphics after the
                            // redraw.
                            this.graphics.setFont(this.font);
                            this.graphics.drawString(substring3, n4 + 43, n3 * 13 + 150 + 10, Graphics.LEFT | Graphics.TOP);
                            n4 += this.font.stringWidth(substring3);
                        }
                    }
                    // Only tab lines take a row; command lines do not.
                    ++n3;
                }
            }
        }
    }
    
    private void runBranchMenu(final String[] array)
    {
        final int[] targets = new int[3];
        int selected = 0;
        this.midlet.keys = 0;
        while (true)
        {
            // row counts every line, text or not, and '-y' moves it to 2. Rows above 2 shift 12
            // right and 2 down, so text on row 3 starts at y 117, beside the marker for option 0
            // at 118; options are two rows apart.
            int row = 0;
            int count = 0;
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, 240, 320);
            this.graphics.setColor(palette[this.colorIndex]);
            for (int n5 = 0; n5 < array.length; ++n5)
            {
                if (array[n5].length() > 1 && array[n5].substring(0, 1).equals("\t"))
                {
                    int n6 = 0;
                    for (int j = 1; j < array[n5].length(); ++j)
                    {
                        final String substring2;
                        if ((substring2 = array[n5].substring(j, j + 1)).equals("-"))
                        {
                            final String substring3;
                            if ((substring3 = array[n5].substring(j + 1, j + 2)).equals("c"))
                            {
                                final int start = j + 3;
                                j = array[n5].indexOf(")", j);
                                final int index = Integer.parseInt(array[n5].substring(start, j));
                                this.graphics.setColor(palette[index]);
                            }
                            else if (substring3.equals("y"))
                            {
                                row = 2;
                                ++j;
                            }
                            else if (substring3.equals("j"))
                            {
                                final int start = j + 3;
                                j = array[n5].indexOf(")", j);
                                // Each '-j(n)' fills the next of three targets, so at most three
                                // may appear.
                                targets[count] = Integer.parseInt(array[n5].substring(start, j));
                                ++count;
                            }
                            else if (array[n5].indexOf(")", j) > 0)
                            {
                                j = array[n5].indexOf(")", j);
                            }
                            else
                            {
                                ++j;
                            }
                        }
                        else
                        {
                            int n8 = 0;
                            int n9 = 0;
                            if (row > 2)
                            {
                                n8 = 12;
                                n9 = 2;
                            }
                            this.graphics.drawString(substring2, n6 + n8 + 52, row * 20 + n9 + 55, Graphics.LEFT | Graphics.TOP);
                            n6 += this.font.stringWidth(substring2);
                        }
                    }
                }
                ++row;
            }
            this.graphics.drawImage(this.uiImages[0], 47, ((selected << 1) + 3) * 20 + 58, Graphics.LEFT | Graphics.TOP);
            repaint();
            serviceRepaints();
            this.pollInput();
            if ((this.midlet.keys & 0x100020) != 0x0)
            {
                this.midlet.keys &= ~0x100020;
                this.sceneId = targets[selected];
                return;
            }
            if ((this.midlet.keys & 0x400000) != 0x0)
            {
                this.midlet.keys &= ~0x400000;
                this.firstPage = true;
                // The browser draws over the menu; the next pass redraws everything after
                // infoIndex is back at -1.
                this.runSelectLoop();
                this.infoIndex = -1;
            }
            else
            {
                if ((this.midlet.keys & 0x20004) != 0x0)
                {
                    // Up and down wrap over all three options even when fewer targets exist.
                    this.midlet.keys &= ~0x20004;
                    if (--selected < 0)
                    {
                        selected = 2;
                    }
                    continue;
                }
                if ((this.midlet.keys & 0x80100) != 0x0)
                {
                    this.midlet.keys &= ~0x80100;
                    if (++selected > 2)
                    {
                        selected = 0;
                    }
                    continue;
                }
                if ((this.midlet.keys & 0x200000) != 0x0)
                {
                    this.midlet.keys &= ~0x200000;
                    // Same scene-menu results as at a page end; a cancel keeps this menu open.
                    final int menuChoice = this.showMainMenu();
                    if (menuChoice == 2)
                    {
                        this.tipIndex = 0;
                        this.state = 0;
                        return;
                    }
                    if (menuChoice == 1)
                    {
                        this.returnPending = true;
                        this.state = 32;
                        return;
                    }
                    if (menuChoice == 0)
                    {
                        this.state = 36;
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * Item chooser: browses held slots on info pages and returns the slot chosen with the select
     * bits, or -1 when cancelled with code -7. A pick is ignored while askValue and itemValue are
     * both 0, and cancel while showInfo is false. infoIndex stays on the last page shown; callers
     * reset it to -1 before drawing the scene.
     */
    private int selectChoice(final String[] array, final int first, final int last)
    {
        // When set, the page text is drawn over the lower part of the info page; up and down
        // toggle it while something is asked.
        int showSection = 0;
        // Starts on slot 5 of the 5..9 half, whether or not slot 5 is held.
        int index = 5;
        this.infoIndex = 5;
        int low = 5;
        int high = 10;
        if (this.showInfo)
        {
            this.drawNames(GameMidlet.choiceLeftLabel(this.midlet), GameMidlet.listRightLabel(this.midlet));
        }
        this.midlet.keys = 0;
        while (true)
        {
            this.drawScene(this.bgId, this.charId, this.effectId, 0, 0);
            if (showSection != 0)
            {
                this.runSection(array, first, last);
                repaint();
                serviceRepaints();
            }
            this.pollInput();
            if ((this.midlet.keys & 0x100020) != 0x0)
            {
                if (this.askValue <= 0 && this.itemValue <= 0)
                {
                    continue;
                }
            }
            else
            {
                if ((this.midlet.keys & 0x400000) == 0x0 || !this.showInfo)
                {
                    if ((this.midlet.keys & 0x20004) == 0x0 && (this.midlet.keys & 0x80100) == 0x0)
                    {
                        if ((this.midlet.keys & 0x10010) != 0x0)
                        {
                            this.midlet.keys &= ~0x10010;
                            if (index <= low)
                            {
                                index = high;
                            }
                            // Moves to the previous held item, wrapping within [low, high). From 7
                            // with only 9 held, it tries 6 and 5, then wraps to 9. The search
                            // stops on a held index, or back at the current one when the page
                            // holds none.
                            do
                            {
                                if (--index < low)
                                {
                                    index = high - 1;
                                }
                            }
                            while (this.flags[index] != 1 && index != this.infoIndex);
                            this.infoIndex = index;
                            continue;
                        }
                        if ((this.midlet.keys & 0x40040) != 0x0)
                        {
                            this.midlet.keys &= ~0x40040;
                            if (index >= high - 1)
                            {
                                index = low - 1;
                            }
                            // Moves to the next held slot, wrapping within [low, high): from 5
                            // with only 8 held it passes 6 and 7 and stops at 8; from 9 it starts
                            // again at low.
                            do
                            {
                                ++index;
                                if (index > high - 1)
                                {
                                    index = low;
                                }
                            }
                            while (this.flags[index] != 1 && index != this.infoIndex);
                            this.infoIndex = index;
                        }
                        continue;
                    }
                    this.midlet.keys &= ~0x20004;
                    this.midlet.keys &= ~0x80100;
                    // Up or down with nothing asked switches halves: a press while firstPage is
                    // true goes to slots 0..4, the next back to 5..9, each starting on its first
                    // slot.
                    if (this.askValue <= 0 && this.itemValue <= 0)
                    {
                        if (this.firstPage)
                        {
                            this.firstPage = false;
                            this.infoIndex = 0;
                            index = this.infoIndex;
                            low = 0;
                            high = 5;
                            continue;
                        }
                        this.firstPage = true;
                        this.infoIndex = 5;
                        index = this.infoIndex;
                        low = 5;
                        high = 10;
                        continue;
                    }
                    // With something asked, up or down instead toggles the page text overlay.
                    if (showSection != 0)
                    {
                        showSection = 0;
                        continue;
                    }
                    showSection = 1;
                    continue;
                }
                this.midlet.keys &= ~0x400000;
                // Cancel reports -1; the select path returns index unchanged.
                index = -1;
            }
            break;
        }
        this.drawNames(GameMidlet.textLeftLabel(this.midlet), GameMidlet.textRightLabel(this.midlet));
        return index;
    }
    
    /**
     * Look-only version of selectChoice: left and right move between held slots, up and down
     * switch halves, and code -7 returns. It leaves infoIndex set, and its callers reset it to -1.
     */
    private void runSelectLoop()
    {
        int index = 5;
        this.infoIndex = 5;
        int low = 5;
        int high = 10;
        while (true)
        {
            this.drawScene(this.bgId, this.charId, this.effectId, 0, 0);
            this.pollInput();
            if ((this.midlet.keys & 0x400000) != 0x0)
            {
                this.midlet.keys &= ~0x400000;
                this.midlet.keys = 0;
                return;
            }
            if ((this.midlet.keys & 0x20004) == 0x0 && (this.midlet.keys & 0x80100) == 0x0)
            {
                if ((this.midlet.keys & 0x10010) != 0x0)
                {
                    this.midlet.keys &= ~0x10010;
                    if (index <= low)
                    {
                        index = high;
                    }
                    do
                    {
                        if (--index < low)
                        {
                            index = high - 1;
                        }
                    }
                    while (this.flags[index] != 1 && index != this.infoIndex);
                    this.infoIndex = index;
                    continue;
                }
                if ((this.midlet.keys & 0x40040) != 0x0)
                {
                    this.midlet.keys &= ~0x40040;
                    if (index >= high - 1)
                    {
                        index = low - 1;
                    }
                    do
                    {
                        ++index;
                        if (index > high - 1)
                        {
                            index = low;
                        }
                    }
                    while (this.flags[index] != 1 && index != this.infoIndex);
                    this.infoIndex = index;
                }
                continue;
            }
            this.midlet.keys &= ~0x20004;
            this.midlet.keys &= ~0x80100;
            if (this.firstPage)
            {
                this.firstPage = false;
                this.infoIndex = 0;
                index = this.infoIndex;
                low = 0;
                high = 5;
                continue;
            }
            this.firstPage = true;
            this.infoIndex = 5;
            index = this.infoIndex;
            low = 5;
            high = 10;
        }
    }
    
    /**
     * Scene menu over the picture area: three entries, entry 0 in red. It returns 0 after setting
     * state 36, 1 after setting state 32, 2 after a confirmed return to the title, or -1 with
     * state 1 when cancelled with code -7. Choosing entry 2 and then declining with code -7 comes
     * back to this menu.
     */
    private int showMainMenu()
    {
        int selected = 0;
        final String[] array = { "\u79ef\u5206\u4e0a\u4f20", "\u5e2e\u52a9", "\u8fd4\u56de\u4e3b\u83dc\u5355" };
        while (true)
        {
            this.graphics.setColor(0);
            // Clears down to y 300, then the last 20 rows separately, and frames y 20 to 99 with
            // lines that stop a pixel short at the corners.
            this.graphics.fillRect(0, 0, 240, 300);
            this.graphics.setColor(16777215);
            this.graphics.drawLine(1, 20, 238, 20);
            this.graphics.drawLine(1, 99, 238, 99);
            this.graphics.drawLine(0, 21, 0, 98);
            this.graphics.drawLine(239, 21, 239, 98);
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 300, 240, 20);
            this.drawNames(" ", GameMidlet.listRightLabel(this.midlet));
            for (int i = 0; i < array.length; ++i)
            {
                final String str;
                if ((str = array[i]).equals(array[0]))
                {
                    this.graphics.setColor(16711680);
                }
                else
                {
                    this.graphics.setColor(16777215);
                }
                // Entry text bottoms sit at y 39, 58 and 77 and the marker tops at 27, 46 and 65,
                // 19 pixels apart.
                this.graphics.drawString(str, 26, (i + 1) * 19 + 20, Graphics.LEFT | Graphics.BOTTOM);
            }
            this.graphics.drawImage(this.uiImages[0], 13, selected * 19 + 27, Graphics.LEFT | Graphics.TOP);
            repaint();
            serviceRepaints();
            this.pollInput();
            if ((this.midlet.keys & 0x100020) != 0x0)
            {
                this.midlet.keys &= ~0x100020;
                if (selected == 0)
                {
                    this.state = 36;
                }
                else
                {
                    if (selected != 1)
                    {
                        if (selected == 2)
                        {
                            this.graphics.setColor(0);
                            this.graphics.fillRect(0, 0, 240, 320);
                            this.graphics.setColor(16777215);
                            final String str2 = "\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f";
                            this.graphics.drawString(str2, 240 - this.font.stringWidth(str2) >> 1, 160, 0);
                            this.drawNames(GameMidlet.dialogLeftLabel(this.midlet), GameMidlet.dialogRightLabel(this.midlet));
                            repaint();
                            serviceRepaints();
                            this.pollInput();
                            // This loop does not poll again; it keeps reading the mask, which
                            // keyPressed updates, until the bit of code -6 or -7 appears.
                            while (true)
                            {
                                if ((this.midlet.keys & 0x200000) != 0x0)
                                {
                                    this.midlet.keys &= ~0x200000;
                                    // Runs the title menu setup to reset the game state
                                    this.showTitleMenu();
                                    // showTitleMenu ran its resets with state still 1 and returned
                                    // without showing the title; the caller sets state 0 on seeing
                                    // 2.
                                    this.exitRequested = true;
                                }
                                else
                                {
                                    if ((this.midlet.keys & 0x400000) == 0x0)
                                    {
                                        continue;
                                    }
                                    this.midlet.keys &= ~0x400000;
                                }
                                // Only a confirmed return leaves the method here; a decline breaks
                                // out and the menu is drawn again.
                                if (this.exitRequested)
                                {
                                    this.midlet.keys = 0;
                                    this.drawNames(GameMidlet.textLeftLabel(this.midlet), GameMidlet.textRightLabel(this.midlet));
                                    return selected;
                                }
                                break;
                            }
                        }
                        continue;
                    }
                    // Entry 1: help. state 32 is set and the method returns 1 below.
                    this.state = 32;
                }
            }
            else
            {
                if ((this.midlet.keys & 0x400000) == 0x0)
                {
                    if ((this.midlet.keys & 0x20004) != 0x0)
                    {
                        this.midlet.keys &= ~0x20004;
                        if (--selected < 0)
                        {
                            selected = 2;
                        }
                        continue;
                    }
                    if ((this.midlet.keys & 0x80100) != 0x0)
                    {
                        this.midlet.keys &= ~0x80100;
                        if (++selected > 2)
                        {
                            selected = 0;
                        }
                    }
                    continue;
                }
                this.midlet.keys &= ~0x400000;
                // Cancel: -1 and state 1 tell the caller to redraw the page.
                selected = -1;
                this.state = 1;
            }
            break;
        }
        this.midlet.keys = 0;
        this.drawNames(GameMidlet.textLeftLabel(this.midlet), GameMidlet.textRightLabel(this.midlet));
        return selected;
    }
    
    /**
     * Blanks the text box from y 150 to 319 and draws its one-pixel white frame, whose lines stop
     * short of the corners. It then restores the text colour from palette and redraws the bottom
     * labels, which sit inside the box.
     */
    private void clearTextArea()
    {
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 150, 240, 170);
        this.graphics.setColor(16777215);
        this.graphics.drawLine(1, 150, 238, 150);
        this.graphics.drawLine(1, 319, 238, 319);
        this.graphics.drawLine(0, 151, 0, 318);
        this.graphics.drawLine(239, 151, 239, 318);
        this.graphics.setColor(palette[this.colorIndex]);
        this.drawNames(GameMidlet.textLeftLabel(this.midlet), GameMidlet.textRightLabel(this.midlet));
    }
    
    /**
     * Redraws the picture area for the current scene, or, while infoIndex is 0 or more, a
     * full-screen info page for that sys.txt entry. Mode 0 sends the result to the screen; mode 1
     * leaves it in the buffer so the caller can add an overlay and repaint once.
     */
    private void drawScene(final int bg, final int character, final int effect, final int offsetX, final int mode)
    {
        // 40x10 scratch image for cutting pieces of uiImages[1] in the ask header.
        final Image cut = Image.createImage(40, 10);
        if (this.infoIndex >= 0)
        {
            final byte[] b = new byte[1024];
            // The info page rereads and splits sys.txt on every call.
            this.readTextResource("sys.txt", b);
            String text = null;
            try
            {
                text = new String(b, "UTF-8");
            }
            catch (final UnsupportedEncodingException ex)
            {
                ex.printStackTrace();
            }
            final String[] entries = splitText(text, "&");
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, 240, 320);
            final Image icon = Image.createImage(30, 30);
            // Icon cell: infoIndex 7 is column 2, row 1, so the grid is drawn at (-60, -30) into
            // the 30x30 image.
            icon.getGraphics().drawImage(this.uiImages[2], -(this.infoIndex % 5) * 30, -(this.infoIndex / 5) * 30, Graphics.LEFT | Graphics.TOP);
            this.graphics.drawImage(icon, 240 - icon.getWidth() >> 1, 20, Graphics.LEFT | Graphics.TOP);
            this.graphics.setColor(16777215);
            this.graphics.drawString("\u00ab", (240 - icon.getWidth() >> 1) - 15, 25, 0);
            this.graphics.drawString("\u00bb", (240 - icon.getWidth() >> 1) + icon.getWidth() + 15, 25, 0);
            this.drawNames(" ", GameMidlet.listRightLabel(this.midlet));
            if (this.showInfo)
            {
                // With nothing asked, a two-part header shows which half is being browsed;
                // otherwise a single hint line is drawn.
                if (this.askValue <= 0 && this.itemValue <= 0)
                {
                    if (this.firstPage)
                    {
                        this.graphics.setColor(61695);
                        final String current = "\u8bc1\u7269/";
                        this.graphics.drawString(current, (240 - this.font.stringWidth(current)) / 2 - 25, 0, Graphics.LEFT | Graphics.TOP);
                        this.graphics.setColor(10526880);
                        final String other = "        \u4eba\u7269";
                        this.graphics.drawString(other, (240 - this.font.stringWidth(other)) / 2, 0, Graphics.LEFT | Graphics.TOP);
                    }
                    else
                    {
                        this.graphics.setColor(61695);
                        final String current = "        /\u4eba\u7269";
                        this.graphics.drawString(current, (240 - this.font.stringWidth(current)) / 2, 0, Graphics.LEFT | Graphics.TOP);
                        this.graphics.setColor(10526880);
                        final String other = "\u8bc1\u7269";
                        this.graphics.drawString(other, (240 - this.font.stringWidth(other)) / 2 - 25, 0, Graphics.LEFT | Graphics.TOP);
                    }
                }
                else
                {
                    this.graphics.setColor(61695);
                    final String hint = "\u25b2\u25bc\uff1a\u4fe1\u606f";
                    this.graphics.drawString(hint, (240 - this.font.stringWidth(hint)) / 2, 0, Graphics.LEFT | Graphics.TOP);
                }
            }
            else
            {
                this.graphics.setColor(61695);
                final String hint = "\u25b2\u25bc\uff1a\u4fe1\u606f";
                this.graphics.drawString(hint, (240 - this.font.stringWidth(hint)) / 2, 0, Graphics.LEFT | Graphics.TOP);
            }
            final String[] details = splitText(entries[this.infoIndex], "\n");
            for (int i = 1; i < details.length; ++i)
            {
                final String detail = details[i];
                if (i == 1)
                {
                    this.graphics.setColor(16776960);
                    this.graphics.drawString(detail, (240 - this.font.stringWidth(detail)) / 2, (i + 2) * 13 + 14, Graphics.LEFT | Graphics.TOP);
                }
                else
                {
                    this.graphics.setColor(16777215);
                    this.graphics.drawString(detail, (240 - this.font.stringWidth(detail)) / 2, (i + 2) * 15 + 24, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        else
        {
            if (bg > 0)
            {
                // bgId 9999 is drawn on black, 10 pixels to the right; other backgrounds are drawn
                // from x offsetX, so a shake moves them.
                if (bg == 9999)
                {
                    this.graphics.setColor(0);
                    this.graphics.fillRect(0, 0, 240, 150);
                    this.graphics.drawImage(this.bgImage, offsetX + 10, 0, Graphics.LEFT | Graphics.TOP);
                }
                else
                {
                    this.graphics.drawImage(this.bgImage, offsetX, 0, Graphics.LEFT | Graphics.TOP);
                }
            }
            else
            {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 240, 150);
            }
            this.drawCharacter(character, offsetX);
            // Ask header: the top and bottom 10-pixel halves of uiImages[1] at x 0 and x 80, a
            // label at (80, 62) drawn four times in red around a white copy, and one uiImages[4]
            // segment per bar unit at x 114, 10 pixels apart from y 10.
            if (this.askValue > 0)
            {
                cut.getGraphics().drawImage(this.uiImages[1], 0, 0, Graphics.LEFT | Graphics.TOP);
                this.graphics.drawImage(cut, 0, 0, Graphics.LEFT | Graphics.TOP);
                cut.getGraphics().drawImage(this.uiImages[1], 0, -10, Graphics.LEFT | Graphics.TOP);
                this.graphics.drawImage(cut, 80, 0, Graphics.LEFT | Graphics.TOP);
                final String label = "\u8be2\u95ee\u4e2d";
                this.graphics.setColor(16711680);
                this.graphics.drawString(label, 81, 62, Graphics.LEFT | Graphics.TOP);
                this.graphics.drawString(label, 79, 62, Graphics.LEFT | Graphics.TOP);
                this.graphics.drawString(label, 80, 63, Graphics.LEFT | Graphics.TOP);
                this.graphics.drawString(label, 80, 61, Graphics.LEFT | Graphics.TOP);
                this.graphics.setColor(16777215);
                this.graphics.drawString(label, 80, 62, Graphics.LEFT | Graphics.TOP);
                for (int j = 0; j < this.barLength; ++j)
                {
                    this.graphics.drawImage(this.uiImages[4], 114, j * 10 + 10, Graphics.LEFT | Graphics.TOP);
                }
            }
            if (this.tipIndex > 0)
            {
                int tipX;
                // Tip icon x depends on the background: 80 for bg 2, 10 for bg 0, 1, 4, 5 and 6,
                // and 45 for any other.
                if (bg == 2)
                {
                    tipX = 80;
                }
                else if (bg != 1 && bg != 4 && bg != 5 && bg != 0 && bg != 6)
                {
                    tipX = 45;
                }
                else
                {
                    tipX = 10;
                }
                final Image tipIcon = Image.createImage(30, 30);
                tipIcon.getGraphics().drawImage(this.uiImages[2], -(this.tipIndex % 5) * 30, -(this.tipIndex / 5) * 30, Graphics.LEFT | Graphics.TOP);
                this.graphics.drawImage(tipIcon, tipX, 20, Graphics.LEFT | Graphics.TOP);
            }
            if (effect != 0)
            {
                int n6 = 0;
                // Effect codes pick rows of uiImages[3]: 1, 3, 4, 9, 11, 12, 24, 28 and 29 give
                // rows 0 to 8, so 24 gives row 6, drawn from y -60; any other non-zero code uses
                // row 0. The 28x10 cut sits at the bottom-left of the picture area, y 140.
                switch (effect)
                {
                    case 1:
                    {
                        n6 = 0;
                        break;
                    }
                    case 3:
                    {
                        n6 = 1;
                        break;
                    }
                    case 4:
                    {
                        n6 = 2;
                        break;
                    }
                    case 9:
                    {
                        n6 = 3;
                        break;
                    }
                    case 11:
                    {
                        n6 = 4;
                        break;
                    }
                    case 12:
                    {
                        n6 = 5;
                        break;
                    }
                    case 24:
                    {
                        n6 = 6;
                        break;
                    }
                    case 28:
                    {
                        n6 = 7;
                        break;
                    }
                    case 29:
                    {
                        n6 = 8;
                        break;
                    }
                }
                final Image effectCut = Image.createImage(28, 10);
                effectCut.getGraphics().drawImage(this.uiImages[3], 0, -(n6 * 10), Graphics.LEFT | Graphics.TOP);
                this.graphics.drawImage(effectCut, 0, 150 - effectCut.getHeight(), Graphics.LEFT | Graphics.TOP);
            }
            if (this.barShown)
            {
                // barShown shows the bar segments even when askValue is not positive.
                for (int k = 0; k < this.barLength; ++k)
                {
                    this.graphics.drawImage(this.uiImages[4], 114, k * 10 + 10, Graphics.LEFT | Graphics.TOP);
                }
            }
            if (this.titleMode == 1)
            {
                // Banners are outlined by four white copies one pixel off around a coloured copy,
                // over a coloured band at y 39 to 41 with a white line through its middle.
                final String banner = "\u8bc1 \u8a00 \u5f00 \u59cb";
                this.graphics.setColor(16777215);
                this.graphics.drawString(banner, (240 - this.font.stringWidth(banner)) / 2 + 1, 37, Graphics.LEFT | Graphics.BOTTOM);
                this.graphics.drawString(banner, (240 - this.font.stringWidth(banner)) / 2 - 1, 37, Graphics.LEFT | Graphics.BOTTOM);
                this.graphics.drawString(banner, (240 - this.font.stringWidth(banner)) / 2, 36, Graphics.LEFT | Graphics.BOTTOM);
                this.graphics.drawString(banner, (240 - this.font.stringWidth(banner)) / 2, 38, Graphics.LEFT | Graphics.BOTTOM);
                this.graphics.setColor(255);
                this.graphics.drawString(banner, (240 - this.font.stringWidth(banner)) / 2, 37, Graphics.LEFT | Graphics.BOTTOM);
                this.graphics.fillRect(0, 39, 240, 3);
                this.graphics.setColor(16777215);
                this.graphics.fillRect(0, 40, 240, 1);
            }
            else if (this.titleMode == 2)
            {
                final String banner = "\u8be2 \u95ee \u5f00 \u59cb";
                this.graphics.setColor(16777215);
                this.graphics.drawString(banner, (240 - this.font.stringWidth(banner)) / 2 + 1, 37, Graphics.LEFT | Graphics.BOTTOM);
                this.graphics.drawString(banner, (240 - this.font.stringWidth(banner)) / 2 - 1, 37, Graphics.LEFT | Graphics.BOTTOM);
                this.graphics.drawString(banner, (240 - this.font.stringWidth(banner)) / 2, 36, Graphics.LEFT | Graphics.BOTTOM);
                this.graphics.drawString(banner, (240 - this.font.stringWidth(banner)) / 2, 38, Graphics.LEFT | Graphics.BOTTOM);
                this.graphics.setColor(16711680);
                this.graphics.drawString(banner, (240 - this.font.stringWidth(banner)) / 2, 37, Graphics.LEFT | Graphics.BOTTOM);
                this.graphics.fillRect(0, 39, 240, 3);
                this.graphics.setColor(16777215);
                this.graphics.fillRect(0, 40, 240, 1);
            }
            // The corner label only shows while no banner is up.
            if (this.voiceState == 1 && this.titleMode == 0)
            {
                final String cornerLabel = "\u8bc1\u8a00\u4e2d";
                this.graphics.setColor(255);
                this.graphics.drawString(cornerLabel, 2, 1, Graphics.LEFT | Graphics.TOP);
                this.graphics.drawString(cornerLabel, 0, 1, Graphics.LEFT | Graphics.TOP);
                this.graphics.drawString(cornerLabel, 1, 2, Graphics.LEFT | Graphics.TOP);
                this.graphics.drawString(cornerLabel, 1, 0, Graphics.LEFT | Graphics.TOP);
                this.graphics.setColor(16777215);
                this.graphics.drawString(cornerLabel, 1, 1, Graphics.LEFT | Graphics.TOP);
            }
        }
        // Mode 0 pushes the frame now; mode 1 callers repaint after drawing their overlay.
        if (mode == 0)
        {
            repaint();
            serviceRepaints();
        }
        System.gc();
    }
    
    /**
     * n / 10 selects the image set and n % 10 the pose; codes not listed draw nothing. offsetX
     * shifts every part horizontally for shakes. Sets 11 and 12 share ch11Images, so switching
     * between them reloads the slot: set 11 from /ch11/g.jam (5 images), set 12 from
     * /img/ch12.bin (9 images).
     */
    private void drawCharacter(final int n, final int offsetX)
    {
        switch (n / 10)
        {
            case 1:
            {
                switch (n % 10)
                {
                    case 0:
                    {
                        // Set 1 poses stack up to four images, each shifted right by a base of 75.
                        this.graphics.drawImage(this.charImages[0], offsetX + 15 + 75, 76, Graphics.LEFT | Graphics.TOP);
                        this.graphics.drawImage(this.charImages[1], offsetX + 20 + 75, 78, Graphics.LEFT | Graphics.TOP);
                        this.graphics.drawImage(this.charImages[2], offsetX + 53 + 75, 142, Graphics.LEFT | Graphics.TOP);
                        this.graphics.drawImage(this.charImages[3], offsetX + 0 + 75, 104, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 1:
                    {
                        this.graphics.drawImage(this.charImages[4], offsetX + 2 + 75, 79, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 2:
                    {
                        this.graphics.drawImage(this.charImages[0], offsetX + 15 + 75, 76, Graphics.LEFT | Graphics.TOP);
                        this.graphics.drawImage(this.charImages[3], offsetX + 0 + 75, 104, Graphics.LEFT | Graphics.TOP);
                        this.graphics.drawImage(this.charImages[5], offsetX + 22 + 75, 76, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 3:
                    {
                        this.graphics.drawImage(this.charImages[6], offsetX + 2 + 75, 82, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 4:
                    {
                        this.graphics.drawImage(this.charImages[7], offsetX + 75, 75, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 5:
                    {
                        this.graphics.drawImage(this.charImages[0], offsetX + 15 + 75, 76, Graphics.LEFT | Graphics.TOP);
                        this.graphics.drawImage(this.charImages[1], offsetX + 20 + 75, 78, Graphics.LEFT | Graphics.TOP);
                        this.graphics.drawImage(this.charImages[8], offsetX + 5 + 75, 82, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                }
                break;
            }
            case 3:
            {
                switch (n % 10)
                {
                    case 0:
                    {
                        this.graphics.drawImage(this.ch3Images[0], offsetX + 33 + 75, 111, Graphics.LEFT | Graphics.TOP);
                        this.graphics.drawImage(this.ch3Images[1], offsetX + 46 + 75, 79, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 1:
                    {
                        this.graphics.drawImage(this.ch3Images[0], offsetX + 33 + 75, 111, Graphics.LEFT | Graphics.TOP);
                        this.graphics.drawImage(this.ch3Images[2], offsetX + 46 + 75, 80, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 2:
                    {
                        this.graphics.drawImage(this.ch3Images[3], offsetX + 33 + 75, 79, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 3:
                    {
                        this.graphics.drawImage(this.ch3Images[5], offsetX + 42 + 75, 78, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 4:
                    {
                        this.graphics.drawImage(this.ch3Images[6], offsetX + 37 + 75, 80, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 5:
                    {
                        this.graphics.drawImage(this.ch3Images[4], offsetX + 41 + 75, 78, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                }
                break;
            }
            case 4:
            {
                switch (n % 10)
                {
                    case 0:
                    {
                        // Set 4 uses a base of 60 instead of 75: pose 2 with offsetX 0 draws
                        // ch4Images[0] at x 91 and ch4Images[3] at x 108.
                        this.graphics.drawImage(this.ch4Images[0], offsetX + 31 + 60, 92, Graphics.LEFT | Graphics.TOP);
                        this.graphics.drawImage(this.ch4Images[1], offsetX + 48 + 60, 69, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 1:
                    {
                        this.graphics.drawImage(this.ch4Images[0], offsetX + 31 + 60, 92, Graphics.LEFT | Graphics.TOP);
                        this.graphics.drawImage(this.ch4Images[2], offsetX + 48 + 60, 70, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 2:
                    {
                        this.graphics.drawImage(this.ch4Images[0], offsetX + 31 + 60, 92, Graphics.LEFT | Graphics.TOP);
                        this.graphics.drawImage(this.ch4Images[3], offsetX + 48 + 60, 69, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 3:
                    {
                        this.graphics.drawImage(this.ch4Images[0], offsetX + 31 + 60, 92, Graphics.LEFT | Graphics.TOP);
                        this.graphics.drawImage(this.ch4Images[4], offsetX + 48 + 60, 69, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 4:
                    {
                        this.graphics.drawImage(this.ch4Images[0], offsetX + 31 + 60, 92, Graphics.LEFT | Graphics.TOP);
                        this.graphics.drawImage(this.ch4Images[5], offsetX + 48 + 60, 69, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 5:
                    {
                        this.graphics.drawImage(this.ch4Images[0], offsetX + 31 + 60, 92, Graphics.LEFT | Graphics.TOP);
                        this.graphics.drawImage(this.ch4Images[1], offsetX + 48 + 60, 69, Graphics.LEFT | Graphics.TOP);
                        this.graphics.drawImage(this.ch4Images[6], offsetX + 52 + 60, 71, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 6:
                    {
                        this.graphics.drawImage(this.ch4Images[0], offsetX + 31 + 60, 92, Graphics.LEFT | Graphics.TOP);
                        this.graphics.drawImage(this.ch4Images[7], offsetX + 48 + 60, 69, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                }
                break;
            }
            case 9:
            {
                switch (n % 10)
                {
                    case 0:
                    {
                        this.graphics.drawImage(this.ch4ExtraImages[0], offsetX + 76 + 75, 80, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 1:
                    {
                        this.graphics.drawImage(this.ch4ExtraImages[1], offsetX + 68 + 75, 88, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                }
                break;
            }
            case 11:
            {
                if (this.loadedCharSet != 11)
                {
                    // The old set is dropped before the new one is read, so both need not be held
                    // at once.
                    for (int i = 0; i < this.ch11Images.length; ++i)
                    {
                        this.ch11Images[i] = null;
                    }
                    System.gc();
                    this.ch11Images = new Image[5];
                    this.ch11Images = this.loadImageStrip("ch11", 5);
                    this.loadedCharSet = 11;
                }
                switch (n % 10)
                {
                    case 0:
                    {
                        this.graphics.drawImage(this.ch11Images[2], offsetX + 18 + 75, 80, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 1:
                    {
                        this.graphics.drawImage(this.ch11Images[4], offsetX + 27 + 75, 75, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 2:
                    {
                        this.graphics.drawImage(this.ch11Images[1], offsetX + 16 + 75, 75, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 3:
                    {
                        this.graphics.drawImage(this.ch11Images[0], offsetX + 35 + 75, 75, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 4:
                    {
                        this.graphics.drawImage(this.ch11Images[3], offsetX + 23 + 75, 75, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                }
                break;
            }
            case 12:
            {
                if (this.loadedCharSet != 12)
                {
                    for (int j = 0; j < this.ch11Images.length; ++j)
                    {
                        this.ch11Images[j] = null;
                    }
                    System.gc();
                    this.ch11Images = new Image[9];
                    // Set 12 comes from /img/ch12.bin through loadImages rather than from a g.jam
                    // strip.
                    this.ch11Images = this.loadImages("/img/ch12.bin", 9);
                    this.loadedCharSet = 12;
                }
                switch (n % 10)
                {
                    case 0:
                    {
                        this.graphics.drawImage(this.ch11Images[0], offsetX + 36 + 75, 105, Graphics.LEFT | Graphics.TOP);
                        this.graphics.drawImage(this.ch11Images[1], offsetX + 46 + 75, 81, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 1:
                    {
                        this.graphics.drawImage(this.ch11Images[0], offsetX + 36 + 75, 105, Graphics.LEFT | Graphics.TOP);
                        this.graphics.drawImage(this.ch11Images[2], offsetX + 47 + 75, 81, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 2:
                    {
                        this.graphics.drawImage(this.ch11Images[4], offsetX + 33 + 75, 85, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 3:
                    {
                        this.graphics.drawImage(this.ch11Images[7], offsetX + 16 + 75, 105, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 4:
                    {
                        this.graphics.drawImage(this.ch11Images[6], offsetX + 34 + 75, 79, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 5:
                    {
                        this.graphics.drawImage(this.ch11Images[3], offsetX + 43 + 75, 80, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 6:
                    {
                        this.graphics.drawImage(this.ch11Images[5], offsetX + 43 + 75, 81, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                    case 7:
                    {
                        this.graphics.drawImage(this.ch11Images[8], offsetX + 36 + 75, 105, Graphics.LEFT | Graphics.TOP);
                        this.graphics.drawImage(this.ch11Images[1], offsetX + 46 + 75, 81, Graphics.LEFT | Graphics.TOP);
                        return;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Score dialog callback; onReturn, onClose and onFinish all go back to the scene through
     * resumeGame.
     */
    public final void onReturn()
    {
        this.resumeGame();
    }
    
    public final void onClose()
    {
        this.resumeGame();
    }
    
    public final void onFinish()
    {
        this.resumeGame();
    }
    
    /**
     * Leaves the mini game: keys go back to midlet.keys, the dismissed flag is cleared, and state
     * 1 ends the state 36 loop in run() at its next check, after which the scene runs again.
     */
    public final void resumeGame()
    {
        this.inMiniGame = false;
        GameMidlet.dismissed = false;
        this.state = 1;
    }
    
    /**
     * Static accessor for url.
     */
    static String getUrl(final GameCanvas canvas)
    {
        return canvas.url;
    }
}
