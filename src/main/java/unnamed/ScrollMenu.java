/*
 * Builds and runs a popup menu in two layouts: setItems makes the vertical list, or hands the
 * items to RuntimeFlags.compactMenu while compactMenus is set; setItemsSized makes the horizontal
 * strip; setItemsWithIcons adds per-row icons. update handles soft keys, keys and touch each
 * frame, moving selectedIndex and the target scrollPos. animate eases the drawn scrollOffset
 * toward it, runs flings and moves baseY to listY, and draw paints from the same fields. A chosen
 * item ends in activateSelected; a cancel hides the menu and calls the static listener, which both
 * setup paths clear, so it must be assigned after setup.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;

/**
 * Popup list menu drawn either as a vertical list of up to five visible rows or, when horizontal is
 * set, as a horizontal strip of square cells; touch drags scroll it and a short tap activates an
 * item.
 */
public final class ScrollMenu extends Layout {
    public static SpriteSheet menuFont;
    public boolean visible;
    // true when the items are laid out as a horizontal strip
    public boolean horizontal;
    private Vector items;
    public int listX;
    public int listY;
    public int listWidth;
    public int listHeight;
    private int selectedIndex;
    private int scrollBaseIndex;
    /**
     * Top of the drawn list and of its hit rectangle; it starts one row above the screen bottom
     * and animate sets it to listY. In the strip it equals listY.
     */
    private int baseY;
    /**
     * Row height in the list; in the strip, the side of the square cells, which advance along x by
     * this amount.
     */
    private int itemHeight;
    /**
     * Target scroll along y for the list and x for the strip; scrollOffset is the drawn scroll,
     * eased toward it in animate.
     */
    private int scrollPos;
    private int scrollOffset;
    private int scrollRemainder;
    private int lastDelta;
    /**
     * Scroll that brings the last row or cell into view, never below 0.
     */
    private int maxScroll;
    private int slideOffset;
    private int itemCount;
    private static Button pendingItem;
    /**
     * Called when the menu is dismissed by command 1 or an unconsumed release.
     */
    public static Callback listener;
    /**
     * Item ids per list row, -1 for none, drawn as icons through ItemTable.
     */
    private static short[] itemIcons;
    private int flingVelocity;
    private int viewLength;
    private int touchStartPos;
    private int lastTouchPos;
    private boolean touchActive;
    /**
     * In units of 10 ms from System.currentTimeMillis, while frameTime counts update calls.
     */
    private long touchStartTime;
    private long frameTime;
    private long lastTouchFrame;

    public ScrollMenu() {
        this.horizontal = false;
        this.itemCount = 0;
        this.touchStartPos = 0;
        this.touchActive = false;
        this.initButtons();
    }

    /**
     * Command 1 cancels: it leaves strip mode, hides the menu and calls listener if set.
     */
    public void onCommand(final int cmd, final int arg) {
        switch (cmd) {
            case 0: {
                this.activateSelected();
                return;
            }
            case 1: {
                this.horizontal = false;
                this.visible = false;
                if (this.listener != null) {
                    this.listener.invoke();
                    break;
                }
                break;
            }
        }
    }

    /**
     * setItems clears softLeft again when layoutMode is above 0.
     */
    public void initButtons() {
        if (MainActivity.layoutMode == 0) {
            this.softLeft = new Button(Strings.SELECT, 0);
        }
        this.softRight = new Button(Strings.BACK, 1);
    }

