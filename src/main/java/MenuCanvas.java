/*
 * Full-screen, scrollable menu of MenuCommand entries. It shows a fixed title bar, then an
 * optional user greeting, an optional logo and the rows, all shifted by scrollOffset. Colors and
 * flags come from application properties with built-in defaults. Unselected rows are rendered once
 * into a cached image, and each paint draws that image and then overdraws the selected row in
 * highlight colors. Key presses move the selection or scroll, using isRowVisible with the same
 * layout as paint, and fire passes the selected command to the app's onMenuCommand.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MenuCanvas extends Canvas {
  private int selected = 0;
  /**
   * Zero or negative: the pixel shift applied to everything below the title. Moving down past the
   * visible area makes it more negative, and moveUp never raises it above 0.
   */
  private int scrollOffset;

  private final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private Image menuImage;
  private Image titleImage;
  private final Font menuFont;
  private final int itemHeight;
  private final Image logoImage;
  private final int rowHeight;
  private final int bgColor;
  private final int fontColor;
  private final int selectFontColor;
  private final int selectBgColor;
  private final int selectBorderColor;
  private final int titleBorderColor;
  private final int titleBgColor;
  private final int titleFontColor;
  private final boolean showUser;
  private final boolean centerLogo;
  private Image icon = null;
  private final MenuCommand[] items;
  private final AppMidlet app;
  private int iconSize = 0;

  /**
   * Returns null on any failure, so a missing logo or icon is simply not drawn and iconSize stays
   * 0.
   */
  private static Image loadImage(String url)
  {
    Image img = null;
    try {
      img = Image.createImage(url);
    } catch (Exception e) {
    }
    return img;
  }

  public MenuCanvas(AppMidlet app, MenuCommand[] items) {
    setTitle(m.gameMenuTitle);
    setFullScreenMode(true);

    MIDlet midlet = app.getMidlet();

    this.app = app;
    this.items = items;
    this.menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    this.itemHeight = this.menuFont.getHeight();

    // Each color is read from an application property and passed to AppMidlet.parseInt along with
    // a default color.
    this.titleBgColor = AppMidlet.parseInt(midlet.getAppProperty("MenuTitleBackgroundColor"), 0x282828);

    this.titleBorderColor = AppMidlet.parseInt(midlet.getAppProperty("MenuTitleBorderColor"), 0x3b3b3b);

    this.titleFontColor = AppMidlet.parseInt(midlet.getAppProperty("MenuTitleFontColor"), 0xff9905);

    this.bgColor = AppMidlet.parseInt(midlet.getAppProperty("MenuBackgroundColor"), 0);

    this.fontColor = AppMidlet.parseInt(midlet.getAppProperty("MenuFontColor"), 0x499bd5);

    this.selectFontColor = AppMidlet.parseInt(midlet.getAppProperty("MenuSelectFontColor"), 0x499bd5);

    this.selectBgColor = AppMidlet.parseInt(midlet.getAppProperty("MenuSelectBackgroundColor"), 0x0e283a);

    this.selectBorderColor = AppMidlet.parseInt(midlet.getAppProperty("MenuSelectBorderColor"), 0x323232);

    this.showUser = AppMidlet.parseBoolean(midlet.getAppProperty("MenuShowUser"), true);

    this.centerLogo = AppMidlet.parseBoolean(midlet.getAppProperty("MenuCenterLogo"), true);

    this.logoImage = loadImage("/hovr/hovr.png");
    this.icon = loadImage("/hovr/icon.png");

    if (this.icon != null) {
      this.iconSize = this.icon.getHeight();
    }

    // Row height is the taller of the menu font and an icon, plus 2 pixels of padding above and
    // below. For a 20-pixel font and 16-pixel icons it is 24.
    this.rowHeight = ((this.itemHeight > this.iconSize ? this.itemHeight : this.iconSize) + 2 + 2);
  }

  // The icon image is a horizontal strip of square icons; iconIdx selects one.
  private void drawIcon(Graphics g, int iconIdx, int x, int y)
  {
    if (this.icon == null) {
      return;
    }

    int originalClipX = g.getClipX();
    int originalClipY = g.getClipY();
    int originalClipWidth = g.getClipWidth();
    int originalClipHeight = g.getClipHeight();

    // The clip limits drawing to one square, and shifting the strip left by iconIdx*iconSize
    // brings the wanted icon into it. With 16-pixel icons, index 2 is drawn at x-32. The caller's
    // clip is restored afterward.
    g.setClip(x, y, this.iconSize, this.iconSize);
    g.drawImage(this.icon, x - iconIdx * this.iconSize, y, Graphics.TOP | Graphics.LEFT);

    g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
  }

  private Image getMenuImage()
  {
    int canvasWidth = getWidth();

    // The rows are rendered once in normal colors and cached. A change in canvas width, such as a
    // rotation, rebuilds the image at the new width.
    if ((this.menuImage == null) || (this.menuImage.getWidth() != canvasWidth)) {
      this.menuImage = Image.createImage(canvasWidth, this.items.length * this.rowHeight);

      Graphics g = this.menuImage.getGraphics();

      g.setFont(this.menuFont);

      for (int i = 0; i < this.items.length; i++) {
        drawMenuItem(this.items[i], g, canvasWidth, i, 0, this.bgColor, this.bgColor, this.fontColor);
      }
    }

    return this.menuImage;
  }

  private void drawMenuItem(MenuCommand item, Graphics g, int canvasWidth, int i, int y, int bgColor, int borderColor, int fontColor)
  {
    // y is the top of the menu block and i the row index. This lets the same method draw into the
    // cached image with y 0 and directly on the canvas when highlighting.
    int curY = y + this.rowHeight * i;

    g.setColor(bgColor);
    g.fillRect(0, curY, canvasWidth, this.rowHeight);

    g.setColor(borderColor);
    g.drawRect(0, curY, canvasWidth, this.rowHeight);

    // Icon indices are 1 start, 2 login, 4 help, 5 community, 6 exit and 3 for any other URI;
    // index 0 is used for the title bar.
    int iconIdx = 3;
    String uri = item.getUri();

    if ("cmd:start".equals(uri))
      iconIdx = 1;
    else if ("cmd:login".equals(uri))
      iconIdx = 2;
    else if ("cmd:exit".equals(uri))
      iconIdx = 6;
    else if ("cmd:help".equals(uri))
      iconIdx = 4;
    else if ("cmd:community".equals(uri)) {
      iconIdx = 5;
    }

    int iconX = 5;
    int iconY = curY + (this.rowHeight - this.iconSize) / 2;

    drawIcon(g, iconIdx, iconX, iconY);

    g.setColor(fontColor);
    g.drawString(item.getLabel(), 10 + this.iconSize, curY + (this.rowHeight - this.menuFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
  }

  private Image getTitleImage()
  {
    // Without a title there is no title bar, and neither paint nor isRowVisible reserves space for
    // it.
    if (getTitle() == null) return null;

    int canvasWidth = getWidth();

    if ((this.titleImage == null) || (this.titleImage.getWidth() != canvasWidth)) {
      // Bar height is the taller of icon and font plus a 3-pixel margin on each side. A 20-pixel
      // font with 16-pixel icons gives 26.
      int titleHeight = this.iconSize > this.menuFont.getHeight() ? this.iconSize : this.menuFont.getHeight();

      int margin = 3;

      titleHeight += 6;

      this.titleImage = Image.createImage(canvasWidth, titleHeight);

      Graphics g = this.titleImage.getGraphics();

      g.setColor(this.titleBgColor);
      g.fillRect(0, 0, canvasWidth, titleHeight);

      g.setColor(this.titleBorderColor);
      g.drawLine(0, titleHeight - 1, canvasWidth, titleHeight - 1);

      drawIcon(g, 0, 1 + margin, margin);

      g.setFont(this.menuFont);
      g.setColor(this.titleFontColor);
      g.drawString(getTitle(), 5 + margin + this.iconSize, (titleHeight - this.menuFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }

    return this.titleImage;
  }

  protected final void paint(Graphics g) {
    int canvasWidth = getWidth();
    int itemY = 0;

    g.setColor(this.bgColor);
    g.fillRect(0, 0, getWidth(), getHeight());

    Image titleImage = getTitleImage();

    if (titleImage != null) {
      g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);

      itemY += titleImage.getHeight();
      // The clip keeps scrolled content from drawing over the title bar. The bar is painted before
      // the translation, so it never moves.
      g.setClip(0, titleImage.getHeight(), canvasWidth, getHeight() - titleImage.getHeight());
    }

    // Everything drawn after this point moves with scrollOffset.
    g.translate(0, this.scrollOffset);

    if (this.showUser) {
      String[] tocFields = AdCache.getTocFields();
      String user = null;

      // Only a three-field array counts as registered, with the user name in the first field;
      // anything else shows "Unregistered".
      if ((tocFields != null) && (tocFields.length == 3)) {
        user = tocFields[0];
      }

      g.setColor(this.fontColor);
      g.setFont(this.smallFont);

      String msg = user == null ? "Unregistered" : "Welcome " + user;

      // Right-aligned with a 5-pixel margin.
      g.drawString(msg, canvasWidth - this.smallFont.stringWidth(msg) - 5, itemY, Graphics.TOP | Graphics.LEFT);

      itemY += this.smallFont.getHeight();
    }

    if (this.logoImage != null) {
      int logoPosX = this.centerLogo ? (canvasWidth - this.logoImage.getWidth()) / 2 : 5;

      g.drawImage(this.logoImage, logoPosX, itemY, Graphics.TOP | Graphics.LEFT);

      itemY += this.logoImage.getHeight();
    }

    Image menuImage = getMenuImage();

    if (menuImage != null) {
      g.drawImage(menuImage, 0, itemY, Graphics.TOP | Graphics.LEFT);

      g.setFont(this.menuFont);

      // The selected row is redrawn over the cached image at the same offset, in the highlight
      // colors.
      drawMenuItem(this.items[this.selected], g, canvasWidth, this.selected, itemY, this.selectBgColor, this.selectBorderColor, this.selectFontColor);

      itemY += menuImage.getHeight();
    }
  }

  protected final void keyPressed(int keyCode) {
    // Game actions are handled first, with right and left acting as down and up. The number keys
    // 2, 8 and 5 are checked only when the key maps to none of these actions.
    switch (getGameAction(keyCode)) {
    case DOWN:
      moveDown();
      return;
    case UP:
      moveUp();
      return;
    case FIRE:
      selectItem();
      return;
    case RIGHT:
      moveDown();
      return;
    case LEFT:
      moveUp();
      return;
    }

    switch (keyCode) {
    case KEY_NUM2:
      moveUp();
      break;
    case KEY_NUM8:
      moveDown();
      break;
    case KEY_NUM5:
      selectItem();
    }
  }

  private final void selectItem()
  {
    MenuCommand cmd = this.items[this.selected];

    if (this.items != null)
      this.app.onMenuCommand(cmd);
  }

  private final void moveDown() {
    // When the next row would fall outside the visible band, the content scrolls up one row
    // instead and the selection stays. A later press moves the selection once that row is visible.
    if (this.selected + 1 < this.items.length) {
      if (isRowVisible(this.selected + 1)) {
        this.selected += 1;
      } else {
        this.scrollOffset -= this.rowHeight;
      }

      repaint();
    }
  }

  private final void moveUp() {
    if (this.selected - 1 >= 0) {
      if (isRowVisible(this.selected - 1)) {
        this.selected -= 1;
      } else {
        this.scrollOffset += this.rowHeight;

        if (this.scrollOffset > 0)
          this.scrollOffset = 0;
      }
    }
    else {
      // On the first row, pressing up still scrolls back toward the top, revealing the greeting
      // and logo, and stops at offset 0.
      this.scrollOffset += this.rowHeight;

      if (this.scrollOffset > 0) {
        this.scrollOffset = 0;
      }
    }

    repaint();
  }

  private boolean isRowVisible(int rowIdx)
  {
    // Rebuilds the row's top y from the parts stacked above the rows: scroll offset, small-font
    // line, title bar and logo.
    int rowY = this.scrollOffset;

    rowY += this.smallFont.getHeight();

    Image titleImage = getTitleImage();

    if (titleImage != null) {
      rowY += titleImage.getHeight();
    }

    if (this.logoImage != null) {
      rowY += this.logoImage.getHeight();
    }

    rowY += rowIdx * this.rowHeight;

    // A row counts as visible only if its top is at least one row height down and two more row
    // heights fit below it. With rowHeight 24 on a 200-pixel canvas, rowY must lie between 24 and
    // 152.
    if (rowY < this.rowHeight) {
      return false;
    }

    if (rowY + (this.rowHeight << 1) > getHeight()) {
      return false;
    }

    return true;
  }

  protected final void showNotify() {
    // Full-screen mode is reapplied every time the canvas is shown.
    setFullScreenMode(true);
  }
}
