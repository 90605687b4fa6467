/*
 * Full-screen main menu for the Sudoku midlet. paint draws up to seven text rows and a cursor box.
 * keyPressed moves the selection with up and down, changes the level with left and right on the
 * level row, and on fire hands off to the midlet's game screen, the about canvas or exit. The
 * level only matters when New game is chosen, where it is turned into the difficulty passed to
 * startGame.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.SudokuGenerator;

public final class MainMenuCanvas extends Canvas
{
  /**
   * When false, the Continue row is hidden and selecting it does nothing, yet the cursor can still
   * rest on row 1 with no box drawn.
   */
  public boolean hasContinue = false;
  private SudokuMidlet midlet;
  /**
   * Rows are numbered from 1: 1 Continue, 2 New game, 3 Solve, 4 Clear, 5 Level, 6 About, 7 Exit.
   * The menu opens on New game.
   */
  private int selectedItem = 2;
  private int level = 3;
  private int difficulty = 48;
  private int cursorX = 10;
  private int cursorY = 80;
  private Image header = null;
  private HelpCanvas aboutScreen;
  private int spare = 0;

  public MainMenuCanvas(SudokuMidlet midlet)
  {
    setFullScreenMode(true);
    try
    {
      this.header = Image.createImage("/header.png");
    }
    catch (IOException e)
    {
      // If the image cannot be loaded, the header field stays null.
      this.header = null;
    }

    this.midlet = midlet;
    this.aboutScreen = new HelpCanvas(midlet, this);
  }

  public final void paint(Graphics g) {
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, getWidth(), getHeight());

    g.drawImage(this.header, 0, 0, 0);
    g.setColor(0);

    if (this.hasContinue) {
      g.drawString("Continue", 30, 92, Graphics.LEFT | Graphics.BASELINE);
    }

    g.drawString("New game", 30, 107, Graphics.LEFT | Graphics.BASELINE);
    g.drawString("Solve", 30, 122, Graphics.LEFT | Graphics.BASELINE);
    g.drawString("Clear", 30, 137, Graphics.LEFT | Graphics.BASELINE);

    if (this.level == 1) {
      g.drawString("Level: Very Easy", 30, 152, Graphics.LEFT | Graphics.BASELINE);
    } else if (this.level == 2) {
      g.drawString("Level: Easy", 30, 152, Graphics.LEFT | Graphics.BASELINE);
    } else if (this.level == 3) {
      g.drawString("Level: Intermediate", 30, 152, Graphics.LEFT | Graphics.BASELINE);
    } else if (this.level == 4) {
      g.drawString("Level: Hard", 30, 152, Graphics.LEFT | Graphics.BASELINE);
    } else if (this.level == 5) {
      g.drawString("Level: Very Hard", 30, 152, Graphics.LEFT | Graphics.BASELINE);
    }

    g.drawString("About", 30, 167, Graphics.LEFT | Graphics.BASELINE);
    g.drawString("Exit", 30, 182, Graphics.LEFT | Graphics.BASELINE);

    g.setColor(0);

    // The box for row n sits at cursorY + 15*(n-1) and is 15 pixels tall, around the text whose
    // baseline is 92 + 15*(n-1). For row 5 that is a box from y 140 to 155 around the level text
    // at 152.
    if (this.selectedItem == 1) {
      if (this.hasContinue)
        g.drawRect(this.cursorX, this.cursorY, 150, 15);
    }
    else if (this.selectedItem == 2)
      g.drawRect(this.cursorX, this.cursorY + 15, 150, 15);
    else if (this.selectedItem == 3)
      g.drawRect(this.cursorX, this.cursorY + 30, 150, 15);
    else if (this.selectedItem == 4)
      g.drawRect(this.cursorX, this.cursorY + 45, 150, 15);
    else if (this.selectedItem == 5)
      g.drawRect(this.cursorX, this.cursorY + 60, 150, 15);
    else if (this.selectedItem == 6)
      g.drawRect(this.cursorX, this.cursorY + 75, 150, 15);
    else if (this.selectedItem == 7)
      g.drawRect(this.cursorX, this.cursorY + 90, 150, 15);
  }

  public final void keyPressed(int keyCode)
  {
    if (getGameAction(keyCode) == FIRE) {
      if (this.selectedItem == 1) {
        if (this.hasContinue) {
          this.midlet.showGame();
        }
      } else if (this.selectedItem == 2)
      {
        // Level maps to difficulty as 1 to 30, 2 to 40, 3 to 48, 4 to 60 and 5 to 100. The arrow
        // keys keep the level in 1..5, so one branch always applies.
        if (this.level == 1) {
          this.difficulty = 30;
        } else if (this.level == 2) {
          this.difficulty = 40;
        } else if (this.level == 3) {
          this.difficulty = 48;
        } else if (this.level == 4) {
          this.difficulty = 60;
        } else if (this.level == 5) {
          this.difficulty = 100;
        }

        this.midlet.gameScreen.startGame(SudokuGenerator.nextRandom(), this.difficulty, 0);
        this.midlet.showGame();
      } else if (this.selectedItem == 3)
      {
        this.midlet.gameScreen.resetGame();
        this.midlet.showGame();
      } else if (this.selectedItem == 4)
      {
        this.midlet.gameScreen.clearBoard();
        this.midlet.showGame();
      } else if (this.selectedItem == 5)
      {
        // Fire on the level row does nothing; the level is changed with left and right.
        return;
      }if (this.selectedItem == 6) {
        this.midlet.show(this.aboutScreen);
      } else if (this.selectedItem == 7) {
        // Exit calls destroyApp(false) first and then passes the midlet to WRAPPER.checkLicense.
        this.midlet.destroyApp(false);
        WRAPPER.checkLicense(this.midlet);
      }
    } else if (getGameAction(keyCode) == DOWN) {
      // The selection is clamped to rows 1..7, so pressing down on Exit or up on row 1 only
      // repaints.
      if (this.selectedItem < 7) {
        this.selectedItem += 1;
      }
      repaint();
    } else if (getGameAction(keyCode) == UP) {
      if (this.selectedItem > 1) {
        this.selectedItem -= 1;
      }
      repaint();
    } else if (getGameAction(keyCode) == RIGHT) {
      // Left and right act only on row 5, keep the level between 1 and 5, and repaint only when it
      // changes.
      if ((this.selectedItem == 5) && 
        (this.level < 5)) {
        this.level += 1;
        repaint();
      }
    }
    else if ((getGameAction(keyCode) == LEFT) && 
      (this.selectedItem == 5) && 
      (this.level > 1)) {
      this.level -= 1;
      repaint();
    }
  }

  /**
   * Leaves midlet and the about screen null, so the fire actions need the other constructor.
   */
  public MainMenuCanvas()
  {
  }
}