    /**
     * align 0 puts the list at the left (x 2, or 4 outside layoutMode 0), 1 at the right and any
     * other value centres it: a 100-wide list on a 240-wide screen starts at 120 - 50 = 70. The
     * compact path ignores align.
     */
    public void setItems(final Vector v, int align) {
        if (v.size() == 0) {
            return;
        }
        // While RuntimeFlags.compactMenus is set the items go to the compact menu instead and this menu keeps
        // its previous state.
        if (RuntimeFlags.compactMenus) {
            RuntimeFlags.compactMenu.setItems(v, 0);
            return;
        }
        if (MainActivity.layoutMode > 0) {
            this.selectionHidden = true;
        }
        this.itemHeight = Screen.itemHeight;
        this.itemIcons = null;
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
        this.listHeight += 4;
        if (align == 0) {
            this.listX = 2 * ((MainActivity.layoutMode != 0) ? 2 : 1);
        }
        else if (align == 1) {
            this.listX = MainActivity.screenWidth - this.listWidth - 2;
        }
        else {
            this.listX = (MainActivity.screenWidth >> 1) - (this.listWidth >> 1);
        }
        if (this.itemCount > 5) {
            this.listHeight = Screen.itemHeight * 5 + 4;
        }
        // The list sits above the padding and soft keys; screens under 200 pixels tall lower it by
        // 10, and layoutMode above 0 measures from viewHeight instead, 7 pixels higher in mode 1.
        this.listY = MainActivity.screenHeight - this.listHeight - Layout.padding - MainActivity.softKeyHeight;
        if (MainActivity.screenHeight < 200) {
            this.listY += 10;
        }
        this.baseY = MainActivity.screenHeight - this.itemHeight;
        if (MainActivity.layoutMode > 0) {
            this.listY = MainActivity.viewHeight - this.listHeight - Layout.padding - 3;
            if (MainActivity.layoutMode == 1) {
                this.listY -= 7;
            }
            this.softLeft = null;
        }
        this.visible = true;
        this.horizontal = false;
        this.selectedIndex = 0;
        this.maxScroll = (this.itemCount - 5) * this.itemHeight;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
        this.scrollPos = 0;
        this.scrollOffset = 0;
        this.pendingItem = null;
        if (MainActivity.refreshPending) {
            MainActivity.refreshDisplay();
        }
        this.listener = null;
        this.viewLength = this.listHeight;
    }

    /**
     * Width is itemCount * itemWidth plus padding on both sides plus 4, capped at the screen: 5
     * items 40 wide with padding 4 give 212. The strip is centred on centerX but not moved left of
     * 0. Selection and scroll carry over, the selection clamped to the new items.
     */
    public void setItemsSized(final Vector v, final int centerX, final int itemWidth, final int itemHeight) {
        if (v.size() == 0) {
            return;
        }
        if (MainActivity.layoutMode > 0) {
            this.selectionHidden = true;
        }
        this.itemCount = v.size();
        this.slideOffset = MainActivity.screenHeight;
        this.horizontal = true;
        this.visible = true;
        this.listWidth = this.itemCount * itemWidth + (Layout.padding << 1) + 4;
        if (this.listWidth > MainActivity.screenWidth) {
            this.listWidth = MainActivity.screenWidth;
        }
        this.listX = centerX - this.listWidth / 2;
        this.listHeight = itemHeight + (Layout.padding << 1) + 4;
        if (this.listX < 0) {
            this.listX = 0;
        }
        this.listY = MainActivity.viewHeight - MainActivity.softKeyHeight - this.listHeight - (Layout.padding << 1);
        this.baseY = this.listY;
        this.itemHeight = itemHeight;
        this.items = v;
        this.clampSelection();
        // Total cell length minus the inner width: 10 cells of 30 in a 212-wide strip with padding
        // 4 give 300 - 200 = 100.
        if ((this.maxScroll = this.itemCount * this.itemHeight - (this.listWidth - (Layout.padding << 1) - 4)) < 0) {
            this.maxScroll = 0;
        }
        this.viewLength = this.listWidth;
        this.pendingItem = null;
        this.listener = null;
        this.itemIcons = null;
    }

    /**
     * Icons are stored after setItems, which clears them; the list is laid out with alignment 0
     * and widened by one row height for the icons.
     */
    public void setItemsWithIcons(final Vector items, final int align, final short[] itemIcons) {
        this.setItems(items, 0);
        this.itemIcons = itemIcons;
        if (itemIcons != null) {
            this.listWidth += this.itemHeight;
        }
    }

