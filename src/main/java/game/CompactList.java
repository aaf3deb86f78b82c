/*
 * Shows a popup list of MenuItem rows near the screen bottom, at most five rows tall, and runs the
 * chosen item's callback or action. show must run first: it sizes the panel from the widest label
 * and resets selection and scroll, and it ignores an empty vector. Each frame, update turns keys
 * and pointer input into a new selection, a drag target in scrollOffset or a fling in velocity.
 * animate eases the drawn scrollPos toward that target, and paint draws the rows shifted by
 * scrollPos.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.main.UiHelper;

public final class CompactList extends Grid {

    /**
     * Cleared by activation, by event 1 and by any release that no touch inside the panel
     * consumed.
     */
    public boolean showing;
    private Vector items;
    private int selected;
    private int initialOffset;
    private int left;
    private int top;
    private int width;
    private int height;
    private int originY;
    private int itemHeight;
    /**
     * Target scroll in pixels; scrollPos is the drawn value that animate eases toward it.
     */
    private int scrollOffset;
    private int scrollPos;
    /**
     * Sixteenths of a pixel left over from easing, kept between 0 and 15 and carried to the next
     * frame.
     */
    private int scrollRemainder;
    private int scrollStep;
    private int maxScroll;
    private int yShift;
    private int itemCount = 0;
    private static MenuItem pending;
    /**
     * Fling speed in tenths of a pixel per frame while scrollPos is in range.
     */
    private int velocity;
    /**
     * A fling may overscroll at most half of this height past either end.
     */
    private int savedHeight;
    private int scrollStart = 0;
    private int lastTouchY;
    /**
     * Frames left before a short tap activates the row under the pointer.
     */
    private int selectDelay;
    private boolean touching = false;
    /**
     * Set by any press; its release closes the list unless it ends a touch that began inside the
     * panel.
     */
    private boolean awaitingRelease = false;
    private long touchStartTick;
    private long tickCount;
    private long lastSampleTick;

    public CompactList() {
        initEntries();
    }

    /**
     * Event 0 activates the selected row and event 1 closes the list with no action, matching the
     * command ids built in initEntries.
     */
    public final void handleEvent(int event, int param) {
        switch (event) {
            case 0:
                activateSelected();
                return;

            case 1:
                showing = false;
                return;
        }
    }

    public final void initEntries() {
        if (UiHelper.touchMode == 0) {
            this.leftCommand = new MenuItem(Strings.select, 0);
            this.centerCommand = new MenuItem("", 0);
            this.rightCommand = new MenuItem(Strings.back, 1);
        } else {
            this.leftCommand = new MenuItem(Strings.back, 1);
        }
    }

    /**
     * Width is the widest label plus 20, held between a third of the screen width and the screen
     * width less 4, so short labels on a 240-pixel screen give 80. Height is the sum of the rows
     * plus 4, capped at five rows.
     */
    public final void show(Vector list, int alignment) {
        if (list.size() == 0) {
            return;
        }

        RuntimeFlags.clearInput();
        this.hideSelection = true;
        this.itemHeight = Metrics.rowHeight;
        this.yShift = UiHelper.screenHeight;
        this.initialOffset = 0;
        this.items = list;
        this.itemCount = this.items.size();
        this.height = 0;
        this.width = 0;

        for (int index = 0; index < this.itemCount; ++index) {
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
        this.left = 5;

        if (this.itemCount > 5) {
            this.height = Metrics.rowHeight * 5 + 4;
        }

        this.originY = UiHelper.screenHeight - this.itemHeight;
        this.top = UiHelper.screenHeight - this.height - 10;

        if (UiHelper.touchMode == 0) {
            this.top -= 2;
        }

        this.showing = true;
        this.selected = 0;
        // Seven items of 20 pixels give 40, and five or fewer give 0.
        this.maxScroll = (this.itemCount - 5) * this.itemHeight;

        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }

        this.scrollOffset = 0;
        this.scrollPos = 0;
        pending = null;
        this.savedHeight = this.height;
    }

    /**
     * Clears showing first, then runs the item's callback, or passes actionId and actionArg to the
     * action handler when there is no callback.
     */
    private void activateSelected() {
        this.showing = false;
        MenuItem item;

        if ((item = (MenuItem) this.items.elementAt(this.selected)).callback != null) {
            item.callback.invoke();
            return;
        }

        UiHelper.actionHandler.perform(item.actionId, item.actionArg);
    }

    public final void update() {
        ++this.tickCount;

        // Key code 2 steps back and key code 8 steps forward, each wrapping at the ends.
        if (UiHelper.isKeyPressed(2)) {
            --this.selected;

            if (this.selected < 0) {
                this.selected = this.itemCount - 1;
            }
        } else if (UiHelper.isKeyPressed(8)) {
            ++this.selected;

            if (this.selected >= this.itemCount) {
                this.selected = 0;
            }
        }

        if (UiHelper.pointerPressed) {
            this.awaitingRelease = true;

            // The hit box is the frame that paint draws, and clearing pointerPressed consumes the
            // press.
            if (UiHelper.isPointerIn(this.left - 2, this.originY - 7, this.width + 4, this.height + 15)) {
                UiHelper.pointerPressed = false;
                this.scrollStart = this.scrollPos;
                this.touchStartTick = this.tickCount;
                this.touching = true;
            }
        }

        if (this.touching) {
            int drag = UiHelper.getDragY();
            long elapsed = this.tickCount - this.touchStartTick;

            if (UiHelper.pointerDragged) {
                // Sampled every third frame; the release measures swipe speed against this sample.
                if (UiHelper.frameCount % 3 == 0) {
                    this.lastTouchY = UiHelper.pointerY;
                    this.lastSampleTick = this.tickCount;
                }

                this.velocity = 0;

                // a small drag still moves the selection to the row under the pointer
                if (Math.abs(drag) < 20 * scale) {
                    int listY = this.originY + 1;
                    int rowHeight = this.itemHeight;
                    int index;

                    // For example, scrollOffset 40, a pointer 45 pixels below the list top and
                    // 20-pixel rows give row 4; rows out of range are ignored.
                    if ((index = (this.scrollOffset + UiHelper.pointerY - listY) / rowHeight) >= 0 && index < this.itemCount) {
                        this.selected = index;
                    }
                }

                // A drag of 20*scale or more hides the highlight; a small drag held for 4 to 7
                // ticks shows it again.
                if (MathUtil.abs(drag) >= 20 * scale) {
                    this.hideSelection = true;
                } else if (elapsed > 3L && elapsed < 8L) {
                    this.hideSelection = false;
                }

                // Past either end the list moves a third of the drag, so scrollStart 0 and drag
                // -30 give -10.
                this.scrollOffset = this.scrollStart + drag;

                if (this.scrollOffset < 0 || this.scrollOffset > this.maxScroll) {
                    this.scrollOffset = this.scrollStart + drag / 3;
                }

                this.scrollPos = this.scrollOffset;
            }

            if (UiHelper.pointerReleased && UiHelper.isPointerIn(this.left - 2, this.originY - 7, this.width + 4, this.height + 15)) {
                int ticks = (int) (this.tickCount - this.lastSampleTick);
                int distance;

                // a quick swipe starts a fling
                if (MathUtil.abs(distance = this.lastTouchY - UiHelper.pointerY) > 40 && ticks < 10 && this.scrollOffset > 0 && this.scrollOffset < this.maxScroll) {
                    // For example, 60 pixels over 3 ticks gives 200; flings start only while the
                    // target is strictly inside the range.
                    this.velocity = distance / ticks * 10;
                }

                this.lastSampleTick = -1L;

                // A release after little movement is a tap; a longer press activates at once, but
                // only if the highlight is showing.
                if (Math.abs(drag) < 20 * scale) {
                    if (elapsed <= 4L) {
                        // short tap: show the highlight briefly before selecting
                        this.hideSelection = false;
                        this.selectDelay = 5;
                    } else if (!this.hideSelection) {
                        this.activateTouchedRow();
                    }
                }

                this.touching = false;
                UiHelper.pointerReleased = false;
            }
        }

        // This is a release not consumed above: after a press outside the panel it closes the
        // list, and after a touch that began inside it only ends the touch.
        if (this.awaitingRelease && UiHelper.pointerReleased) {
            this.awaitingRelease = false;
            if (!this.touching) {
                this.showing = false;
            }

            this.touching = false;
            UiHelper.pointerReleased = false;
        }

        if (UiHelper.touchMode != 0) {
            UiHelper.painter.handleCommands(this.leftCommand, this.centerCommand, this.rightCommand);
        } else {
            super.updateCommands();
        }

        // Counted down here and in animate; at zero, the row under the current pointer y is
        // activated.
        if (this.selectDelay > 0) {
            --this.selectDelay;

            if (this.selectDelay == 0) {
                this.activateTouchedRow();
            }
        }
    }

    /**
     * Selects and activates the row at (scrollOffset + pointerY - originY) / itemHeight when that
     * row is in range, and hides the highlight either way.
     */
    private void activateTouchedRow() {
        int rowHeight = this.itemHeight;
        int listY = this.originY;
        int index;

        if ((index = (this.scrollOffset + UiHelper.pointerY - listY) / rowHeight) >= 0 && index < this.itemCount) {
            this.selected = index;
            this.activateSelected();
        }

        this.hideSelection = true;
    }

    /**
     * Translation is reset and the frame drawn, then drawing is clipped to the list and shifted by
     * -scrollPos so row i sits at i*itemHeight.
     */
    public final void paint(Graphics graphics) {
        if (this.itemCount != 0) {
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            UiHelper.resetClip(graphics);
            UiHelper.painter.drawPanel(graphics, this.left - 2, this.originY - 7, this.width + 4, this.height + 15);
            graphics.setClip(this.left, this.originY, this.width, this.height);
            graphics.translate(this.left + 3, this.originY + 1);
            graphics.translate(0, -this.scrollPos);
            // For example, 20-pixel rows and a 14-pixel font give 3.
            int textTop = (this.itemHeight - fontHeight) / 2;

            for (int index = 0; index < this.itemCount; ++index) {
                graphics.setColor(0);

                // Without a pointer the selected row is always highlighted.
                if ((!UiHelper.hasPointer || !this.hideSelection) && index == this.selected) {
                    graphics.setColor(35217);
                    graphics.fillRect(0, index * this.itemHeight, this.width - 6, this.itemHeight);
                }

                UiHelper.textFont.drawString(graphics, ((MenuItem) this.items.elementAt(index)).text, 5, index * this.itemHeight + textTop, 0);
            }
        }

        UiHelper.resetClip(graphics);
        UiHelper.painter.drawCommandBar(graphics);
        UiHelper.painter.drawCommands(graphics, this.leftCommand, this.centerCommand, this.rightCommand);
    }

    public final void animate() {
        if (this.selectDelay > 0) {
            --this.selectDelay;

            if (this.selectDelay == 0) {
                this.activateTouchedRow();
            }
        }

        if (this.yShift != 0) {
            // A yShift of 3 becomes 3 + (-3 >> 1) = 1 and then 0; at -1 the step 1 >> 1 is zero,
            // hence the snap below.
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
                if (this.scrollPos < -this.savedHeight / 2) {
                    this.scrollPos = -this.savedHeight / 2;
                    this.scrollOffset = 0;
                    this.velocity = 0;
                }
            } else if (this.scrollPos > this.maxScroll) {
                if (this.scrollPos > this.maxScroll + this.savedHeight / 2) {
                    this.scrollPos = this.maxScroll + this.savedHeight / 2;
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
            // The step is a quarter of the gap in sixteenths of a pixel: a gap of 40 moves 10 at
            // once, while a gap of 3 moves 0 and then 1, keeping 8.
            this.scrollStep = this.scrollOffset - this.scrollPos << 2;
            this.scrollRemainder = this.scrollRemainder + this.scrollStep;
            this.scrollPos = this.scrollPos + (this.scrollRemainder >> 4);
            this.scrollRemainder &= 15;
        }

        if (this.originY > this.top) {
            int step;
            if ((step = this.originY - this.top >> 2) <= 0) {
                step = 1;
            }

            this.originY -= step;
        }

        // Whatever the step above did, originY ends each call equal to top.
        this.originY = this.top;
    }

    public static void cinitclone() {
    }

    /**
     * pending is static and shared by every instance.
     */
    public static void clears() {
        pending = null;
    }

    static {
        Static.regClass(49);
        cinitclone();
    }
}
