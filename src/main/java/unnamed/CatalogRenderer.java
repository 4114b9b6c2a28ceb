/*
 * Draws the catalog's shared screen chrome and form widgets on a MIDP Graphics: a header strip
 * with a repeated title, a gradient section bar, two bottom menu buttons that can expand into
 * stacked item columns, radio buttons, checkboxes, dropdowns, scrollable lists, text fields,
 * status lines and a progress bar. Colors and fonts live on one object held in the static instance
 * field, which the constructor sets. The static draw methods read everything through that field,
 * so an object must be built before any of them runs. applyTheme overwrites those colors and fonts
 * from AppPrefs.instance. The selected list row scrolls sideways using the tick field and static
 * marquee state that survives across repaints.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ru.zentedex.mobcatalog.AppPrefs;

public final class CatalogRenderer {
  /**
   * Set by the constructor; every static draw method dereferences it, so it must be assigned
   * before the first paint.
   */
  public static CatalogRenderer instance = null;
  /**
   * Right edge used for full-width strips, the half-width tab split and the list scroll bar
   * position.
   */
  public int screenWidth = 1;
  /**
   * Bottom edge the tab buttons sit on; each button's top is bottomY minus the tab font height
   * minus 3.
   */
  public int bottomY = 1;
  /**
   * Fill color of the two triangles in the section bar; applyTheme replaces it when the theme name
   * matches.
   */
  public int arrowColor = 232644061;
  private Timer timer = new Timer();
  /**
   * Built with this renderer and scheduled by the constructor on timer.
   */
  private AnimationTask animationTask = new AnimationTask(this);

  // лейбл главного экрана
  int titleOffset = 15;
  /**
   * Pixels per tick that the selected list row's text moves, applied through computeScrollOffset.
   */
  int scrollSpeed = 2;
  /**
   * drawTitleBar draws an overflowing section title at textInset - 5, so the default of 5 puts it
   * at x = 0.
   */
  int textInset = 5;
  /**
   * Set by drawTitleBar to the pixel width of a section title that is wider than the screen.
   */
  int overflowWidth = 0;
  boolean active = true;
  /**
   * Time base for the list marquee; resetScroll and drawList read it, and the scroll distance is
   * proportional to how far it advances between repaints.
   */
  long tick;
  int counter;

  /**
   * Appended after the loading or processing message in drawLoadingStatus.
   */
  String statusText;

  public String appTitle = "Мобильный каталог - информацию об организациях, товарах или услугах, " +
      "вакансии и объявления"; // бегущая строка заголовка
  private int headerColor = 0x00FF0000;  // заголовок (фон полоски с надписью)
  private int headerTextColor = 0x00000000;  // текст заголовка
  /**
   * Its height sets the header strip height (height + 3) and pushes the section bar and the status
   * messages down below the header.
   */
  public Font titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  private int gradientTop    = 0x00000B6B; // полоса раздела - цвет верха градиента
  private int gradientBottom = 0x00474978; // полоса раздела - цвет низа градиента
  private int labelColor     = 0x00FFFFFF; // полоса раздела - цвет названия текущего раздела
  /**
   * Its height plus 3 is the section bar height, which drawTitleBar also uses as the gradient row
   * count and the arrow size.
   */
  public Font labelFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

  private int borderColor = 0x00000000; // вкладки - цвет границы
  private int tabColor = 0x00FF0000;  // вкладки - цвет
  private int selectedTabColor = 0x00474978; // вкладки - выбранный цвет
  private int reserveColor = 0x00000000;  // резервный цвет
  private int reservedFlag = 0x00000000;  // резервный цвет
  /**
   * Its height plus 3 is the height of each bottom button and of each expanded menu row.
   */
  public Font tabFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

  public static String aboutText = "Мобильный каталог - уникальное БЕСПЛАТНОЕ java-приложение для Вашего МОБИЛЬНОГО ТЕЛЕФОНА, позволяющее легко и быстро ПОЛУЧАТЬ:\n -информацию о находящихся в Вашем городе организациях, товарах или услугах;\n" +
      "-сведения о вакансиях;\n" +
      "-объявления частного характера";

  public int highlightColor = 0x00000000;
  /**
   * Mirrors the UI font size chosen in applyTheme.
   */
  public int titleSize = Font.SIZE_SMALL;
  public int spacingX = 0;
  public int newsFontFace = Font.FACE_PROPORTIONAL;

  public int panelColor = 0x00FFFFFF;
  public int accentColor = 0x00FF0000;
  public int shadowColor = 0x00474978;
  public int outlineColor = 0x00474978;
  public int backgroundColor = 0x00FFFFFF;
  public int textColor = 0x00000000;

  /**
   * Its height sets the radio-button and checkbox sizes; drawList also uses it to measure the
   * selected row's width for the marquee.
   */
  public Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public Font largeBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

  public int scrollTrackColor = 0x00999999;
  public int scrollThumbColor = 0x00000000;
  /**
   * Width in pixels of the scroll track and thumb drawn by drawList.
   */
  public int scrollBarWidth = 2;

  private int focusColor          = 0x00FF0000; // выбранный элемент диалогового окна - обводка
  private int selectedFillColor   = 0x00FFFFFF; // выбранный элемент диалогового окна - заливка
  private int fieldFillColor      = 0x00FFFFFF; // поле диалогового окна - заливка
  private int dimColor            = 0x00000000;
  private int arrowFillColor      = 0x00999999; // заливка стрелки для dropdown списков
  private int dividerColor        = 0x00000000;
  private int spareColor          = 0x00000000;
  public Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL); // шрифт полей диалогов

  private int secondaryColor      = 0x00000000;
  private int listBackgroundColor = 0x00FFFFFF;
  private int listTextColor       = 0x00000000;
  private int listSelectedColor   = 0x00474978;
  private int listSelectedTextColor = 0x00000000;
  /**
   * drawList draws rows with this font and uses its height as the row pitch.
   */
  private Font listFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  /**
   * Text and outline color for radio buttons, checkboxes, status messages and progress text.
   */
  public int messageColor = 0x00000000;
  /**
   * Size passed to getHeadingFont; applyTheme sets it from the body font preference.
   */
  public int bodySize = Font.SIZE_SMALL;
  public int scrollX = 0;
  /**
   * Face passed to getHeadingFont; applyTheme does not change it.
   */
  public int headingFace = Font.FACE_PROPORTIONAL;

  /**
   * Marquee direction for the selected list row: true moves the text right, false moves it left.
   */
  private static boolean scrollForward = false;
  /**
   * Current pixel shift of the selected row's text relative to its normal x of 12.
   */
  private static int scrollPosition = 0;
  /**
   * Tick value at the last marquee update; the next update moves the text by speed times the ticks
   * elapsed since then.
   */
  private static long scrollStartTime;
  /**
   * Row index the marquee state belongs to; -1 makes the first resetScroll call for any row start
   * fresh.
   */
  private static int scrollIndex = -1;

  /**
   * Registers this object as the shared renderer, then starts animationTask on the Timer's own
   * thread with no delay, repeating every 100 ms.
   */
  public CatalogRenderer() {
    instance = this;
    timer.schedule(animationTask, 0L, 100L);
  }

  /**
   * Moves base by speed times the ticks elapsed since now, adding when forward and subtracting
   * otherwise; with base 0, speed 2, now 100 and tick 110 the result is 20 forward or -20
   * backward.
   */
  public final int computeScrollOffset(int base, boolean forward, long now, int speed) {
    int value;
    if (forward) {
      value = base + (int) (speed * (tick - now));
    } else {
      value = base - (int) (speed * (tick - now));
    }
    return value;
  }

  /**
   * Returns the next marquee direction. A forward run turns back once offset exceeds 0, and a
   * backward run turns forward once offset drops below -5 - width. Otherwise the current direction
   * is kept. With width 40, text slides left until offset is below -45, then right until it is
   * above 0.
   */
  public static boolean shouldReverse(int offset, int width, boolean forward) {
    if (forward && offset > 0) {
      return false;
    } else if (!forward && offset < -5 - width) {
      return true;
    }else
      return forward;
  }

  /**
   * Switches the given canvas between full-screen and normal mode.
   */
  public static void setFullScreen(Canvas canvas, boolean fullScreen) {
    canvas.setFullScreenMode(fullScreen);
  }

  /**
   * Pixel width of one copy of the header title in titleFont; drawHeader uses it to space the
   * repeated copies.
   */
  public final int getTitleWidth() {
    return titleFont.stringWidth(appTitle);
  }

  /**
   * Reads the face and size from the shared instance, so the font follows the body size most
   * recently set by applyTheme.
   */
  public static Font getHeadingFont() {
    // headingFace gives the face and bodySize supplies the size.
    return Font.getFont(instance.headingFace, Font.STYLE_PLAIN, instance.bodySize);
  }

  /**
   * Fills a strip of titleFont height + 3 across the screen and draws the title three times, each
   * copy 30 px after the previous one ends. With a title width of 200 and titleOffset 15, the
   * copies start at x = 15, 245 and 475, so the strip stays filled as titleOffset moves left.
   */
  public static void drawHeader(Graphics g) {
    g.setColor(instance.headerColor);
    // фон полоски с заголовком
    g.fillRect(0, 0, CatalogRenderer.instance.screenWidth, instance.titleFont.getHeight() + 3);

    // title text
    g.setColor(CatalogRenderer.instance.headerTextColor);
    g.setFont(instance.titleFont);

    //Используем бегущую строку
    g.drawString(CatalogRenderer.instance.appTitle, instance.titleOffset, 2, Graphics.TOP | Graphics.LEFT);
    g.drawString(CatalogRenderer.instance.appTitle, instance.titleOffset+instance.getTitleWidth()+30, 2, Graphics.TOP | Graphics.LEFT);
    g.drawString(CatalogRenderer.instance.appTitle, instance.titleOffset+(instance.getTitleWidth()<<1)+60, 2, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Paints the section bar just under the header strip. It draws one horizontal line per pixel
   * row, blending from gradientTop to gradientBottom, then optionally draws the left and right
   * arrows, then draws the section title either centered or, when it is too wide, left-aligned at
   * the scroll inset.
   */
  public static void drawTitleBar(Graphics g, String title, boolean paint) {
    int h1 = CatalogRenderer.instance.labelFont.getHeight() + 3; // высота полосы раздела
    // Header strip height without its 3 px padding; the arrows and the title text are placed from
    // this.
    int y1 = CatalogRenderer.instance.titleFont.getHeight(); // начало отсчёта всего в заголовке

    int A1 = CatalogRenderer.instance.gradientTop;  // верхняя часть градиента
    int A2 = CatalogRenderer.instance.gradientBottom; // нижняя часть градиента

    // draw gradient bar
    int x1 = CatalogRenderer.instance.titleFont.getHeight() + 3;  // координата nextY
    int x2 = 0;
    final int loop = h1;
    final int w = CatalogRenderer.instance.screenWidth;

    // loop is labelFont height + 3, so it is at least 3 and loop - 1 below is never zero.
    for (int i = 0; i < loop; i++) {
      // Weight of the top color, falling from loop on the first row to 0 on the last. With loop =
      // 15, row 0 gives 15 (pure top color), row 7 gives 7 and row 14 gives 0 (pure bottom color).
      int A3 = loop * (loop - 1 - i) / (loop - 1);  //если была бы высота списка равная 256, то был 255 - i
      // Each channel is extracted, mixed as (top*A3 + bottom*(loop - A3)) / loop, and shifted back
      // into place; G and B follow the same pattern.
      int R = (((A1 >> 16 & 0xFF) * A3) + ((A2 >> 16 & 0xFF) * (loop - A3))) / loop << 16;
      int G = (((A1 >> 8 & 0xFF) * A3) + ((A2 >> 8 & 0xFF) * (loop - A3))) / loop << 8;
      int B = (((A1 & 0xFF) * A3) + ((A2 & 0xFF) * (loop - A3))) / loop;
      g.setColor(R | G | B);
      g.drawLine(x2, x1 + i, x2 + w - 1, x1 + i);
    }

    // arrows
    if (paint) {
      g.setColor(CatalogRenderer.instance.arrowColor);  // цвет стрелок
      // Left arrow: tip at x = 5 on the bar's vertical middle, base at x = h1 - 3 spanning 3 px
      // below the bar top to 3 px above its bottom. The next line mirrors it against the right
      // screen edge.
      g.fillTriangle(5, y1 + 3 + h1 / 2, h1 - 3, y1 + 3 + 3, h1 - 3, (CatalogRenderer.instance.titleFont.getHeight() + 3) + (h1 - 3));
      g.fillTriangle(CatalogRenderer.instance.screenWidth - 5, y1 + 3 + h1 / 2, CatalogRenderer.instance.screenWidth - h1 + 3, y1 + 3 + 3, CatalogRenderer.instance.screenWidth - h1 + 3, (CatalogRenderer.instance.titleFont.getHeight() + 3) + (h1 - 3));
    }

    // title text
    g.setColor(CatalogRenderer.instance.labelColor);   // название текущего раздела
    g.setFont(instance.labelFont);

    //Используем бегущую строку
    int length = instance.labelFont.stringWidth(title);
    // A title wider than the screen records its width in overflowWidth and is drawn from the left
    // at textInset - 5 so it can be scrolled; otherwise it is centered with HCENTER.
    if (CatalogRenderer.instance.screenWidth < length) {
      instance.overflowWidth = length;
      g.drawString(title, instance.textInset - 5, CatalogRenderer.instance.titleFont.getHeight() + 5, Graphics.TOP | Graphics.LEFT);
    } else
      g.drawString(title, CatalogRenderer.instance.screenWidth / 2, CatalogRenderer.instance.titleFont.getHeight() + 5, Graphics.TOP | Graphics.HCENTER);
  }

  /**
   * Draws the two bottom buttons, each half the screen wide. An expanded side draws its items as
   * rows stacked upward from bottomY. A collapsed side draws only its label, clipped to its
   * button. The same currentTab index highlights a row in whichever columns are expanded.
   */
  public static void drawTabs(Graphics g, String[] left, String[] right, boolean leftExpanded, boolean rightExpanded, int currentTab, String leftLabel, String rightLabel) {
    g.setColor(CatalogRenderer.instance.tabColor);
    // The left button starts at x = -1 with one extra pixel of width, so its left border lies off
    // screen. With a tab font height of 12 and bottomY 320, both buttons span y = 305 to 320.
    g.fillRect(-1, CatalogRenderer.instance.bottomY - CatalogRenderer.instance.tabFont.getHeight() - 3, (CatalogRenderer.instance.screenWidth / 2) + 1,
        CatalogRenderer.instance.tabFont.getHeight() + 3);          // левая кнопка нижней панели
    g.setColor(CatalogRenderer.instance.borderColor);
    g.drawRect(-1, CatalogRenderer.instance.bottomY - CatalogRenderer.instance.tabFont.getHeight() - 3, (CatalogRenderer.instance.screenWidth / 2) + 1,
        CatalogRenderer.instance.tabFont.getHeight() + 3);  // обводка левой кнопки нижней панели

    g.setColor(CatalogRenderer.instance.tabColor);
    g.fillRect(CatalogRenderer.instance.screenWidth / 2, CatalogRenderer.instance.bottomY - CatalogRenderer.instance.tabFont.getHeight() - 3, CatalogRenderer.instance.screenWidth / 2,
        CatalogRenderer.instance.tabFont.getHeight() + 3);          // правая кнопка нижней панели
    g.setColor(CatalogRenderer.instance.borderColor);
    g.drawRect(CatalogRenderer.instance.screenWidth / 2, CatalogRenderer.instance.bottomY - CatalogRenderer.instance.tabFont.getHeight() - 3, CatalogRenderer.instance.screenWidth / 2,
        CatalogRenderer.instance.tabFont.getHeight() + 3);  // обводка правой кнопки нижней панели

    // draw tab texts
    g.setColor(0);
    g.setFont(CatalogRenderer.instance.tabFont);
    // The clip is saved so the collapsed-label branches can narrow it to one button and restore it
    // afterwards.
    int lastClipX = g.getClipX();
    int lastClipY = g.getClipY();
    int lastClipWidth = g.getClipWidth();
    int lastClipHeight = g.getClipHeight();

    // Row i spans bottomY - (i + 1)*(height + 3) for one button height, so row 0 covers the
    // collapsed button and later rows go up the screen; with a height of 15 and bottomY 320, row 2
    // starts at y = 275.
    if (leftExpanded) {
      for (int i = 0; i < left.length; i++) {
        if (i == currentTab) {
          g.setColor(CatalogRenderer.instance.selectedTabColor);  // выбранный пункт левого меню
        } else {
          g.setColor(CatalogRenderer.instance.tabColor);
        }
        g.fillRect(-1, CatalogRenderer.instance.bottomY - (i + 1) * (CatalogRenderer.instance.tabFont.getHeight() + 3), (CatalogRenderer.instance.screenWidth / 2) + 1, CatalogRenderer.instance.tabFont.getHeight() + 3);
        g.setColor(CatalogRenderer.instance.borderColor);
        g.drawRect(-1, CatalogRenderer.instance.bottomY - (i + 1) * (CatalogRenderer.instance.tabFont.getHeight() + 3), (CatalogRenderer.instance.screenWidth / 2) + 1, CatalogRenderer.instance.tabFont.getHeight() + 3);

        g.setColor(0x00000000);
        // Item text is always black, centered in the left half at a quarter of the screen width
        // and 2 px below the row top.
        g.drawString(left[i], CatalogRenderer.instance.screenWidth / 4, CatalogRenderer.instance.bottomY - (i + 1) * (CatalogRenderer.instance.tabFont.getHeight() + 3) + 2, Graphics.TOP | Graphics.HCENTER);
      }
    } else {
      // Clipping to the button keeps a long label from spilling into the other half or above the
      // panel.
      g.setClip(-1, CatalogRenderer.instance.bottomY - CatalogRenderer.instance.tabFont.getHeight() - 3, (CatalogRenderer.instance.screenWidth / 2) + 1, CatalogRenderer.instance.tabFont.getHeight() + 3);
      g.drawString(leftLabel, CatalogRenderer.instance.screenWidth / 4, CatalogRenderer.instance.bottomY - CatalogRenderer.instance.tabFont.getHeight() - 1, Graphics.TOP | Graphics.HCENTER);
      g.setClip(lastClipX, lastClipY, lastClipWidth, lastClipHeight);
    }

    if (rightExpanded) {
      for (int i = 0; i < right.length; i++) {
        if (i == currentTab) {
          g.setColor(CatalogRenderer.instance.selectedTabColor);  // выбранный пункт правого меню
        } else {
          g.setColor(CatalogRenderer.instance.tabColor);
        }
        g.fillRect(CatalogRenderer.instance.screenWidth / 2, CatalogRenderer.instance.bottomY - (i + 1) * (CatalogRenderer.instance.tabFont.getHeight() + 3), CatalogRenderer.instance.screenWidth / 2, CatalogRenderer.instance.tabFont.getHeight() + 3);
        g.setColor(CatalogRenderer.instance.borderColor);
        g.drawRect(CatalogRenderer.instance.screenWidth / 2, CatalogRenderer.instance.bottomY - (i + 1) * (CatalogRenderer.instance.tabFont.getHeight() + 3), CatalogRenderer.instance.screenWidth / 2, CatalogRenderer.instance.tabFont.getHeight() + 3);

        g.setColor(0x00000000);
        // Right-column text is centered at three quarters of the screen width.
        g.drawString(right[i], 3 * CatalogRenderer.instance.screenWidth / 4, CatalogRenderer.instance.bottomY - (i + 1) * (CatalogRenderer.instance.tabFont.getHeight() + 3) + 2, Graphics.TOP | Graphics.HCENTER);
      }
    } else {
      g.setClip(CatalogRenderer.instance.screenWidth / 2, CatalogRenderer.instance.bottomY - CatalogRenderer.instance.tabFont.getHeight() - 3, CatalogRenderer.instance.screenWidth / 2, CatalogRenderer.instance.tabFont.getHeight() + 3);
      g.drawString(rightLabel, 3 * CatalogRenderer.instance.screenWidth / 4, CatalogRenderer.instance.bottomY - CatalogRenderer.instance.tabFont.getHeight() - 1, Graphics.TOP | Graphics.HCENTER);
      g.setClip(lastClipX, lastClipY, lastClipWidth, lastClipHeight);
    }
  }

  /**
   * Draws a circle whose diameter is the largeFont height, starting half that height right of x,
   * with the label 10 px past the circle's diameter. A selected option adds a disc inset 2 px, and
   * focus adds a focusColor ring 1 px outside. The text uses whatever font the Graphics already
   * has, because this method does not set one.
   */
  public static void drawRadioButton(Graphics g, int x, int y, String text, boolean selected, boolean focused) {
    g.setColor(CatalogRenderer.instance.messageColor);
    int heightlargeFont = CatalogRenderer.instance.largeFont.getHeight();
    g.drawArc(x + heightlargeFont / 2, y, heightlargeFont, heightlargeFont, 0, 360);
    g.drawString(text, x + heightlargeFont + 10, y, Graphics.TOP | Graphics.LEFT);
    if (selected) {
      g.fillArc(x + heightlargeFont / 2 + 2, y + 2, heightlargeFont - 4, heightlargeFont - 4, 0, 360);
    }
    if (focused) {
      g.setColor(CatalogRenderer.instance.focusColor);
      g.drawArc(x + heightlargeFont / 2 - 1, y - 1, heightlargeFont + 2, heightlargeFont + 2, 0, 360);
    }
  }

  // левый край фиксирован (x = 10), параметр x не используется
  public static void drawCheckBox(Graphics g, int x, int y, String text, boolean isSelected, boolean isFocused) {
    // With a largeFont height of 14, the box spans x = 10 to 24 and the label starts at x = 34.
    // The selected fill is inset 2 px, and the focus outline sits 1 px outside the box.
    g.setColor(CatalogRenderer.instance.messageColor);
    int heightlargeFont = CatalogRenderer.instance.largeFont.getHeight();
    g.drawRect(10, y, heightlargeFont, heightlargeFont);
    g.drawString(text, heightlargeFont + 10 + 10, y, Graphics.TOP | Graphics.LEFT);
    if (isSelected) {
      g.fillRect(12, y + 2, heightlargeFont - 3, heightlargeFont - 3);
    }
    if (isFocused) {
      g.setColor(CatalogRenderer.instance.focusColor);
      g.drawRect(9, y - 1, heightlargeFont + 2, heightlargeFont + 2);
    }
  }

  // левый край фиксирован (x = 10), параметр x не используется
  public static void drawDropdown(Graphics g, String text, boolean isFocused, int x, int y, int width, int height, int viewY, int viewHeight) {
    // The clip is saved first because the text is drawn under a narrower clip that is restored at
    // the end.
    final int oldClipX = g.getClipX();
    final int oldClipY = g.getClipY();
    final int oldClipWidth = g.getClipWidth();
    final int oldClipHeight = g.getClipHeight();

    //обводка выбранного элемента диалогового окна
    if (isFocused) {
      g.setColor(CatalogRenderer.instance.focusColor);
      g.drawRect(9, y - 1, width + 2, height + 2);
    }

    //обводка чёрным цветом
    g.setColor(0);
    g.drawRect(10, y, width, height);

    //заливка цветом
    if (isFocused) {
      g.setColor(CatalogRenderer.instance.selectedFillColor);
    } else {
      g.setColor(CatalogRenderer.instance.fieldFillColor);
    }
    // The fill covers the inside of the border (from the border plus 1 px, size minus 1) and uses
    // a different color when focused.
    g.fillRect(11, y + 1, width - 1, height - 1);

    //обводка чёрным цветом правой части стрелки для dropdown списков
    g.setColor(0);
    // The arrow button is a height-by-height square at the right end of the field, starting at
    // width + 10 - height.
    g.drawRect(width + 10 - height, y, height, height);
    g.setColor(CatalogRenderer.instance.arrowFillColor);
    g.fillRect(width + 10 - height + 1, y + 1, height - 1, height - 1);
    g.setColor(0);
    // hh is a quarter of the height, giving a downward triangle 2*hh wide and tall. With a height
    // of 20, hh = 5, and the triangle spans 10 px starting 5 px into the square.
    final int hh = height / 4;
    g.fillTriangle(width + 10 - height + hh, y + hh, width + 10 - height + hh * 3, y + hh, width + 10 - height + hh * 2, y + hh * 3);
    g.setColor(0);
    g.setFont(CatalogRenderer.instance.menuFont);
    // A field past the view's bottom is clipped there. If the field's top is at or above viewY, the
    // clip starts at viewY, so no text is drawn above the visible area.
    if (y - viewY + height > viewHeight) {
      // Clip width width - height - 1 stops the text before the arrow square. With viewY 40,
      // viewHeight 200, y 230 and height 20, the field ends past the view (210 > 200), so the clip
      // height is 40 + 200 - 230 - 1 = 9.
      g.setClip(11, y + 1, width - height - 1, viewY + viewHeight - y - 1);
    } else if (y <= viewY) {
      g.setClip(11, viewY, width - height - 1, height - 1);
    } else {
      g.setClip(11, y + 1, width - height - 1, height - 1);
    }
    g.drawString(text, 15, y + 3, Graphics.TOP | Graphics.LEFT);
    g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
  }

  // левый край фиксирован (x = 10), параметр x не используется
  public static void drawList(Graphics g, int x, int y, int width, int height, Vector strings, int listIndex, int count) {
    // Draws a bordered list box, scrolled so the selected row is visible, and highlights that row.
    // A selected row wider than the box is moved sideways a little on each repaint. It then draws
    // a scroll thumb proportional to the selected index, and finally restores the caller's clip.
    final int oldClipX = g.getClipX();
    final int oldClipY = g.getClipY();
    final int oldClipWidth = g.getClipWidth();
    final int oldClipHeight = g.getClipHeight();

    //обводка чёрным цветом
    g.setColor(0);
    g.drawRect(10, y, width, height);

    //начальная заливка перед списком
    g.setColor(CatalogRenderer.instance.listBackgroundColor);
    // Everything after this, including the scroll bar, is clipped to the box interior.
    g.setClip(11, y + 1, width - 1, height - 1);
    g.fillRect(11, y + 1, width - 1, height - 1);
    int oldSize = 0; // смещение прокрутки в пикселях, при нулевом - начало списка
    int heightlistFont = CatalogRenderer.instance.listFont.getHeight();
    g.setFont(CatalogRenderer.instance.listFont);
    // Once the selected row's bottom passes the box height, the offset makes that row end at the
    // box bottom. With a row height of 15, a height of 60 and listIndex 5, 90 > 60 gives oldSize =
    // 31.
    if ((listIndex + 1) * heightlistFont > height) {
      oldSize = (listIndex + 1) * heightlistFont - height + 1;
    }
    // Only rows that can be visible are drawn, with one spare row on each side and the end capped
    // at count. In the example above, fromIndex = 31/15 - 1 = 1 and to = (60 + 31)/15 + 1 = 7, so
    // rows 1 to 6 are drawn and the clip hides the partial ones.
    int fromIndex = oldSize / heightlistFont-1 < 0 ? 0 : oldSize / heightlistFont-1;
    int to =  (height + oldSize) / heightlistFont+1 > count ? count : (height + oldSize) / heightlistFont+1;
    for (int i = fromIndex; i < to; i++) {
      if (i == listIndex) {
        g.setColor(CatalogRenderer.instance.listSelectedColor);
        //выделение цветом строки
        g.fillRect(11, y + 2 + i * heightlistFont - oldSize, width - 1, heightlistFont);
        g.setColor(CatalogRenderer.instance.listSelectedTextColor);

        //бегущая строка
        String title = (String) strings.elementAt(i);
        int length = CatalogRenderer.instance.largeFont.stringWidth(title);
        // A newly selected row restarts its marquee from position 0, so the previous row's offset
        // is not carried over.
        resetScroll(i);
        if (width < length) {
          // The overflow length - width is the distance the text may run left (plus 5 px) before
          // shouldReverse turns it back.
          scrollForward =  shouldReverse(scrollPosition, length - width, scrollForward);
          scrollPosition = CatalogRenderer.instance.computeScrollOffset(scrollPosition, scrollForward, scrollStartTime,  CatalogRenderer.instance.scrollSpeed);
          g.drawString(title, 12 + scrollPosition, y + 2 + i * heightlistFont - oldSize, Graphics.TOP | Graphics.LEFT);
          // Storing the current tick makes the next repaint move the text only by the ticks
          // elapsed since this one.
          scrollStartTime = CatalogRenderer.instance.tick;
        } else {
          g.drawString(title, 12, y + 2 + i * heightlistFont - oldSize, Graphics.TOP | Graphics.LEFT);
        }
      } else {
                g.setColor(CatalogRenderer.instance.listTextColor);
                g.drawString((String) strings.elementAt(i), 12, y + 2 + i * heightlistFont - oldSize, Graphics.TOP | Graphics.LEFT);
      }
    }

    //полоса прокрутки
    g.setColor(CatalogRenderer.instance.scrollTrackColor);
    // The track sits at screenWidth - 10 - scrollBarWidth and spans the box interior height.
    g.fillRect(10 + CatalogRenderer.instance.screenWidth - 20 - CatalogRenderer.instance.scrollBarWidth, y + 1, CatalogRenderer.instance.scrollBarWidth, height - 1);
    g.setColor(CatalogRenderer.instance.scrollThumbColor);
    // The thumb is height / count tall but never below 3 px, and its top moves down by listIndex *
    // height / count. With a height of 60 and 10 rows, listIndex 4 puts a 6 px thumb 24 px below
    // y.
    final int thumbHeight = height / count < 2 ? 3 : height / count;
    g.fillRect(10 + CatalogRenderer.instance.screenWidth - 20 - CatalogRenderer.instance.scrollBarWidth, y + listIndex * height / count, CatalogRenderer.instance.scrollBarWidth, thumbHeight);
    g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
  }

  /**
   * Draws a bordered, filled field with a focusColor outline 1 px outside when focused. The value
   * is drawn 5 px in and 3 px down in menuFont, clipped to the field interior.
   */
  public static void drawTextField(Graphics g, int x, int y, int width, int height, boolean isFocused, String value) {
    final int oldClipX = g.getClipX();
    final int oldClipY = g.getClipY();
    final int oldClipWidth = g.getClipWidth();
    final int oldClipHeight = g.getClipHeight();
    if (isFocused) {
      g.setColor(CatalogRenderer.instance.focusColor);
      g.drawRect(x - 1, y - 1, width + 2, height + 2);
    }
    g.setColor(0);
    g.drawRect(x, y, width, height);
    g.setColor(CatalogRenderer.instance.fieldFillColor);
    g.fillRect(x + 1, y + 1, width - 1, height - 1);
    g.setColor(0);
    g.setFont(CatalogRenderer.instance.menuFont);
    // A field that starts above the caller's clip top is clipped from that top instead, so its
    // text cannot appear above the clip region.
    if (y < oldClipY) {
      g.setClip(x + 1, oldClipY, width - 1, height - 1);
    } else {
      g.setClip(x + 1, y + 1, width - 1, height - 1);
    }
    g.drawString(value, x + 4 + 1, y + 3, Graphics.TOP | Graphics.LEFT);
    g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
  }

  /**
   * Restarts the marquee only when a different row index arrives: the start tick becomes the
   * current tick, the direction is leftward and the offset is 0. Repeated calls for the same row
   * leave the running state alone. Because the state is static, only one row in the program
   * scrolls at a time.
   */
  public static void resetScroll(int index) {
    if (scrollIndex != index) {
      scrollStartTime = CatalogRenderer.instance.tick;
      scrollForward = false;
      scrollPosition = 0;
      scrollIndex = index;
    }
  }

  /**
   * Writes "processing data" while ReplyParser.instance reports busy and "loading data" otherwise,
   * each followed by statusText. The text sits 10 px below the header strip and section bar
   * heights, in the heading font.
   */
  public static void drawLoadingStatus(Graphics g) {
    g.setColor(CatalogRenderer.instance.messageColor);
    g.setFont(CatalogRenderer.getHeadingFont());
    if (ReplyParser.instance.isBusy()) {
      g.drawString("Обработка данных " + CatalogRenderer.instance.statusText, 10, CatalogRenderer.instance.titleFont.getHeight() + CatalogRenderer.instance.labelFont.getHeight() + 10, Graphics.TOP | Graphics.LEFT);
    } else {
      g.drawString("Загрузка данных " + CatalogRenderer.instance.statusText, 10, CatalogRenderer.instance.titleFont.getHeight() + CatalogRenderer.instance.labelFont.getHeight() + 10, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Shows the "nothing here" text at the same spot as the loading status.
   */
  public static void drawEmptyMessage(Graphics g) {
    g.setColor(CatalogRenderer.instance.messageColor);
    g.setFont(CatalogRenderer.getHeadingFont());
    g.drawString("Ничего нет", 10, CatalogRenderer.instance.titleFont.getHeight() + CatalogRenderer.instance.labelFont.getHeight() + 10, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Fills the bar with the list background color, then fills the leading part in proportion to
   * progress over total. A total of 0 fills the whole width. With a width of 100, progress 3 and
   * total 12, the filled part is 25 px. When visible, the "progress/total" text is centered on the
   * screen rather than on the bar.
   */
  public static void drawProgressBar(Graphics g, int startX, int startY, int width, int height, int progress, int total, String suffix, boolean visible) {
    g.setColor(CatalogRenderer.instance.listBackgroundColor);
    g.fillRect(startX, startY, width, height);
    g.setColor(CatalogRenderer.instance.listSelectedColor);
    g.fillRect(startX, startY, total == 0 ? width : (progress * width) / total, height);
    g.setColor(CatalogRenderer.instance.messageColor);
    g.setFont(CatalogRenderer.getHeadingFont());
    if (visible) {
      g.drawString("" + progress + "/" + total + suffix, CatalogRenderer.instance.screenWidth / 2, startY + 2, Graphics.TOP | Graphics.HCENTER);
    }
    g.setColor(0x00000000);
    g.drawRect(startX, startY, width, height);
  }

  /**
   * Copies the colors for the theme named in AppPrefs.instance.colorTheme, then rebuilds every UI
   * font at the chosen UI size and sets bodySize from the body size preference. An unmatched theme
   * name leaves all colors as they were. An unmatched size name falls back to small.
   */
  public final void applyTheme() {
    // The five recognized theme names are light blue, gray, black, green and red; each branch
    // assigns the same set of color fields.
    if (AppPrefs.instance.colorTheme.equals("голубая")) {
      arrowColor            = 16777215;
      headerColor           = 16777215;
      headerTextColor       =    0;
      gradientTop           = 2923;
      gradientBottom        = 4671864;
      labelColor            = 16777215;
      borderColor           = 0;
      tabColor              = 16777215;
      selectedTabColor      = 4671864;
      reserveColor          = 0;
      highlightColor        = 0;
      panelColor            = 16777215;
      accentColor           = 4671864;
      shadowColor           = 4671864;
      outlineColor          = 4671864;
      backgroundColor       = 16777215;
      focusColor            = 4671864;
      selectedFillColor     = 16777215;
      fieldFillColor        = 16777215;
      dimColor              = 0;
      arrowFillColor        = 10066329;
      dividerColor          = 0;
      spareColor            = 0;
      secondaryColor        = 0;
      listBackgroundColor   = 16777215;
      listTextColor         = 4671864;
      listSelectedColor     = 4671864;
      listSelectedTextColor = 16777215;
      messageColor          = 0;
      scrollTrackColor      = 10066329;
      scrollThumbColor      = 0;
    } else if (AppPrefs.instance.colorTheme.equals("серая")) {
      arrowColor            = 10855845;
      headerColor           = 6908265;
      headerTextColor       = 0;
      gradientTop           = 6908265;
      gradientBottom        = 10855845;
      labelColor            = 16777215;
      borderColor           = 0;
      tabColor              = 6908265;
      selectedTabColor      = 10855845;
      reserveColor          = 0;
      highlightColor        = 0;
      panelColor            = 10855845;
      accentColor           = 10855845;
      shadowColor           = 6908265;
      outlineColor          = 0;
      backgroundColor       = 16777215;
      focusColor            = 16711680;
      selectedFillColor     = 16777215;
      fieldFillColor        = 16777215;
      dimColor              = 0;
      arrowFillColor        = 10066329;
      dividerColor          = 0;
      spareColor            = 0;
      secondaryColor        = 0;
      listBackgroundColor   = 16777215;
      listTextColor         = 0;
      listSelectedColor     = 6908265;
      listSelectedTextColor = 16777215;
      messageColor          = 0;
      scrollTrackColor      = 10066329;
      scrollThumbColor      = 0;
    } else if (AppPrefs.instance.colorTheme.equals("черная")) {
      arrowColor            = 0;
      headerColor           = 0;
      headerTextColor       = 16777215;
      gradientTop           = 0;
      gradientBottom        = 10066329;
      labelColor            = 16777215;
      borderColor           = 16777215;
      tabColor              = 10066329;
      selectedTabColor      = 16777215;
      reserveColor          = 0;
      highlightColor        = 16777215;
      panelColor            = 0;
      accentColor           = 0;
      shadowColor           = 16777215;
      outlineColor          = 16777215;
      backgroundColor       = 0;
      focusColor            = 16777215;
      selectedFillColor     = 16777215;
      fieldFillColor        = 16777215;
      dimColor              = 0;
      arrowFillColor        = 10066329;
      dividerColor          = 0;
      spareColor            = 0;
      secondaryColor        = 0;
      listBackgroundColor   = 16777215;
      listTextColor         = 0;
      listSelectedColor     = 0;
      listSelectedTextColor = 16777215;
      messageColor          = 16777215;
      scrollTrackColor      = 10066329;
      scrollThumbColor      = 16777215;
    } else if (AppPrefs.instance.colorTheme.equals("зеленая")) {
      arrowColor            = 8102779;
      headerColor           = 8102779;
      headerTextColor       = 0;
      gradientTop           = 8102779;
      gradientBottom        = 13760465;
      labelColor            = 0;
      borderColor           = 8102779;
      tabColor              = 13760465;
      selectedTabColor      = 8102779;
      reserveColor          = 0;
      highlightColor        = 0;
      panelColor            = 8102779;
      accentColor           = 2658088;
      shadowColor           = 2658088;
      outlineColor          = 0;
      backgroundColor       = 16777215;
      focusColor            = 16711680;
      selectedFillColor     = 16777215;
      fieldFillColor        = 16777215;
      dimColor              = 0;
      arrowFillColor        = 10066329;
      dividerColor          = 0;
      spareColor            = 0;
      secondaryColor        = 0;
      listBackgroundColor   = 16777215;
      listTextColor         = 0;
      listSelectedColor     = 2658088;
      listSelectedTextColor = 16777215;
      messageColor          = 0;
      scrollTrackColor      = 10066329;
      scrollThumbColor      = 0;
    } else if (AppPrefs.instance.colorTheme.equals("красная")) {
      arrowColor            = 16777215;
      headerColor           = 16711680;
      headerTextColor       = 0;
      gradientTop           = 2923;
      gradientBottom        = 11478052;
      labelColor            = 16777215;
      borderColor           = 0;
      tabColor              = 16711680;
      selectedTabColor      = 11478052;
      reserveColor          = 0;
      highlightColor        = 0;
      panelColor            = 16777215;
      accentColor           = 16711680;
      shadowColor           = 11478052;
      outlineColor          = 11478052;
      backgroundColor       = 16777215;
      focusColor            = 16711680;
      selectedFillColor     = 16777215;
      fieldFillColor        = 16777215;
      dimColor              = 0;
      arrowFillColor        = 10066329;
      dividerColor          = 0;
      spareColor            = 0;
      secondaryColor        = 0;
      listBackgroundColor   = 16777215;
      listTextColor         = 0;
      listSelectedColor     = 11478052;
      listSelectedTextColor = 0;
      messageColor          = 0;
      scrollTrackColor      = 10066329;
      scrollThumbColor      = 0;
    }
    // The header, section bar and tab fonts stay monospace, and the other fonts stay proportional;
    // only their size changes. Layout heights are recomputed from font heights on every draw, so
    // later paints pick up the new size.
    int fontSize = Font.SIZE_SMALL;
    if (AppPrefs.instance.fontSize.equals("мелкий")) {
      fontSize = Font.SIZE_SMALL;
    } else if (AppPrefs.instance.fontSize.equals("средний")) {
      fontSize = Font.SIZE_MEDIUM;
    } else if (AppPrefs.instance.fontSize.equals("крупный")) {
      fontSize = Font.SIZE_LARGE;
    }
    titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, fontSize);
    labelFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, fontSize);
    tabFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, fontSize);
    titleSize = fontSize;
    largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSize);
    largeBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, fontSize);
    menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSize);
    // для списков
    listFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSize);

    // The body size affects only bodySize, which getHeadingFont reads for the status, empty and
    // progress texts.
    fontSize = Font.SIZE_SMALL;
    if (AppPrefs.instance.bodyFontSize.equals("мелкий")) {
      fontSize = Font.SIZE_SMALL;
    } else if (AppPrefs.instance.bodyFontSize.equals("средний")) {
      fontSize = Font.SIZE_MEDIUM;
    } else if (AppPrefs.instance.bodyFontSize.equals("крупный")) {
      fontSize = Font.SIZE_LARGE;
    }

    bodySize = fontSize;
  }
  // ф-ция, осуществляющая множественную замену в строке
  public static String replaceAll(String source, String pattern, String replacement ) {
    int len = pattern.length();
    int found = source.indexOf(pattern);
    while (found != -1) {
      source = source.substring(0, found) + replacement + source.substring(found + len);
      found = source.indexOf(pattern, found + replacement.length());
    }
    return source;
  }
}