    /**
     * An index before the first item selects the first, a hit past the end the last.
     */
    private void clampSelection() {
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }
        if (this.selectedIndex >= this.itemCount) {
            this.selectedIndex = this.itemCount - 1;
        }
    }

    /**
     * Leaves strip mode and hides before the item runs; item.target gets the command first, then
     * item.action, then MainActivity.commandHandler.
     */
    private void activateSelected() {
        this.horizontal = false;
        this.visible = false;
        final Button item = (Button) this.items.elementAt(this.selectedIndex);
        if (item.target != null) {
            item.target.onCommand(item.commandId, item.commandParam);
        }
        else if (item.action != null) {
            item.action.invoke();
        }
        else {
            MainActivity.commandHandler.onCommand(item.commandId, item.commandParam);
        }
    }

    /**
     * Soft keys are handled first. Keys 2 and 4 step back and 8 and 6 forward, wrapping at the
     * ends and showing the highlight; navChanged makes the end of the call centre the selection.
     */
    public void update() {
        super.handleSoftKeys();
        this.frameTime += 1L;
        boolean navChanged = false;
        if (MainActivity.keyJustPressed(2) || MainActivity.keyJustPressed(4)) {
            navChanged = true;
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.itemCount - 1;
            }
            this.selectionHidden = false;
        }
        else if (MainActivity.keyJustPressed(8) || MainActivity.keyJustPressed(6)) {
            navChanged = true;
            ++this.selectedIndex;
            if (this.selectedIndex > this.itemCount - 1) {
                this.selectedIndex = 0;
            }
            this.selectionHidden = false;
        }
        // The hit rectangle follows baseY, so it tracks the list top as drawn; a press there is
        // consumed and starts a touch.
        if (MainActivity.touchPressed && MainActivity.touchInRect(this.listX - 2, this.baseY - 7, this.listWidth + 4, this.listHeight + 15)) {
            MainActivity.touchPressed = false;
            this.touchStartPos = this.scrollOffset;
            this.touchStartTime = System.currentTimeMillis() / 10L;
            this.touchActive = true;
        }
        if (this.touchActive) {
            int delta = MainActivity.dragDeltaY();
            // The strip scrolls along x, so its drag distance and samples use the x axis.
            if (this.horizontal) {
                delta = MainActivity.dragDeltaX();
            }
            final long holdTime = System.currentTimeMillis() / 10L - this.touchStartTime;
            if (MainActivity.touchHeld) {
                if (MainActivity.dragSampleTick % 3 == 0) {
                    this.lastTouchPos = this.horizontal ? MainActivity.touchX : MainActivity.touchY;
                    this.lastTouchFrame = this.frameTime;
                }
                this.flingVelocity = 0;
                // selection follows the finger while it has barely moved
                if (Math.abs(delta) < 20 * Layout.scale) {
                    // With scrollPos 60, rows 30 high and the finger 45 below baseY the row is 3;
                    // clampSelection turns positions past the ends into the first or last item.
                    int index = (this.scrollPos + MainActivity.touchY - this.baseY) / this.itemHeight;
                    if (this.horizontal) {
                        index = (this.scrollPos + MainActivity.touchX - this.listX) / this.itemHeight;
                    }
                    this.selectedIndex = index;
                    this.clampSelection();
                }
                // A drag of 20 scaled pixels or more hides the highlight; a still hold shows it
                // between 100 and 200 ms.
                if (MathUtil.abs(delta) >= 20 * Layout.scale) {
                    this.selectionHidden = true;
                }
                else if (holdTime > 10L && holdTime < 20L) {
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
            if (MainActivity.touchReleased && MainActivity.touchInRect(this.listX - 2, this.baseY - 7, this.listWidth + 4, this.listHeight + 15)) {
                final int framesSinceSample = (int)(this.frameTime - this.lastTouchFrame);
                int distance;
                // A fling needs more than 40 pixels of recent travel within 10 frames and must
                // start inside the scroll range; framesSinceSample is at least 1 here when a sample was
                // taken this touch.
                if (MathUtil.abs(distance = this.lastTouchPos - (this.horizontal ? MainActivity.touchX : MainActivity.touchY)) > 40 && framesSinceSample < 10 && this.scrollPos > 0 && this.scrollPos < this.maxScroll) {
                    // 60 pixels over 3 frames gives 60 / 3 * 10 = 200, in tenths of a pixel per
                    // animate call.
                    this.flingVelocity = distance / framesSinceSample * 10;
                }
                this.lastTouchFrame = -1L;
                if (Math.abs(delta) < 20 * Layout.scale) {
                    // A tap of at most 100 ms shows the highlight and activates at once; a longer
                    // still press activates only if the highlight is not hidden.
                    if (holdTime <= 10L) {
                        this.selectionHidden = false;
                    }
                    if (!this.selectionHidden) {
                        int index = (this.scrollPos + MainActivity.touchY - this.baseY) / this.itemHeight;
                        if (this.horizontal) {
                            index = (this.scrollPos + MainActivity.touchX - this.listX) / this.itemHeight;
                        }
                        this.selectedIndex = index;
                        this.clampSelection();
                        this.activateSelected();
                    }
                }
                // Consuming the release keeps the block below from dismissing the menu.
                this.touchActive = false;
                MainActivity.touchReleased = false;
            }
        }
        // Any release still unconsumed dismisses the menu and calls listener, unless a touch on
        // the menu is active, as when a drag leaves the hit rectangle; that only ends the touch.
        if (MainActivity.touchReleased) {
            if (!this.touchActive) {
                this.horizontal = false;
                this.visible = false;
                if (this.listener != null) {
                    this.listener.invoke();
                }
            }
            this.touchActive = false;
            MainActivity.touchReleased = false;
        }
        if (navChanged) {
            // Key navigation centres the selected cell in the view along the scroll axis: in a strip
            // index 6 with height 30 and width 200 gives 6*30 - 100 + 15 = 95, clamped to 0..maxScroll.
            this.scrollPos = this.selectedIndex * this.itemHeight - (this.horizontal ? this.listWidth : this.listHeight) / 2 + this.itemHeight / 2;
            if (this.scrollPos > this.maxScroll) {
                this.scrollPos = this.maxScroll;
            }
            else if (this.scrollPos < 0) {
                this.scrollPos = 0;
            }
        }
    }

    /**
     * slideOffset shifts only the strip, since the list branch resets the translation; both
     * layouts end by resetting translation and clip and painting the soft keys.
     */
    public void draw(final Graphics g) {
        g.translate(0, this.slideOffset);
        if (this.horizontal) {
            MainActivity.resetClip(g);
            MainActivity.painter.drawFrame(g, this.listX, this.listY, this.listWidth, this.listHeight);
            g.translate(this.listX + Layout.padding + 2, this.listY + Layout.padding + 2);
            g.setClip(0, 0, this.listWidth - (Layout.padding << 1) - 4, this.itemHeight);
            g.translate(-this.scrollOffset, 0);
            // Only cells near the view are drawn: scrollOffset 95, cells 30 wide and a 200-wide
            // strip give first 3 and last 3 + 6 + 2 = 11, capped at itemCount.
            int first = this.scrollOffset / this.itemHeight;
            if (first < 0) {
                first = 0;
            }
            int last = first + this.listWidth / this.itemHeight + 2;
            if (last > this.itemCount) {
                last = this.itemCount;
            }
            // The highlight goes down before the cells so they are drawn over it.
            if (!this.selectionHidden) {
                Highlight.draw(g, this.selectedIndex * this.itemHeight, 0, this.itemHeight, this.itemHeight);
            }
            for (int i = first; i < last; ++i) {
                final Button b = (Button) this.items.elementAt(i);
                b.draw(g, i * this.itemHeight + this.itemHeight / 2, this.itemHeight / 2);
            }
            if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
                final Button b = (Button) this.items.elementAt(this.selectedIndex);
                // Widened so the caption, above the cells at a negative y, is not clipped away.
                g.setClip(this.scrollOffset - 50, -100, this.scrollOffset + MainActivity.screenWidth + 100, this.listHeight + 200);
                int itemX = this.selectedIndex * this.itemHeight + this.itemHeight / 2;
                // keep the caption of the selected item on screen
                if (this.itemCount * this.itemHeight + (Layout.padding << 1) + 10 > MainActivity.screenWidth) {
                    // itemX is the caption's centre: with scrollOffset 0, half width 40 and itemX
                    // 15 it moves to 40, and on the right it stops 15 pixels short of the screen
                    // edge.
                    final int w = MainActivity.textPainter.measure(b.text) / 2;
                    if (itemX - w < this.scrollOffset) {
                        itemX = this.scrollOffset + w;
                    }
                    else if (itemX + w > MainActivity.screenWidth + this.scrollOffset - 15) {
                        itemX = MainActivity.screenWidth + this.scrollOffset - w - 15;
                    }
                }
                MainActivity.textPainter.drawString(g, b.text, itemX, -Layout.lineHeight - Layout.padding - 6, 2);
            }
            MainActivity.resetClip(g);
        }
        else if (this.itemCount != 0) {
            // Every row is drawn, clipped to the list area and shifted up by scrollOffset, with
            // the highlight behind the selected row.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            MainActivity.resetClip(g);
            MainActivity.painter.drawFrame(g, this.listX - 2, this.baseY - 7, this.listWidth + 4, this.listHeight + 15);
            g.setClip(this.listX, this.baseY, this.listWidth, this.listHeight);
            g.translate(this.listX + 3, this.baseY + 1);
            g.translate(0, -this.scrollOffset);
            // Centres an icon-height band in the row; icon and text share this offset.
            final int yAdj = (this.itemHeight - Layout.iconHeight) / 2;
            for (int j = 0; j < this.itemCount; ++j) {
                g.setColor(0);
                if (!this.selectionHidden && j == this.selectedIndex) {
                    MainActivity.painter.drawHighlight(g, 0, j * this.itemHeight, this.listWidth - 6, this.itemHeight);
                }
                // the text is shifted right by the width of the item's icon
                short iconWidth = 0;
                // A row has an icon only when its entry exists, is not -1 and ItemTable returns an
                // item for it; the text then starts after the icon's width.
                if (this.itemIcons != null && j < this.itemIcons.length && this.itemIcons[j] != -1 && ItemTable.getItem(this.itemIcons[j]) != null) {
                    iconWidth = ItemTable.getItem(this.itemIcons[j]).iconWidth;
                    ItemTable.drawItemIcon(g, this.itemIcons[j], 3, j * this.itemHeight + yAdj + 1, 0);
                }
                MainActivity.textPainter.drawString(g, ((Button)this.items.elementAt(j)).text, iconWidth + 5, j * this.itemHeight + yAdj, 0);
            }
        }
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        MainActivity.resetClip(g);
        super.paintSoftKeys(g);
    }

    /**
     * Per tick: slides slideOffset to 0, runs the fling, pulls the target back into range, eases
     * scrollOffset and moves baseY to listY.
     */
    @Override
    public void animate() {
        if (this.slideOffset != 0) {
            // Halving keeps the sign and reaches 0 from any positive start, as 1 + (-1 >> 1) is 0;
            // -1 would stay put because 1 >> 1 is 0, hence the reset.
            this.slideOffset += -this.slideOffset >> 1;
        }
        if (this.slideOffset == -1) {
            this.slideOffset = 0;
        }
        if (this.flingVelocity != 0) {
            // Outside the range the fling loses a quarter of its speed per call and moves velocity
            // / 20 instead of velocity / 10.
            if (this.scrollOffset < 0 || this.scrollOffset > this.maxScroll) {
                this.flingVelocity -= this.flingVelocity / 4;
                this.scrollOffset += this.flingVelocity / 20;
                if (this.flingVelocity / 10 <= 1) {
                    this.flingVelocity = 0;
                }
            }
            // Overscroll is capped at half of viewLength past either end, which stops the fling
            // and snaps the target back.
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
            // scrollRemainder holds a 4-bit fraction: four times the gap is added, one sixteenth is
            // applied, and the remainder below 16 carries over, so each frame closes about a
            // quarter of the gap.
            this.scrollRemainder += (this.lastDelta = this.scrollPos - this.scrollOffset << 2);
            this.scrollOffset += this.scrollRemainder >> 4;
            this.scrollRemainder &= 0xF;
        }
        // baseY steps a quarter of the way to listY and is then set to listY, so it reaches listY
        // on the first call.
        if (this.baseY > this.listY) {
            final int delta = (this.baseY - this.listY >> 2) + 0;
            this.baseY -= ((delta > 0) ? delta : 1);
        }
        this.baseY = this.listY;
    }

    public static void cinitclone() {
    }

    /**
     * Clears every static field, including listener and itemIcons.
     */
    public static void clears() {
        ScrollMenu.menuFont = null;
        ScrollMenu.pendingItem = null;
        ScrollMenu.listener = null;
        ScrollMenu.itemIcons = null;
    }

    static {
        Static.regClass(48);
        cinitclone();
    }
}
