/*
 * Shows a popup list of Button items above the bottom of the view, with at most five rows visible,
 * and runs the chosen item. setItems must come first: it measures the items, sizes the list and
 * resets the selection and scroll. Each update call reads keys and touch, moving selectedIndex and
 * the target scroll scrollPos. animate eases the drawn scrollOffset toward scrollPos, runs flings
 * and settles the list position, and draw paints from these same fields. A tap or command 0 leads
 * to activateItem, which hides the menu before running the item.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;

public final class CompactMenu extends Layout {
    /**
     * Cleared when an item runs, on command 1 and by a release that does not end a touch begun on
     * the menu; setItems sets it again.
     */
    public boolean visible;
    private Vector items;
    private int listX;
    private int listY;
    private int listBottomY;
    private int listWidth;
    private int listHeight;
    /**
     * Index of the highlighted row; key moves wrap from the first row to the last and back.
     */
    private int selectedIndex;
    private int scrollBaseIndex;
    private int itemHeight;
    /**
     * Target scroll in pixels, within 0..maxScroll except while a drag pulls past the ends.
     */
    private int scrollPos;
    /**
     * Scroll used by draw; a drag sets it directly, otherwise animate moves it toward scrollPos.
     */
    private int scrollOffset;
    private int scrollRemainder;
    private int lastDelta;
    /**
     * Scroll that shows the last five rows: eight rows 30 high give (8 - 5) * 30 = 90, and five or
     * fewer rows give 0.
     */
    private int maxScroll;
    private int slideOffset;
    private int itemCount;
    private static Button pendingItem;
    /**
     * In tenths of a pixel per animate call inside the range, so animate adds velocity / 10 each
     * call.
     */
    private int flingVelocity;
    private int viewLength;
    private int touchStartPos;
    /**
     * touchY sampled on every third drag tick and compared with the release position to size a
     * fling.
     */
    private int lastTouchPos;
    // frames left until a short tap activates the item under it
    private int pendingSelectDelay;
    private boolean touchActive;
    private boolean pressSeen;
    private long touchStartTime;
    private long frameTime;
    private long lastTouchFrame;

    public CompactMenu() {
        this.touchStartPos = 0;
        this.touchActive = false;
        this.pressSeen = false;
        this.itemCount = 0;
        this.initButtons();
    }

    /**
     * Command 0 runs the highlighted item and 1 hides the menu, the numbers given with SELECT and
     * BACK in initButtons; other commands do nothing.
     */
    public void onCommand(final int cmd, final int arg) {
        switch (cmd) {
            case 0: {
                this.activateItem();
                return;
            }
            case 1: {
                this.visible = false;
            }
        }
    }

    /**
     * In layoutMode 0 the menu gets SELECT, an empty middle key and BACK; otherwise only the left
     * key is set, to BACK, and softMiddle and softRight keep what they held.
     */
    public void initButtons() {
        if (MainActivity.layoutMode == 0) {
            this.softLeft = new Button(Strings.SELECT, 0);
            this.softMiddle = new Button("", 0);
            this.softRight = new Button(Strings.BACK, 1);
        }
        else {
            this.softLeft = new Button(Strings.BACK, 1);
        }
    }

    /**
     * An empty vector returns at once and keeps the previous items. Width is the widest text plus
     * 20, kept between a third of the screen and the screen width minus 4: on a 240-pixel screen a
     * widest text of 50 gives 70, raised to 80.
     */
    public void setItems(final Vector v, final int align) {
        if (v.size() == 0) {
            return;
        }
        RuntimeFlags.clearInput();
        this.selectionHidden = true;
        this.itemHeight = Screen.itemHeight;
        this.slideOffset = MainActivity.screenHeight;
        this.scrollBaseIndex = 0;
        this.items = v;
        this.itemCount = this.items.size();
        this.listHeight = 0;
        this.listWidth = 0;
        for (int i = 0; i < this.itemCount; ++i) {
            final Button b = (Button) this.items.elementAt(i);
            int w;
            if ((w = MainActivity.textPainter.measure(b.text) + 20) > this.listWidth) {
                this.listWidth = w;
            }
            this.listHeight += this.itemHeight;
        }
        if (this.listWidth < MainActivity.screenWidth / 3) {
            this.listWidth = MainActivity.screenWidth / 3;
        }
        if (this.listWidth > MainActivity.screenWidth - 4) {
            this.listWidth = MainActivity.screenWidth - 4;
        }
        // Four pixels of padding; with more than five items the height becomes exactly five rows
        // plus that padding.
        this.listHeight += 4;
        this.listX = 5;
        if (this.itemCount > 5) {
            this.listHeight = Screen.itemHeight * 5 + 4;
        }
        // The list starts one row above the screen bottom; listBottomY is its resting top, which
        // leaves its bottom 10 pixels above the view bottom, 12 in layoutMode 0.
        this.listY = MainActivity.screenHeight - this.itemHeight;
        this.listBottomY = MainActivity.viewHeight - this.listHeight - 10;
        if (MainActivity.layoutMode == 0) {
            this.listBottomY -= 2;
        }
        this.visible = true;
        this.selectedIndex = 0;
        this.maxScroll = (this.itemCount - 5) * this.itemHeight;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
        this.scrollPos = 0;
        this.scrollOffset = 0;
        this.pendingItem = null;
        this.viewLength = this.listHeight;
    }

    /**
     * visible is cleared before the item runs, so an action that calls setItems again leaves the
     * new menu showing. An item's action takes precedence; without one its command goes to
     * MainActivity.commandHandler.
     */
    private void activateItem() {
        this.visible = false;
        final Button item = (Button) this.items.elementAt(this.selectedIndex);
        if (item.action != null) {
            item.action.invoke();
        }
        else {
            MainActivity.commandHandler.onCommand(item.commandId, item.commandParam);
        }
    }

    /**
     * Steps run in order: key navigation, scrolling the chosen row into view, press, drag and
     * release, closing on a stray release, soft keys, then the delayed tap. Touch flags are
     * cleared when used so later steps do not handle the same event.
     */
    public void update() {
        ++this.frameTime;
        if (MainActivity.keyJustPressed(2)) {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.itemCount - 1;
            }
        }
        else if (MainActivity.keyJustPressed(8)) {
            ++this.selectedIndex;
            if (this.selectedIndex >= this.itemCount) {
                this.selectedIndex = 0;
            }
        }
        // the row chosen with the keys is scrolled into the five visible rows
        if (MainActivity.keyJustPressed(2) || MainActivity.keyJustPressed(8)) {
            // With rows 30 high, moving to row 7 from scrollPos 0 gives min(0, 210) = 0, then
            // max(0, 90) = 90, so row 7 becomes the fifth visible row.
            this.scrollPos = Math.min(this.scrollPos, this.selectedIndex * this.itemHeight);
            this.scrollPos = Math.max(this.scrollPos, (this.selectedIndex - 4) * this.itemHeight);
        }
        // Any press arms pressSeen so the following release is handled below, even when the
        // press missed the menu.
        if (MainActivity.touchPressed) {
            this.pressSeen = true;
            // The hit rectangle matches the frame drawn in draw; a press on it is consumed and
            // starts a touch at the current scrollOffset.
            if (MainActivity.touchInRect(this.listX - 2, this.listY - 7, this.listWidth + 4, this.listHeight + 15)) {
                MainActivity.touchPressed = false;
                this.touchStartPos = this.scrollOffset;
                this.touchStartTime = this.frameTime;
                this.touchActive = true;
            }
        }
        if (this.touchActive) {
            final int delta = MainActivity.dragDeltaY();
            final long holdTime = this.frameTime - this.touchStartTime;
            if (MainActivity.touchHeld) {
                if (MainActivity.dragSampleTick % 3 == 0) {
                    this.lastTouchPos = MainActivity.touchY;
                    this.lastTouchFrame = this.frameTime;
                }
                this.flingVelocity = 0;
                // While the finger has moved under 20 scaled pixels the row under it is
                // highlighted: scrollPos 60, rows 30 high and the finger 45 pixels below listY + 1
                // give (60 + 45) / 30 = 3.
                if (Math.abs(delta) < 20 * Layout.scale) {
                    int index = this.listY + 1;
                    final int itemH = this.itemHeight;
                    if ((index = (this.scrollPos + MainActivity.touchY - index) / itemH) >= 0 && index < this.itemCount) {
                        this.selectedIndex = index;
                    }
                }
                // A long drag hides the highlight; a still hold of 4 to 7 frames shows it.
                if (MathUtil.abs(delta) >= 20 * Layout.scale) {
                    this.selectionHidden = true;
                }
                else if (holdTime > 3L && holdTime < 8L) {
                    this.selectionHidden = false;
                }
                // Past either end only a third of the drag applies: from 0, a drag of -60 gives
                // -20.
                this.scrollPos = this.touchStartPos + delta;
                if (this.scrollPos < 0 || this.scrollPos > this.maxScroll) {
                    this.scrollPos = this.touchStartPos + delta / 3;
                }
                this.scrollOffset = this.scrollPos;
            }
            if (MainActivity.touchReleased && MainActivity.touchInRect(this.listX - 2, this.listY - 7, this.listWidth + 4, this.listHeight + 15)) {
                final int framesSinceSample = (int)(this.frameTime - this.lastTouchFrame);
                int distance;
                // A fling needs over 40 pixels between the last sample and the release, a sample
                // under 10 frames old and a scroll strictly inside the range; 60 pixels over 3
                // frames gives 60 / 3 * 10 = 200.
                if (MathUtil.abs(distance = this.lastTouchPos - MainActivity.touchY) > 40 && framesSinceSample < 10 && this.scrollPos > 0 && this.scrollPos < this.maxScroll) {
                    this.flingVelocity = distance / framesSinceSample * 10;
                }
                this.lastTouchFrame = -1L;
                if (Math.abs(delta) < 20 * Layout.scale) {
                    // A tap of at most 4 frames shows the highlight and activates later through
                    // pendingSelectDelay; a longer still press activates at once unless the
                    // highlight is hidden.
                    if (holdTime <= 4L) {
                        this.selectionHidden = false;
                        this.pendingSelectDelay = 5;
                    }
                    else if (!this.selectionHidden) {
                        this.selectAtScroll();
                    }
                }
                // Consuming the release here keeps the check below from closing the menu.
                this.touchActive = false;
                MainActivity.touchReleased = false;
            }
        }
        // A release whose press did not start a touch on the menu closes it; a drag that began on
        // the menu and ends outside only ends the touch.
        if (this.pressSeen && MainActivity.touchReleased) {
            this.pressSeen = false;
            if (!this.touchActive) {
                this.visible = false;
            }
            this.touchActive = false;
            MainActivity.touchReleased = false;
        }
        if (MainActivity.layoutMode != 0) {
            MainActivity.painter.setSoftKeys(this.softLeft, this.softMiddle, this.softRight);
        }
        else {
            super.handleSoftKeys();
        }
        // pendingSelectDelay counts down here and in animate; whichever call brings it to 0
        // selects the row.
        if (this.pendingSelectDelay > 0 && --this.pendingSelectDelay == 0) {
            this.selectAtScroll();
        }
    }

    /**
     * Picks the row under the last touch position, measured from listY rather than listY + 1, and
     * runs it; an index outside the items selects nothing. The highlight is hidden either way.
     */
    private void selectAtScroll() {
        final int itemH = this.itemHeight;
        final int listTop = this.listY;
        final int index;
        if ((index = (this.scrollPos + MainActivity.touchY - listTop) / itemH) >= 0 && index < this.itemCount) {
            this.selectedIndex = index;
            this.activateItem();
        }
        this.selectionHidden = true;
    }

    /**
     * With items present it draws the frame, then every row clipped to the list area and shifted
     * up by scrollOffset. Soft keys and background follow with translation and clip reset, even
     * when there are no items.
     */
    public void draw(final Graphics g) {
        if (this.itemCount != 0) {
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            MainActivity.resetClip(g);
            MainActivity.painter.drawFrameInset(g, this.listX - 2, this.listY - 7, this.listWidth + 4, this.listHeight + 15);
            g.setClip(this.listX, this.listY, this.listWidth, this.listHeight);
            g.translate(this.listX + 3, this.listY + 1);
            g.translate(0, -this.scrollOffset);
            final int yAdj = (this.itemHeight - Layout.lineHeight) / 2;
            for (int j = 0; j < this.itemCount; ++j) {
                g.setColor(0);
                // The highlight shows whenever MainActivity.keepHighlight is false, otherwise only
                // while selectionHidden is false.
                if ((!MainActivity.keepHighlight || !this.selectionHidden) && j == this.selectedIndex) {
                    g.setColor(35217);
                    g.fillRect(0, j * this.itemHeight, this.listWidth - 6, this.itemHeight);
                }
                MainActivity.textPainter.drawString(g, ((Button)this.items.elementAt(j)).text, 5, j * this.itemHeight + yAdj, 0);
            }
        }
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        MainActivity.resetClip(g);
        MainActivity.painter.drawBackground(g);
        MainActivity.painter.drawSoftKeys(g, this.softLeft, this.softMiddle, this.softRight);
    }

    @Override
    public void animate() {
        if (this.pendingSelectDelay > 0 && --this.pendingSelectDelay == 0) {
            this.selectAtScroll();
        }
        if (this.slideOffset != 0) {
            // Halving keeps the sign: 320 becomes 160, 80 and so on to 1, and 1 + (-1 >> 1) is 0.
            // A value of -1 would stay put, since 1 >> 1 is 0, hence the reset below.
            this.slideOffset += -this.slideOffset >> 1;
        }
        if (this.slideOffset == -1) {
            this.slideOffset = 0;
        }
        if (this.flingVelocity != 0) {
            // Outside the range the fling loses a quarter of its speed per call and moves only
            // velocity / 20.
            if (this.scrollOffset < 0 || this.scrollOffset > this.maxScroll) {
                this.flingVelocity -= this.flingVelocity / 4;
                this.scrollOffset += this.flingVelocity / 20;
                if (this.flingVelocity / 10 <= 1) {
                    this.flingVelocity = 0;
                }
            }
            // Overshoot is capped at half of viewLength past either end; reaching the cap stops
            // the fling and sets the target to that end.
            if (this.scrollOffset < 0) {
                if (this.scrollOffset < -this.viewLength / 2) {
                    this.scrollOffset = -this.viewLength / 2;
                    this.scrollPos = 0;
                    this.flingVelocity = 0;
                }
            }
            else if (this.scrollOffset > this.maxScroll) {
                if (this.scrollOffset > this.maxScroll + this.viewLength / 2) {
                    this.scrollOffset = this.maxScroll + this.viewLength / 2;
                    this.scrollPos = this.maxScroll;
                    this.flingVelocity = 0;
                }
            }
            else {
                this.scrollOffset += this.flingVelocity / 10;
            }
            // The target follows the fling, which then loses a tenth per call, 200, 180, 162 and
            // so on, until its magnitude is under 10.
            this.scrollPos = this.scrollOffset;
            this.flingVelocity -= this.flingVelocity / 10;
            if (this.flingVelocity / 10 == 0) {
                this.flingVelocity = 0;
            }
        }
        else if (this.scrollOffset < 0) {
            this.scrollPos = 0;
        }
        else if (this.scrollOffset > this.maxScroll) {
            this.scrollPos = this.maxScroll;
        }
        // ease the drawn offset toward the target position
        if (this.scrollOffset != this.scrollPos) {
            // The gap times 4 is added to a fraction in sixteenths, so each call closes about a
            // quarter: a gap of 40 moves 10, a gap of 1 moves one pixel every fourth call.
            this.scrollRemainder += (this.lastDelta = this.scrollPos - this.scrollOffset << 2);
            this.scrollOffset += this.scrollRemainder >> 4;
            this.scrollRemainder &= 0xF;
        }
        // listY steps a quarter of the way to listBottomY and is then set to it, so the list rests
        // there after the first call.
        if (this.listY > this.listBottomY) {
            final int delta = (this.listY - this.listBottomY >> 2) + 0;
            this.listY -= ((delta > 0) ? delta : 1);
        }
        this.listY = this.listBottomY;
    }

    public static void cinitclone() {
    }

    public static void clears() {
        CompactMenu.pendingItem = null;
    }

    static {
        Static.regClass(49);
        cinitclone();
    }
}
