/*
 * Draws and drives a scrollable form for posting an ad. The form has two dropdowns, section and
 * subsection, filled from AdService; five text fields edited through TextInputBox; and an addition
 * captcha. paint recomputes the whole layout from CatalogRenderer fonts on every call and derives
 * the scroll position from the focused field alone. keyPressed moves focus, opens popups or input
 * boxes, and on key -7 validates the form and sends an XML payload. onItemsLoaded receives the
 * list that loadCategories or loadSubcategories requested and uses the current focus to decide
 * which dropdown it belongs to, so focus is frozen while a load is pending.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import ru.zentedex.mobcatalog.AppPrefs;

public final class AdFormScreen implements Screen {
  /**
   * Set by the constructor, so it refers to the most recently created form.
   */
  public static AdFormScreen instance;
  private String title = "Добавление объявления";
  private String currentText;
  /**
   * On the select key, index 1 opens the main menu, index 2 opens ad search, and index 0 only
   * closes the menu.
   */
  private String[] menuItems = {"Отмена", "Гл.Меню", "Объявления"};
  /**
   * Holds a single entry, so the length check on key -7 fails and that key always takes the submit
   * path.
   */
  private String[] backMenuItems = {"Гл.меню"};
  private boolean altMenuActive = false, altSubMenuActive = false;
  /**
   * selectedField runs from 0 to 7: section, subsection, address, phone, price, caption, text,
   * captcha.
   */
  private int menuIndex = 0, selectedField = 0, scrollOffset = 0;
  private Vector choices;
  /**
   * Each loading flag is set when a list request starts and cleared in onItemsLoaded. The no*
   * flags replace the dropdown text once an empty list arrives.
   */
  private boolean loadingSections = false, loadingSubsections = false,
      noSections = false, noSubsections = false;
  private boolean showChoices = false;
  private int choicesSize, choiceIndex = 0;
  /**
   * An empty string means nothing has been entered yet, and paint then shows a placeholder
   * instead.
   */
  String address = "", phone = "",
      price = "", caption = "",
      text = "", captchaAnswer = "";
  /**
   * Stay 0 until resetForm runs, so before that the only accepted captcha answer is "0".
   */
  private int captchaA = 0, captchaB = 0;
  private int scrollBarHeight, scrollBarY, charHeight, fieldRegionTop,
      fieldRegionHeight, row;
  private int sectionY, subsectionY, addressY, phoneY, priceY, titleY, textLabelY, captchaY;
  private int sectionFieldY, subsectionFieldY, addressFieldY, phoneFieldY, priceFieldY,
      captionFieldY, textFieldY, captchaFieldY;
  private int popupHeight, popupTop;
  private String selectedSectionName = "",
      selectedSubSectionName = "";
  private boolean scrollable;

  public AdFormScreen() {
    instance = this;
  }

  @Override
  public final void paint(Graphics gfx) {
    CatalogRenderer.drawHeader(gfx);
    CatalogRenderer.drawTitleBar(gfx, title, false);
    selectedSectionName = "";
    selectedSubSectionName = "";
    // Height of every field box: the menu font height plus 4 px of padding.
    charHeight = CatalogRenderer.instance.menuFont.getHeight() + 4;
    fieldRegionTop = CatalogRenderer.instance.titleFont.getHeight() + CatalogRenderer.instance.labelFont.getHeight() + 6;
    fieldRegionHeight = CatalogRenderer.instance.bottomY - fieldRegionTop - CatalogRenderer.instance.tabFont.getHeight() - 3;
    row = CatalogRenderer.getHeadingFont().getHeight() + 3;
    // vertical positions of the labels and the input fields below them
    sectionY = fieldRegionTop + row + 4;
    // Each following label sits one label row, one field height and a 4 px gap below the one
    // before. For example, with fieldRegionTop 40, row 15 and charHeight 18: sectionY is 59, the
    // section field spans 74 to 92, and subsectionY is 96.
    subsectionY = fieldRegionTop + (row << 1) + charHeight + 8;
    addressY = fieldRegionTop + row * 3 + (charHeight << 1) + 12;
    phoneY = addressY + row + charHeight + 4;
    priceY = phoneY + row + charHeight + 4;
    titleY = priceY + row + charHeight + 4;
    textLabelY = titleY + row + charHeight + 4;
    captchaY = textLabelY + row + charHeight + 4;
    // Every field is drawn exactly one label row below its label, for example sectionFieldY =
    // sectionY + row.
    sectionFieldY = fieldRegionTop + (row << 1) + 4;
    subsectionFieldY = fieldRegionTop + row * 3 + charHeight + 8;
    addressFieldY = fieldRegionTop + (row << 2) + (charHeight << 1) + 12;
    phoneFieldY = fieldRegionTop + row * 5 + charHeight * 3 + 16;
    priceFieldY = fieldRegionTop + row * 6 + (charHeight << 2) + 20;
    captionFieldY = fieldRegionTop + row * 7 + charHeight * 5 + 24;
    textFieldY = fieldRegionTop + (row << 3) + charHeight * 6 + 28;
    captchaFieldY = fieldRegionTop + row * 9 + charHeight * 7 + 32;
    // Scrolling and the scroll bar only happen when this is true.
    scrollable = fieldRegionTop + captchaFieldY + 20 > fieldRegionHeight;
    // The offset is rebuilt from zero on every paint, so it depends only on selectedField, and the
    // first field never scrolls. For fields 1 and 2, the field's bottom edge is brought to
    // fieldRegionHeight: region 200, addressFieldY 190 and charHeight 18 give an offset of 8. For
    // fields 3 to 7, charHeight is left out of the subtraction, so the field's top edge is brought
    // there instead.
    scrollOffset = 0;
    if (scrollable) {
      if (selectedField == 1 && fieldRegionHeight < subsectionFieldY + charHeight) {
        scrollOffset = subsectionFieldY + charHeight - fieldRegionHeight;
      }
      else if (selectedField == 2 && fieldRegionHeight < addressFieldY + charHeight) {
        scrollOffset = addressFieldY + charHeight - fieldRegionHeight;
      }
      else if (selectedField == 3 && fieldRegionHeight < phoneFieldY + charHeight) {
        scrollOffset = phoneFieldY - fieldRegionHeight;
      }
      else if (selectedField == 4 && fieldRegionHeight < priceFieldY + charHeight) {
        scrollOffset = priceFieldY - fieldRegionHeight;
      }
      else if (selectedField == 5 && fieldRegionHeight < captionFieldY + charHeight) {
        scrollOffset = captionFieldY - fieldRegionHeight;
      }
      else if (selectedField == 6 && fieldRegionHeight < textFieldY + charHeight) {
        scrollOffset = textFieldY - fieldRegionHeight;
      }
      else if (selectedField == 7 && fieldRegionHeight < captchaFieldY + charHeight) {
        scrollOffset = captchaFieldY - fieldRegionHeight;
      }
    }
    gfx.setFont(CatalogRenderer.getHeadingFont());
    gfx.setColor(CatalogRenderer.instance.messageColor);
    // Clips to the field region, so labels shifted by scrollOffset cannot draw over the title bar
    // or the tabs.
    gfx.setClip(0, fieldRegionTop, CatalogRenderer.instance.screenWidth, fieldRegionHeight);
    gfx.drawString("Город: " + CatalogStore.instance.getCityName(), CatalogRenderer.instance.screenWidth / 2, fieldRegionTop + 4 - scrollOffset, Graphics.TOP | Graphics.HCENTER);
    gfx.drawString("Раздел*", CatalogRenderer.instance.screenWidth / 2, sectionY - scrollOffset, Graphics.TOP | Graphics.HCENTER);
    gfx.drawString("Подраздел*", CatalogRenderer.instance.screenWidth / 2, subsectionY - scrollOffset, Graphics.TOP | Graphics.HCENTER);
    gfx.drawString("Адрес", CatalogRenderer.instance.screenWidth / 2, addressY - scrollOffset, Graphics.TOP | Graphics.HCENTER);
    gfx.drawString("Телефон*", CatalogRenderer.instance.screenWidth / 2, phoneY - scrollOffset, Graphics.TOP | Graphics.HCENTER);
    gfx.drawString("Цена", CatalogRenderer.instance.screenWidth / 2, priceY - scrollOffset, Graphics.TOP | Graphics.HCENTER);
    gfx.drawString("Заголовок*", CatalogRenderer.instance.screenWidth / 2, titleY - scrollOffset, Graphics.TOP | Graphics.HCENTER);
    gfx.drawString("Подробное описание*", CatalogRenderer.instance.screenWidth / 2, textLabelY - scrollOffset, Graphics.TOP | Graphics.HCENTER);
    gfx.setColor(0xff0000);
    gfx.drawString(captchaA + "+" + captchaB + "=*", CatalogRenderer.instance.screenWidth / 2, captchaY - scrollOffset, Graphics.TOP | Graphics.HCENTER);
    selectedSectionName = "";
    // Priority: an empty list first, then loading in progress, then no choice yet, then the chosen
    // entry's text.
    if (noSections) {
      selectedSectionName = "Нет разделов";
    }
    else if (loadingSections) {
      selectedSectionName = "Загрузка списка";
    }
    else if (AdService.instance.selectedCategory == -1) {
      selectedSectionName = "Выберите раздел";
    }
    else {
      selectedSectionName = AdService.instance.categories.getTextAt(AdService.instance.selectedCategory);
    }
    CatalogRenderer.drawDropdown(gfx, selectedSectionName, selectedField == 0, 10, sectionFieldY - scrollOffset, CatalogRenderer.instance.screenWidth - 20, charHeight, fieldRegionTop, fieldRegionHeight);
    selectedSubSectionName = "";
    if (noSubsections) {
      selectedSubSectionName = "Нет подразделов";
    }
    else if (loadingSubsections) {
      selectedSubSectionName = "Загрузка списка";
    }
    else if (AdService.instance.selectedSubcategory == -1) {
      selectedSubSectionName = "Выберите подраздел";
    }
    else {
      selectedSubSectionName = AdService.instance.getSubcategories().getTextAt(AdService.instance.selectedSubcategory);
    }
    CatalogRenderer.drawDropdown(gfx, selectedSubSectionName, selectedField == 1, 10, subsectionFieldY - scrollOffset, CatalogRenderer.instance.screenWidth - 20, charHeight, fieldRegionTop, fieldRegionHeight);
    // currentText is shared scratch space, reassigned before each field is drawn.
    if (address.equals("")) {
      currentText = "Введите значение";
    }
    else {
      currentText = address;
    }
    CatalogRenderer.drawTextField(gfx, 10, addressFieldY - scrollOffset, CatalogRenderer.instance.screenWidth - 20, charHeight, selectedField == 2, currentText);
    if (phone.equals("")) {
      currentText = "Введите значение";
    }
    else {
      currentText = phone;
    }
    CatalogRenderer.drawTextField(gfx, 10, phoneFieldY - scrollOffset, CatalogRenderer.instance.screenWidth - 20, charHeight, selectedField == 3, currentText);
    if (price.equals("")) {
      currentText = "Введите значение";
    }
    else {
      currentText = price;
    }
    CatalogRenderer.drawTextField(gfx, 10, priceFieldY - scrollOffset, CatalogRenderer.instance.screenWidth - 20, charHeight, selectedField == 4, currentText);
    if (caption.equals("")) {
      currentText = "Введите значение";
    }
    else {
      currentText = caption;
    }
    CatalogRenderer.drawTextField(gfx, 10, captionFieldY - scrollOffset, CatalogRenderer.instance.screenWidth - 20, charHeight, selectedField == 5, currentText);
    if (text.equals("")) {
      currentText = "Введите значение";
    }
    else {
      currentText = text;
    }
    CatalogRenderer.drawTextField(gfx, 10, textFieldY - scrollOffset, CatalogRenderer.instance.screenWidth - 20, charHeight, selectedField == 6, currentText);
    if (captchaAnswer.equals("")) {
      currentText = "Введите значение";
    }
    else {
      currentText = captchaAnswer;
    }
    CatalogRenderer.drawTextField(gfx, 10, captchaFieldY - scrollOffset, CatalogRenderer.instance.screenWidth - 20, charHeight, selectedField == 7, currentText);
    if (scrollable) {
      gfx.setColor(CatalogRenderer.instance.scrollTrackColor);
      gfx.fillRect(CatalogRenderer.instance.screenWidth - CatalogRenderer.instance.scrollBarWidth, fieldRegionTop, CatalogRenderer.instance.scrollBarWidth, fieldRegionHeight);
      gfx.setColor(CatalogRenderer.instance.scrollThumbColor);
      // The thumb is one eighth of the track, one slot per field, so it follows the focus index
      // rather than scrollOffset. For example, a region of 160 gives a 20 px thumb, placed 140 px
      // down for field 7.
      scrollBarHeight = fieldRegionHeight / 8;
      scrollBarY = selectedField * scrollBarHeight;
      gfx.fillRect(CatalogRenderer.instance.screenWidth - CatalogRenderer.instance.scrollBarWidth, fieldRegionTop + scrollBarY, CatalogRenderer.instance.scrollBarWidth, scrollBarHeight);
    }
    // Widens the clip back to everything above bottomY, so the tabs and the popup list are not cut
    // off at the field region.
    gfx.setClip(0, 0, CatalogRenderer.instance.screenWidth, CatalogRenderer.instance.bottomY);
    CatalogRenderer.drawTabs(gfx, menuItems, null, altMenuActive, false, menuIndex, "Функции", "Отправить");
    if (showChoices) {
      // A popup is placed only for the two dropdowns. The section list always opens below its
      // field and reaches down to 10 px above bottomY.
      if (selectedField == 0) {
        popupTop = sectionFieldY - scrollOffset + charHeight;
        popupHeight = CatalogRenderer.instance.bottomY - popupTop - 10;
      }
      else if (selectedField == 1) {
        // open the list below the field, or above it when the field is low on screen
        if (subsectionFieldY - scrollOffset < 2 * fieldRegionHeight / 3) {
          popupTop = subsectionFieldY + charHeight - scrollOffset;
          popupHeight = CatalogRenderer.instance.bottomY - popupTop - 10;
        }
        else {
          popupTop = fieldRegionTop + 5;
          popupHeight = subsectionFieldY - scrollOffset - popupTop;
        }
      }
      CatalogRenderer.drawList(gfx, 10, popupTop, CatalogRenderer.instance.screenWidth - 20, popupHeight, choices, choiceIndex, choicesSize);
    }
  }

  /**
   * Keys are handled in a fixed order: an open function menu first, then an open popup, then the
   * loading freeze, then moving focus. Each earlier stage returns, so it hides the later ones.
   */
  @Override
  public final void keyPressed(int key) {
    if (key == Canvas.UP) {
      if (altMenuActive || altSubMenuActive) {
        // UP moves menuIndex forward and wraps to 0 after the last item; DOWN does the reverse.
        if (menuIndex != (altMenuActive ? menuItems.length - 1 : backMenuItems.length - 1)) {
          menuIndex++;
        }
        else {
          menuIndex = 0;
        }
        return;
      }
      if (showChoices) {
        if (choiceIndex != 0) {
          choiceIndex--;
        }
        else {
          // choicesSize is never 0 here, because onItemsLoaded only sets showChoices for a
          // non-empty list.
          choiceIndex = choicesSize - 1;
        }
        return;
      }
      // Focus stays put while a list request is pending, so onItemsLoaded applies the reply to the
      // field that asked for it.
      if (loadingSections || loadingSubsections) {
        return;
      }
      if (selectedField != 0) {
        selectedField--;
      }
      else {
        selectedField = 7;
        return;
      }
    }
    else if (key == Canvas.DOWN) {
      if (altMenuActive || altSubMenuActive) {
        if (menuIndex != 0) {
          menuIndex--;
        }
        else {
          menuIndex = (altMenuActive ? menuItems.length - 1 : backMenuItems.length - 1);
        }
        return;
      }
      if (showChoices) {
        if (choiceIndex != choicesSize - 1) {
          choiceIndex++;
        }
        else {
          choiceIndex = 0;
        }
        return;
      }
      if (loadingSections || loadingSubsections) {
        return;
      }
      if (selectedField != 7) {
        selectedField++;
      }
      else {
        selectedField = 0;
        return;
      }
    }
    else if (key == -6) {
      // menuItems has three entries, so raw key -6 always toggles the function menu and resets its
      // index.
      if (menuItems.length > 1) {
        altMenuActive = !altMenuActive;
        menuIndex = 0;
      }
      return;
    }
    else {
      if (key == -7) {
        if (backMenuItems.length > 1) {
          altSubMenuActive = !altSubMenuActive;
          menuIndex = 0;
        }
        else {
          // Fields are checked in this order: category id, phone, caption, text, captcha. The
          // first failure moves focus to the field concerned and returns without sending. A
          // missing category id sends focus to the subsection field.
          if (AdService.instance.getSelectedCategoryId() == -1) {
            selectedField = 1;
            return;
          }
          if (phone == null || phone.equals("")) {
            selectedField = 3;
            return;
          }
          if (caption == null || caption.equals("")) {
            selectedField = 5;
            return;
          }
          if (text == null || text.equals("")) {
            selectedField = 6;
            return;
          }
          // The answer must equal the decimal sum exactly, as a string. For 12+60 only "72"
          // passes; "072" or " 72" fail.
          if (captchaAnswer == null || !captchaAnswer.equals(Integer.toString(captchaA +
                                                                              captchaB))) {
            selectedField = 7;
            return;
          }
          // Every user value is escaped before being placed inside double-quoted attributes.
          // Address and price are added only when non-empty, and each value carries its Russian
          // label prefix inside the attribute.
          String payload = "<ann_add sec_id=" + AdService.instance.getSelectedCategoryId() +
              " capt=\"" + escapeAttribute(caption) + "\"";
          if (address != null && !address.equals("")) {
            payload = payload + " address=\"" + "Адрес: " + escapeAttribute(address) + "\"";
          }
          payload = payload + " tele=\"" + "Телефон: " + escapeAttribute(phone) + "\"";
          if (price != null && !price.equals("")) {
            payload = payload + " price=\"" + "Цена: " + escapeAttribute(price) + "\"";
          }
          // Two passes give CRLF endings throughout: "a\r\nb\nc" becomes "a\nb\nc" and then
          // "a\r\nb\r\nc". The second pass alone would turn an existing CRLF into CR CR LF.
          String body = CatalogRenderer.replaceAll(text, "\r\n", "\n");
          body = CatalogRenderer.replaceAll(body, "\n", "\r\n");
          payload = payload + " text=\"" + escapeAttribute(body) + "\"></ann_add>";
          // Switches to AdScreen with busy cleared, then sends the encoded payload.
          AdScreen.adScreen.busy = false;
          Navigator.instance.show(AdScreen.adScreen);
          App.instance.sendMessage(AdService.encode(payload));
          return;
        }
        return;
      }
      if (key == Canvas.LEFT || key == Canvas.RIGHT) {
        return;
      }
      if (key == -8) {
        if (altMenuActive) {
          if (menuIndex == 1) {
            Navigator.instance.show(MainMenu.instance);
          }
          else if (menuIndex == 2) {
            Navigator.instance.show(AdSearchScreen.instance);
          }
          altMenuActive = false;
          menuIndex = 0;
        }
        else if (altSubMenuActive) {
          altSubMenuActive = false;
          menuIndex = 0;
        }
        else if (showChoices) {
          if (selectedField == 0) {
            // Picking the same section again keeps the subsection. Picking a different one clears
            // the subsection, since the loaded subsection list belonged to the previous section.
            if (AdService.instance.selectedCategory != choiceIndex) {
              AdService.instance.selectedCategory = choiceIndex;
              AdService.instance.selectedSubcategory = -1;
            }
            showChoices = false;
          }
          if (selectedField == 1) {
            AdService.instance.selectedSubcategory = choiceIndex;
            showChoices = false;
            return;
          }
        }
        else {
          // Starts an asynchronous load. The loading flag blocks navigation and further loads
          // until onItemsLoaded clears it.
          if (selectedField == 0 && !loadingSections && !loadingSubsections) {
            loadingSections = true;
            AdService.instance.loadCategories();
            return;
          }
          if (selectedField == 1 && !loadingSections && !loadingSubsections) {
            // Subsections are requested with the id of the chosen section, taken via getIntAt.
            // With no section chosen, focus jumps back to the section field instead.
            if (AdService.instance.selectedCategory != -1) {
              loadingSubsections = true;
              AdService.instance.loadSubcategories(AdService.instance.categories.getIntAt(AdService.instance.selectedCategory));
              return;
            }
            selectedField = 0;
            return;
          }
          if (selectedField == 2) {
            // The last argument tells TextInputBox which field the entered text belongs to.
            TextInputBox.instance.open(this, "Введите адрес", "adres");
            return;
          }
          if (selectedField == 3) {
            TextInputBox.instance.open(this, "Введите номер телефона", "phone");
            return;
          }
          if (selectedField == 4) {
            TextInputBox.instance.open(this, "Введите цену", "cost");
            return;
          }
          if (selectedField == 5) {
            TextInputBox.instance.open(this, "Введите заголовок", "shorttext");
            return;
          }
          if (selectedField == 6) {
            TextInputBox.instance.open(this, "Введите текст объявления", "fulltext");
            return;
          }
          if (selectedField == 7) {
            TextInputBox.instance.open(this, captchaA + "+" + captchaB + "=???", "captcha");
          }
        }
      }
    }
  }

  /**
   * The reply is matched to a dropdown by the current focus, which the loading freeze keeps
   * unchanged. An empty ids list marks that dropdown as empty and clears its selection. The
   * choices are still replaced, but the popup stays closed when the texts are empty.
   */
  public final void onItemsLoaded(ItemList list) {
    if (selectedField == 0) {
      loadingSections = false;
      noSections = false;
      if (list.ids.isEmpty()) {
        AdService.instance.selectedCategory = -1;
        noSections = true;
      }
    }
    else if (selectedField == 1) {
      loadingSubsections = false;
      noSubsections = false;
      if (list.ids.isEmpty()) {
        AdService.instance.selectedSubcategory = -1;
        noSubsections = true;
      }
    }
    this.choices = list.texts;
    this.choiceIndex = 0;
    this.choicesSize = this.choices.size();
    if (!this.choices.isEmpty()) {
      CatalogRenderer.resetScroll(-1);
      this.showChoices = true;
    }
  }

  /**
   * Left empty, because paint recomputes every position on each call.
   */
  public final void layout() {}

  /**
   * Replaces the five XML special characters with entity references: Tom & "Jerry" becomes Tom
   * &amp; &quot;Jerry&quot;. value must not be null. The extra 16 of capacity leaves room for a
   * few expansions before the buffer grows.
   */
  static String escapeAttribute(String value) {
    StringBuffer out = new StringBuffer(value.length() + 16);
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&apos;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }

  /**
   * Draws new captcha operands from AppPrefs.randomInt with the ranges 1 to 50 and 51 to 99, and
   * empties every text field. The chosen section, subsection and focus are left unchanged.
   */
  public final void resetForm() {
    // simple arithmetic captcha
    captchaA = AppPrefs.randomInt(1, 50);
    captchaB = AppPrefs.randomInt(51, 99);
    address = "";
    phone = "";
    price = "";
    caption = "";
    text = "";
    captchaAnswer = "";
  }
}
