/*
 * Shows one image ad full screen with a title bar and a numbered pop-up menu. handleContent builds
 * up to ten MenuCommands from numbered header groups, orders them by priority through addCommand,
 * and decodes the image. keyPressed toggles the menu, moves the selection or fires a command to
 * the listener from setCommandListener. paint draws the centered image, the title bar, and either
 * the open menu or a "Menu" tab at the bottom.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AdCanvas extends Canvas implements ContentHandler {

    /**
     * Kept here so fireCommand can call the listener directly.
     */
    private CommandListener commandListener;
    private Image image;
    private String title;
    /**
     * Sorted by ascending priority.
     */
    private Vector commands = new Vector();
    private boolean menuOpen;
    private int selectedIndex;

    public AdCanvas(AppMidlet midlet) {
        setFullScreenMode(true);
    }

    /**
     * Inserts before the first command with a higher priority, so equal priorities keep arrival
     * order: with priorities 1 and 3, adding 2 gives 1, 2, 3. Other Command types are dropped, and
     * super.addCommand is not called.
     */
    public final void addCommand(Command cmd) {
        if (cmd instanceof MenuCommand) {
            MenuCommand added = (MenuCommand) cmd;
            for (int i = 0; i < commands.size(); i++) {
                MenuCommand other = (MenuCommand) commands.elementAt(i);
                if (other.getPriority() > added.getPriority()) {
                    commands.insertElementAt(added, i);
                    return;
                }
            }
            commands.addElement(added);
        }
    }

    /**
     * Acts only while the menu is open and the index is in range, then closes the menu.
     */
    private void fireCommand(int commandIndex) {
        if (menuOpen && commandListener != null && commandIndex >= 0 && commandIndex < commands.size()) {
            MenuCommand cmd = (MenuCommand) commands.elementAt(commandIndex);
            commandListener.commandAction(cmd, this);
            menuOpen = false;
            repaint();
        }
    }

    public final void handleContent(Hashtable headers, String contentType, long contentLength, InputStream inputStream) {
        if (contentType.startsWith("image")) {
            String text, uri;
            int i;
            // Reads Text0/Uri0 up to Text9/Uri9 and stops at the first group missing either, so a
            // gap ends the list.
            for (i = 0; i < 10; i++) {
                text = (String) headers.get("Text" + i);
                uri = (String) headers.get("Uri" + i);
                if (text == null || uri == null) {
                    break;
                }
                int type = AppMidlet.parseInt((String) headers.get("Type" + i), -1);
                // A missing or out-of-range type (parsed as -1, 0 or above ITEM) becomes
                // Command.ITEM.
                if (type <= 0 || type > Command.ITEM) {
                    type = Command.ITEM;
                }
                int priority = AppMidlet.parseInt((String) headers.get("Priority" + i), 0);
                addCommand(new MenuCommand(null, type, priority, uri, (String) headers.get("Target" + i), text));
            }

            setTitle((String) headers.get("Title"));

            try {
                // A failed decode leaves the previous image in place.
                image = Image.createImage(inputStream);
            } catch (Exception e) {
            }
        }
    }

    public final void endContent() {
    }

    public final void beginContent() {
    }

    protected final void keyPressed(int keyCode) {
        int commandIndex;

        // While the menu is open, keys 1 to 9 pick an item by position; KEY_NUM3 gives index 2.
        if (menuOpen && keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9
                && (commandIndex = keyCode - KEY_NUM1) >= 0 && commandIndex < commands.size()) {
            fireCommand(commandIndex);
            return;
        }

        switch (getGameAction(keyCode)) {

        case UP:
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            repaint();
            break;

        case DOWN:
            selectedIndex++;
            // With no commands this sets -1, which fireCommand rejects.
            if (selectedIndex >= commands.size()) {
                selectedIndex = commands.size() - 1;
            }
            repaint();
            break;

        case LEFT:
        case RIGHT:
            break;

        case FIRE:
            fireCommand(selectedIndex);
            break;

        default:
            // Number keys without a game action do nothing; any other key toggles the menu.
            switch (keyCode) {
            case KEY_NUM0:
            case KEY_NUM1:
            case KEY_NUM2:
            case KEY_NUM3:
            case KEY_NUM4:
            case KEY_NUM5:
            case KEY_NUM6:
            case KEY_NUM7:
            case KEY_NUM8:
            case KEY_NUM9:
                break;
            default:
                menuOpen = !menuOpen;
                repaint();
            }
        }
    }

    protected final void paint(Graphics g) {
        final int w = getWidth(), h = getHeight();
        final Font font = g.getFont();
        final int fontHeight = font.getHeight();
        // Bar height is the font height plus 3 pixels of padding above and below.
        final int maxMenuHeight = fontHeight + 6;
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        if (image != null) {
            g.drawImage(image, (w - image.getWidth()) / 2, (h - image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
        if (title != null) {
            g.setColor(0x333333);
            g.fillRect(0, 0, w, maxMenuHeight);
            final int titleWidth = font.stringWidth(title);
            g.setColor(0xffffff);
            g.drawString(title, (w - titleWidth) / 2, 3, Graphics.TOP | Graphics.LEFT);
        }
        if (menuOpen) {
            Command cmd;
            int menuItemWidth, maxMenuWidth = 0;
            int menuHeight = 3 + fontHeight + 3;
            for (int i = 0; i < commands.size(); i++) {
                cmd = (MenuCommand) commands.elementAt(i);
                menuItemWidth = font.stringWidth((i + 1) + ".  " + cmd.getLabel());
                if (menuItemWidth > maxMenuWidth) {
                    maxMenuWidth = menuItemWidth;
                }
            }
            // Rows are stacked up from the bottom: 3 rows of 20 pixels on a 320-pixel screen start
            // at y 260.
            int menuItemY = h - (commands.size() * menuHeight);
            for (int i = 0; i < commands.size(); i++) {
                cmd = (MenuCommand) commands.elementAt(i);
                String menuItem = (i + 1) + ".  " + cmd.getLabel();
                if (selectedIndex == i) {
                    g.setColor(0xdddddd);
                } else {
                    g.setColor(0xffffff);
                }
                // Each row is as wide as the widest label plus 5 pixels on each side.
                g.fillRect(0, menuItemY, 5 + maxMenuWidth + 5, menuHeight);
                if (selectedIndex == i) {
                    g.setColor(0xff0000);
                } else {
                    g.setColor(0x888888);
                }
                g.drawRect(0, menuItemY, 5 + maxMenuWidth + 5, menuHeight - 1);
                if (selectedIndex == i) {
                    g.setColor(0xff000000);
                } else {
                    g.setColor(0);
                }
                g.drawString(menuItem, 5, menuItemY + 3, Graphics.TOP | Graphics.LEFT);
                menuItemY += menuHeight;
            }
        } else {
            g.setColor(0);
            g.fillRect(0, h - maxMenuHeight, w, maxMenuHeight);
            final int menuWidth = font.stringWidth("Menu");
            g.setColor(0x333333);
            g.fillRect(0, h - maxMenuHeight, 5 + menuWidth + 5, maxMenuHeight);
            // The triangle slopes down to the right of the tab.
            g.fillTriangle(menuWidth + 10, h - maxMenuHeight, menuWidth + 10, h, menuWidth + 30, h);
            g.setColor(0xffffff);
            g.drawString("Menu", 5, h - maxMenuHeight + 3, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void setCommandListener(CommandListener commandListener) {
        super.setCommandListener(commandListener);
        this.commandListener = commandListener;
    }

    /**
     * The title is drawn by paint; null goes to the platform so it shows none.
     */
    public final void setTitle(String title) {
        this.title = title;
        super.setTitle(null);
    }
}
