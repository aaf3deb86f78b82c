/*
 * Shows a MenuItem popup in one of two layouts and dispatches the chosen item. The two-argument
 * show builds a vertical list up to five rows tall, aligned left, right or centred, or hands the
 * vector to the compact list when compact menus are on. The four-argument show builds a horizontal
 * strip of cells centred on an x position. update scrolls along y, or along x when horizontal is
 * set, and animate eases scrollPos toward scrollOffset. Back and an outside release close the list
 * and run listener; activation closes it without running listener.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.main.UiHelper;

public final class ScrollableList extends Grid {

    public boolean showing;
    /**
     * Selects the strip layout: update then reads x coordinates, and paint draws cells side by
     * side.
     */
    public boolean horizontal = false;
    public int left;
    public int top;
    public int width;
    public int height;
    public static Squad sharedRenderer;
    private int selected;
    private int initialOffset;
    private int scrollOffset;
    private int scrollPos;
    private Vector items;
    private int scrollRemainder;
    private int scrollStep;
    private int itemHeight;
    /**
     * paint translates by this value, but the vertical branch resets translation, so only the
     * strip slides up as animate halves it.
     */
    private int yShift;
    private int maxScroll;
    private int itemCount = 0;
    /**
     * Width for the strip and height for the list.
     */
    private int viewLength;
    private static MenuItem pendingItem;
    /**
     * Runs on dismissal by back or by an outside release, not on activation; the layouts built by
     * show reset it to null, so set it after show.
     */
    public static Callback listener;
    /**
     * Icon ids parallel to items; -1 or a missing entry draws no icon. The field is static, so all
     * instances share it.
     */
    private static short[] iconIds;
    private int velocity;
    private long tickCount;
    private long lastTickStamp;
    private boolean touching = false;
    private int scrollStart = 0;
    /**
     * Press time in hundredths of a second, while fling samples count update ticks.
     */
    private long touchStartTime;

    public ScrollableList() {
        initEntries();
    }

    private int originY;
    private int lastTouchY;

    /**
     * Event 0 activates the selected item; event 1 closes either layout and runs listener.
     */
    @Override
    public final void handleEvent(int event, int param) {
        switch (event) {
            case 0:
                activateSelected();
                break;

            case 1:
                horizontal = false;
                showing = false;
                if (listener != null) listener.invoke();
                break;
        }
    }

    /**
     * Select is added only in key mode; back is always on the right.
     */
    public final void initEntries() {
        if (UiHelper.touchMode == 0) {
            this.leftCommand = new MenuItem(Strings.select, 0);
        }

        this.rightCommand = new MenuItem(Strings.back, 1);
    }

    /**
     * Width is itemCount times cellWidth plus two borders and 4, capped at the screen width,
     * centred on centerX, with left held at 0 or more. For example, 6 cells of 30, borderSize 3
     * and centerX 120 give width 190 and left 25. Cells are drawn at a stride of cellHeight.
     */
    public final void show(Vector vector, int centerX, int cellWidth, int cellHeight) {
        if (vector.size() == 0) {
            return;
        }

        if (UiHelper.touchMode > 0) {
            hideSelection = true;
        }

        this.itemCount = vector.size();
        this.yShift = UiHelper.screenHeight;
        this.horizontal = true;
        this.showing = true;
        this.width = this.itemCount * cellWidth + (borderSize << 1) + 4;

        if (this.width > UiHelper.screenWidth) {
            this.width = UiHelper.screenWidth;
        }

        this.left = centerX - this.width / 2;
        this.height = cellHeight + (borderSize << 1) + 4;

        if (this.left < 0) {
            this.left = 0;
        }

        // The strip sits above the bottom bar with a further gap of two borders.
        this.top = UiHelper.viewHeight - UiHelper.bottomBarHeight - this.height - (borderSize << 1);
        this.originY = this.top;
        this.itemHeight = cellHeight;
        this.items = vector;
        // selected is kept from the previous show and clamped into the new count, so the strip
        // reopens on the same index.
        clampSelected();
        // Content length less the inner width: 10 cells of 30 in a 240-wide strip with borderSize
        // 3 give 300 - 230 = 70.
        this.maxScroll = this.itemCount * this.itemHeight - (this.width - (borderSize << 1) - 4);

        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }

        this.viewLength = this.width;
        pendingItem = null;
        listener = null;
        iconIds = null;
    }

    /**
     * Out-of-range selections are held to the first or the last item.
     */
    private void clampSelected() {
        if (this.selected < 0) {
            this.selected = 0;
        }

        if (this.selected >= this.itemCount) {
            this.selected = this.itemCount - 1;
        }
    }

    /**
     * Builds the left-aligned vertical list, then attaches icons and widens the list by one row
     * height to fit them; icons are set after show because show clears them.
     */
    public final void showWithIcons(Vector vector, int alignment, short[] icons) {
        show(vector, 0);
        iconIds = icons;

        if (icons != null) {
            this.width = this.width + this.itemHeight;
        }

    }

    public final void show(Vector vector, int alignment) {
        if (vector.size() == 0) {
            return;
        }

        // With compact menus on, the compact list is shown instead and this list keeps its
        // previous state.
        if (RuntimeFlags.compactMenus) {
            RuntimeFlags.compactList.show(vector, 0);
            return;
        }

        if (UiHelper.touchMode > 0) {
            hideSelection = true;
        }

        this.itemHeight = Metrics.rowHeight;
        iconIds = null;
        this.yShift = UiHelper.screenHeight;
        this.initialOffset = 0;
        this.items = vector;
        this.itemCount = this.items.size();
        this.height = 0;
        this.width = 0;

        for (int index = 0; index < this.itemCount; index++) {
            MenuItem item = (MenuItem) this.items.elementAt(index);
            int textWidth = UiHelper.measureFont.stringWidth(item.text) + 20;

            if (textWidth > this.width) {
                this.width = textWidth;
            }

            this.height = this.height + this.itemHeight;
        }

        if (this.width < UiHelper.screenWidth / 3) {
            this.width = UiHelper.screenWidth / 3;
        }

        if (this.width > UiHelper.screenWidth - 4) {
            this.width = UiHelper.screenWidth - 4;
        }

        this.height = this.height + 4;

        // Alignment 0 places the list at x 2, or 4 in touch mode; 1 aligns it right with 2 pixels
        // to spare; any other value centres it, so width 100 on a 240-pixel screen gives left 70.
        if (alignment == 0) {
            this.left = 2 * (UiHelper.touchMode != 0 ? 2 : 1);
        } else if (alignment == 1) {
            this.left = UiHelper.screenWidth - this.width - 2;
        } else {
            this.left = (UiHelper.screenWidth >> 1) - (this.width >> 1);
        }

        if (this.itemCount > 5) {
            this.height = Metrics.rowHeight * 5 + 4;
        }

        // Without touch, the list sits above the bottom bar, 10 pixels lower on screens under 200
        // high.
        this.top = UiHelper.screenHeight - this.height - borderSize - UiHelper.bottomBarHeight;

        if (UiHelper.screenHeight < 200) {
            this.top = this.top + 10;
        }

        this.originY = UiHelper.screenHeight - this.itemHeight;

        // Touch mode places the list from the view height, 7 pixels higher when touchMode is 1,
        // and clears the left command so only back remains.
        if (UiHelper.touchMode > 0) {
            this.top = UiHelper.viewHeight - this.height - borderSize - 3;

            if (UiHelper.touchMode == 1) {
                this.top = this.top - 7;
            }

            this.leftCommand = null;
        }

        this.showing = true;
        this.horizontal = false;
        this.selected = 0;
        this.maxScroll = (this.itemCount - 5) * this.itemHeight;

        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }

        this.scrollOffset = 0;
        this.scrollPos = 0;
        pendingItem = null;

        if (UiHelper.popupOpen) {
            UiHelper.closePopup();
        }

        listener = null;
        this.viewLength = this.height;
    }

    /**
     * Clears showing, then dispatches to selectHandler with actionId if it is set, else to
     * callback, else to the action handler with actionId and actionArg.
     */
    private void activateSelected() {
        this.horizontal = false;
        this.showing = false;
        MenuItem item;

        if ((item = (MenuItem) this.items.elementAt(this.selected)).selectHandler != null) {
            item.selectHandler.onSelect(item.actionId);
            return;
        }

        if (item.callback != null) {
            item.callback.invoke();
            return;
        }

        UiHelper.actionHandler.perform(item.actionId, item.actionArg);
    }

    @Override
    public final void update() {
        super.updateCommands();
        this.tickCount++;
        boolean moved = false;

        // Key codes 2 or 4 step back and 8 or 6 step forward, wrapping at the ends; a key move
        // also shows the highlight.
        if (UiHelper.isKeyPressed(2) || UiHelper.isKeyPressed(4)) {
            --this.selected;

            if (this.selected < 0) {
                this.selected = this.itemCount - 1;
            }

            moved = true;
            this.hideSelection = false;
        } else if (UiHelper.isKeyPressed(8) || UiHelper.isKeyPressed(6)) {
            ++this.selected;

            if (this.selected > this.itemCount - 1) {
                this.selected = 0;
            }

            moved = true;
            this.hideSelection = false;
        }

        // Only a press inside the frame starts a touch and is consumed; a press elsewhere is left
        // unconsumed.
        if (UiHelper.pointerPressed && UiHelper.isPointerIn(this.left - 2, this.originY - 7, this.width + 4, this.height + 15)) {
            UiHelper.pointerPressed = false;
            this.scrollStart = this.scrollPos;
            this.touchStartTime = System.currentTimeMillis() / 10L;
            this.touching = true;
        }

        if (this.touching) {
            int drag = UiHelper.getDragY();

            if (this.horizontal) {
                drag = UiHelper.getDragX();
            }

            long elapsed = System.currentTimeMillis() / 10L - this.touchStartTime;

            if (UiHelper.pointerDragged) {
                if (UiHelper.frameCount % 3 == 0) {
                    this.lastTouchY = this.horizontal ? UiHelper.pointerX : UiHelper.pointerY;
                    this.lastTickStamp = this.tickCount;
                }

                this.velocity = 0;

                // a small drag still moves the selection to the item under the pointer
                if (Math.abs(drag) < 20 * scale) {
                    int listY = this.originY;
                    int listX = this.left;
                    // For example, scrollOffset 70, a pointer 50 pixels past the start and
                    // 30-pixel cells give 120 / 30 = 4; clampSelected pulls positions past either
                    // end onto the first or last item.
                    int index = (this.scrollOffset + ((this.horizontal ? UiHelper.pointerX : UiHelper.pointerY) - (this.horizontal ? listX : listY))) / this.itemHeight;

                    this.selected = index;
                    clampSelected();
                }

                if (MathUtil.abs(drag) >= 20 * scale) {
                    this.hideSelection = true;
                } else if (elapsed > 10L && elapsed < 20L) {
                    this.hideSelection = false;
                }

                // In range the content follows the finger; past either end it moves a third of the
                // drag.
                this.scrollOffset = this.scrollStart + drag;

                if (this.scrollOffset < 0 || this.scrollOffset > this.maxScroll) {
                    this.scrollOffset = this.scrollStart + drag / 3;
                }

                this.scrollPos = this.scrollOffset;
            }

            if (UiHelper.pointerReleased && UiHelper.isPointerIn(this.left - 2, this.originY - 7, this.width + 4, this.height + 15)) {
                int ticks = (int) (this.tickCount - this.lastTickStamp);
                int distance;

                // a quick swipe starts a fling
                if (MathUtil.abs(distance = this.lastTouchY - (this.horizontal ? UiHelper.pointerX : UiHelper.pointerY)) > 40 && ticks < 10 && this.scrollOffset > 0 && this.scrollOffset < this.maxScroll) {
                    this.velocity = distance / ticks * 10;
                }

                this.lastTickStamp = -1L;

                // A tap within 0.1 seconds forces the highlight on, so it activates at once; a
                // longer tap activates only if the highlight already shows.
                if (Math.abs(drag) < 20 * scale) {
                    if (elapsed <= 10L) {
                        this.hideSelection = false;
                    }

                    if (!this.hideSelection) {
                        int listY = this.originY;
                        int listX = this.left;
                        int index = (this.scrollOffset + ((this.horizontal ? UiHelper.pointerX : UiHelper.pointerY) - (this.horizontal ? listX : listY))) / this.itemHeight;

                        this.selected = index;
                        clampSelected();
                        activateSelected();
                    }
                }

                this.touching = false;
                UiHelper.pointerReleased = false;
            }
        }

        // A release not consumed above closes the list and runs listener, unless it ends a touch
        // that began inside the frame, which only ends that touch.
        if (UiHelper.pointerReleased) {
            if (!this.touching) {
                this.horizontal = false;
                this.showing = false;

                if (listener != null) {
                    listener.invoke();
                }
            }

            this.touching = false;
            UiHelper.pointerReleased = false;
        }

        if (moved) {
            // Centres the selected item along the scroll axis, then clamps it to the scroll range.
            this.scrollOffset = this.selected * this.itemHeight - (this.horizontal ? this.width : this.height) / 2 + this.itemHeight / 2;

            // For example, selected 7, 20-pixel rows and height 104 give 140 - 52 + 10 = 98, which
            // is then held to maxScroll.
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            } else if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }

        }
    }

    /**
     * The strip branch clips to one row of cells shifted by -scrollPos and labels the selection
     * above the frame; the list branch resets translation and draws rows with highlight and icons.
     */
    @Override
    public final void paint(Graphics graphics) {
        graphics.translate(0, this.yShift);

        if (this.horizontal) {
            UiHelper.resetClip(graphics);
            UiHelper.painter.drawFrame(graphics, this.left, this.top, this.width, this.height);
            graphics.translate(this.left + borderSize + 2, this.top + borderSize + 2);
            graphics.setClip(0, 0, this.width - (borderSize << 1) - 4, this.itemHeight);
            graphics.translate(-this.scrollPos, 0);
            // Only visible cells are drawn: scrollPos 70, 30-pixel cells and width 190 give first
            // 2 and last 2 + 6 + 2 = 10, capped at itemCount.
            int first = this.scrollPos / this.itemHeight;

            if (first < 0) {
                first = 0;
            }

            int last = first + this.width / this.itemHeight + 2;

            if (last > this.itemCount) {
                last = this.itemCount;
            }

            if (!this.hideSelection) {
                SelectionBox.draw(graphics, this.selected * this.itemHeight, 0, this.itemHeight, this.itemHeight);
            }

            for (int index = first; index < last; ++index) {
                MenuItem item = (MenuItem) this.items.elementAt(index);
                item.paint(graphics, index * this.itemHeight + this.itemHeight / 2, this.itemHeight / 2);
            }

            if (this.selected >= 0 && this.selected < this.items.size()) {
                MenuItem current = (MenuItem) this.items.elementAt(this.selected);
                // The clip is widened so the label can draw above the strip at a negative y.
                graphics.setClip(this.scrollPos - 50, -100, this.scrollPos + UiHelper.screenWidth + 100, this.height + 200);
                int labelX = this.selected * this.itemHeight + this.itemHeight / 2;

                // keep the label of the selected item on screen
                if (this.itemCount * this.itemHeight + (borderSize << 1) + 10 > UiHelper.screenWidth) {
                    // When the strip is wider than the screen, the label centre is moved so that
                    // its half-width stays between scrollPos and scrollPos + screenWidth - 15.
                    int halfWidth = UiHelper.textFont.stringWidth(current.text) / 2;

                    if (labelX - halfWidth < this.scrollPos) {
                        labelX = this.scrollPos + halfWidth;
                    } else if (labelX + halfWidth > UiHelper.screenWidth + this.scrollPos - 15) {
                        labelX = UiHelper.screenWidth + this.scrollPos - halfWidth - 15;
                    }
                }

                UiHelper.textFont.drawString(graphics, current.text, labelX, -fontHeight - borderSize - 6, 2);
            }

            UiHelper.resetClip(graphics);
        } else if (this.itemCount != 0) {
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            UiHelper.resetClip(graphics);
            UiHelper.painter.drawFrame(graphics, this.left - 2, this.originY - 7, this.width + 4, this.height + 15);
            graphics.setClip(this.left, this.originY, this.width, this.height);
            graphics.translate(this.left + 3, this.originY + 1);
            graphics.translate(0, -this.scrollPos);
            int textTop = (this.itemHeight - textHeight) / 2;

            for (int index = 0; index < this.itemCount; ++index) {
                graphics.setColor(0);

                if (!this.hideSelection && index == this.selected) {
                    UiHelper.painter.drawHighlight(graphics, 0, index * this.itemHeight, this.width - 6, this.itemHeight);
                }

                short iconWidth = 0;

                // An icon is drawn only when this row has an id that is not -1 and the icon is
                // found; the text then shifts right by the icon width.
                if (iconIds != null && index < iconIds.length && iconIds[index] != -1 && MessageDispatcher.getIcon(iconIds[index]) != null) {
                    iconWidth = MessageDispatcher.getIcon(iconIds[index]).width;
                    MessageDispatcher.drawIcon(graphics, iconIds[index], 3, index * this.itemHeight + textTop + 1, 0);
                }

                UiHelper.painter.drawText(graphics, ((MenuItem) this.items.elementAt(index)).text, iconWidth + 5, index * this.itemHeight + textTop, 0);
            }
        }

        super.paintCommands(graphics);
    }

    /**
     * Called each frame: slides yShift to zero, advances a fling, pulls an out-of-range target
     * back and eases scrollPos toward scrollOffset.
     */
    @Override
    public final void animate() {
        if (this.yShift != 0) {
            // A yShift of 3 becomes 3 + (-3 >> 1) = 1 and then 0; at -1 the step is zero, hence
            // the snap below.
            this.yShift = this.yShift + (-this.yShift >> 1);
        }

        if (this.yShift == -1) {
            this.yShift = 0;
        }

        if (this.velocity != 0) {
            // Outside the range a fling loses a quarter of its speed per frame and moves only
            // velocity/20.
            if (this.scrollPos < 0 || this.scrollPos > this.maxScroll) {
                this.velocity = this.velocity - this.velocity / 4;
                this.scrollPos = this.scrollPos + this.velocity / 20;

                if (this.velocity / 10 <= 1) {
                    this.velocity = 0;
                }
            }

            if (this.scrollPos < 0) {
                // Overscroll is limited to half of viewLength past either end before velocity is
                // dropped.
                if (this.scrollPos < -this.viewLength / 2) {
                    this.scrollPos = -this.viewLength / 2;
                    this.scrollOffset = 0;
                    this.velocity = 0;
                }
            } else if (this.scrollPos > this.maxScroll) {
                if (this.scrollPos > this.maxScroll + this.viewLength / 2) {
                    this.scrollPos = this.maxScroll + this.viewLength / 2;
                    this.scrollOffset = this.maxScroll;
                    this.velocity = 0;
                }
            } else {
                this.scrollPos = this.scrollPos + this.velocity / 10;
            }

            this.scrollOffset = this.scrollPos;
            // A tenth of the speed is lost each frame, and the fling stops once the speed is below
            // 10 in magnitude.
            this.velocity = this.velocity - this.velocity / 10;

            if (this.velocity / 10 == 0) {
                this.velocity = 0;
            }
        } else if (this.scrollPos < 0) {
            this.scrollOffset = 0;
        } else if (this.scrollPos > this.maxScroll) {
            this.scrollOffset = this.maxScroll;
        }

        // ease the drawn position toward the target offset
        if (this.scrollPos != this.scrollOffset) {
            // Moves a quarter of the remaining gap per frame in fixed point with 4 fraction bits,
            // keeping the remainder in scrollRemainder for the next frame.
            this.scrollStep = this.scrollOffset - this.scrollPos << 2;
            // For example, a gap of 40 moves 10 at once, while a gap of 3 moves 0 and then 1,
            // keeping 8.
            this.scrollRemainder = this.scrollRemainder + this.scrollStep;
            this.scrollPos = this.scrollPos + (this.scrollRemainder >> 4);
            this.scrollRemainder &= 0xf;
        }

        if (this.originY > this.top) {
            int step;
            if ((step = this.originY - this.top >> 2) <= 0) {
                step = 1;
            }

            this.originY -= step;
        }

        this.originY = this.top;
    }

    public static void cinitclone() {}

    /**
     * Resets the static fields that all instances share.
     */
    public static void clears() {
        sharedRenderer = null;
        pendingItem = null;
        listener = null;
        iconIds = null;
    }

    static {
        Static.regClass(48);
        cinitclone();
    }
}
