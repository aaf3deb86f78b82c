/*
 * Bonus wheel screen drawn over another screen. After the Spin command arms it, holding key 5 (or
 * touching) pulls a pointer from 90 toward 270 degrees, and releasing sends the pull through
 * Rewards.requestSpin and shows a waiting message. onSpinResult stores the rewards and sets a spin
 * speed from the pull. update then slows the ring down, stops it on a slot boundary and reveals up
 * to three rewards at fixed 150, 180 and 210 degree spots, one every half second, with particle
 * bursts. Once all are revealed the Close command returns to the saved background and applies the
 * rewards to the local player; results for other members skip the wheel.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;
import main.MainActivity;

public final class SpinWheel extends GameScreen {

    private Image marker, tick, wheelSprite, highlight;
    private SpriteSheet particleSprite;
    private int radius, angleOffset, slotAngle, spinSpeed;
    /**
     * Degrees, resting at 90 (straight up, since dy is negated) and raised 3 per frame while
     * pulled, up to 270.
     */
    private int pointerAngle;
    private int slotCount;
    /**
     * Pointer angle captured at release; its excess over 90 is sent with the request and later
     * added to the spin speed.
     */
    private int pullAngle;
    private Point center;
    /**
     * spinRequested means a result arrived and the ring must run until it stops; spinning is set
     * once it stops and drives the timed reveal.
     */
    private boolean spinRequested, spinning;
    /**
     * Set by the Spin command; the pointer only rises and a request is only sent while this is
     * true.
     */
    private boolean dragging = false;
    private GameScreen background;
    private short resultIndex;
    private Button spinButton;
    private Button spinningButton;
    private Button closeButton;
    private Vector rewards = new Vector();
    /**
     * Stop time of the ring in tenths of a second; reward j is revealed once more than (j + 1) * 5
     * tenths have passed.
     */
    private long spinStartTime = 0L;
    /**
     * One flag per reveal spot; set as each reward appears and cleared by Close.
     */
    private boolean[] collected;
    private Vector particles;
    private static SpinWheel instance;

    static {
        Static.regClass(34);
        cinitclone();
    }

    public static SpinWheel getInstance() {
        if (instance == null) {
            instance = new SpinWheel();
        }

        return instance;
    }

    public final void open(GameScreen background, short index) {
        this.background = background;
        this.resultIndex = index;
        // Clears key 5 so a press still held from the previous screen does not count as pulling.
        MainActivity.keyDown[5] = false;
        super.show();
    }

    public final void onCommand(int command, int arg) {
        switch (command) {
        case 0:
            // Spin button: arms the pull.
            this.dragging = true;

            break;
        case 1:
            break;
        case 2:
            // Close: resets the buttons, reveal flags and particles, then applies the stored
            // rewards to the local player at offset 0.
            this.background.show();
            this.spinning = false;
            this.softRight = this.spinButton;

            for (int i = 0; i < 3; ++i) {
                this.collected[i] = false;
            }

            this.particles.removeAllElements();
            applyRewards(this.rewards, GameMidlet.player, 0);
        }
    }

    public SpinWheel() {
        ResourceLoader.open(Strings.wheelPack);
        this.marker = ResourceLoader.loadImage("c");
        this.wheelSprite = ResourceLoader.loadImage("sq");
        this.highlight = ResourceLoader.loadImage("q");
        this.particleSprite = SpriteSheet.load("st", 11 * Layout.scale, 11 * Layout.scale);
        this.tick = ResourceLoader.loadImage("cb");
        ResourceLoader.close();
        if (MainActivity.screenWidth < 200) {
            this.radius = 80;
        } else {
            this.radius = 90;
        }

        // The wheel hub sits on the right edge, one radius above the soft keys, so only the left
        // half of the ring, about 82 to 278 degrees, is visible.
        this.center = new Point(MainActivity.screenWidth, MainActivity.viewHeight - this.radius);
        this.slotAngle = 30;
        // 30-degree slots give 12 slots around the ring.
        this.slotCount = 360 / this.slotAngle;
        this.spinButton = new Button(Strings.spinLabel, 0);
        this.spinningButton = new Button(Strings.spinningLabel, 1);
        this.closeButton = new Button(Strings.closeLabel, 2);
        this.softRight = this.spinButton;
        this.pointerAngle = 90;
        this.collected = new boolean[3];
        this.particles = new Vector();
    }

    /**
     * Money, experience and bonus are added to the member and announced with a floating "+" label,
     * and each one moves the offset 20 further first; e.g. money then xp from base 0 put labels at
     * 20 and 40. An item only plays an effect with its icon, at the current offset.
     */
    private static void applyRewards(Vector rewards, Member member, int baseOffset) {
        int yOffset = baseOffset;

        for (int j = 0; j < rewards.size(); ++j) {
            Reward reward = (Reward) rewards.elementAt(j);
            String text = "";

            switch (reward.type) {
            case 1:
                Item item = ItemTable.getItem(reward.itemId);
                // The icon is cut from another item's image, region.sourceItemId, using the region
                // rectangle scaled by Layout.scale.
                Region region = ItemTable.regions[item.regionIndex];

                MainActivity.showEffect(0, member.posX, member.posY - 50, -1, MathUtil.crop(region.x * Layout.scale, region.y * Layout.scale, region.width * Layout.scale, region.height * Layout.scale, ItemTable.getItem(region.sourceItemId).image), yOffset);
                break;

            case 2:
                text = new StringBuffer().append("+").append(reward.money).append(Strings.currencyLabel).toString();
                member.setGold(member.getGold() + reward.money);
                yOffset += 20;

                break;

            case 3:
                text = new StringBuffer().append("+").append(reward.experience).append(" xp").toString();
                member.setExperience(member.experience + reward.experience);
                yOffset += 20;

                break;

            case 4:
                text = new StringBuffer().append("+").append(reward.bonus).append(Strings.bonusLabel).toString();
                member.counters[2] += reward.bonus;
                yOffset += 20;
            }

            // Items and unknown types leave text empty, so they get no label.
            if (!text.equals("")) {
                MainActivity.showFloatingLabel(text, member.posX, member.posY - 50, -1, 1, yOffset);
            }
        }
    }

    public final void update() {
        this.background.update();

        Particle p;

        if (this.spinSpeed > 0) {
            // angleOffset is kept in 1/20 degree steps
            this.angleOffset -= this.spinSpeed;
            if (this.angleOffset < 0) {
                this.angleOffset += 360 * 20;
            }

            // At 10 or more the speed drops by one per frame; below 10 it holds until the ring
            // sits on a whole slot. E.g. a pull to 150 gives speed 160, which needs 151 frames to
            // fall to 9 before the slot check takes over.
            if (this.spinSpeed < 10) {
                if (this.angleOffset / 20 % 30 == 0) {
                    this.spinSpeed = 0;
                }
            } else {
                --this.spinSpeed;
            }

            // Every eighth frame while the ring turns, particles burst from a random slot on the
            // ring.
            if (MainActivity.frameCount % 8 == 4) {
                int slot = MathUtil.random(this.slotCount);
                int angle = this.angleOffset / 20 + slot * this.slotAngle;

                // angle can reach 30 + 11 * 30 = 360 plus less than 30, so one subtraction keeps
                // it within one turn.
                if (angle > 360) {
                    angle -= 360;
                }

                // trig tables are fixed point, scaled by 1024
                int index = MathUtil.toAngleIndex(angle);
                int dx = this.radius * MathUtil.cos(index) >> 10;
                int dy = -(this.radius * MathUtil.sin(index)) >> 10;

                this.spawnParticles(this.center.x + dx, this.center.y + dy);
            }
        } else if (this.spinRequested) {
            Reward r;

            // Reached only when the ring has fully stopped: start the reveal clock and fix each
            // reward's spot on the left side of the ring; any reward after the third also gets
            // 210.
            this.spinRequested = false;
            this.spinning = true;
            this.dragging = false;
            this.spinStartTime = System.currentTimeMillis() / 100L;

            for (int i = 0; i < this.rewards.size(); ++i) {
                r = (Reward) this.rewards.elementAt(i);

				int angle;
				if (i == 0) {
					angle = 150;
				} else if (i == 1) {
					angle = 180;
				} else {
					angle = 210;
				}

                int index = MathUtil.toAngleIndex(angle);

                // At radius 90, 180 degrees gives dx = -90 and dy = 0, so the middle reward sits
                // level with the hub.
                int dx = this.radius * MathUtil.cos(index) >> 10;
                int dy = -(this.radius * MathUtil.sin(index)) >> 10;

                r.x = this.center.x + dx;
                r.y = this.center.y + dy;
            }
        }

        if (this.softRight == this.spinningButton) {
            int doneCount = 0;

            for (int i = 0; i < this.collected.length; ++i) {
                if (this.collected[i]) {
                    ++doneCount;
                }
            }

            // The close button appears once every reward on the wheel (three at most) is revealed.
            if (doneCount == Math.min(this.rewards.size(), this.collected.length)) {
                this.softRight = this.closeButton;
            }
        }

        for (int i = 0; i < this.particles.size(); ++i) {
            p = (Particle) this.particles.elementAt(i);

            // Horizontal speed loses one unit per frame until it is within one of zero, vertical
            // speed gains one per frame as gravity, and a particle is removed once its age passes
            // 20.
            p.posX += p.velocityX;

            if (p.velocityX > 1 || p.velocityX < -1) {
                p.velocityX -= p.velocityX / MathUtil.abs(p.velocityX);
            }

            p.posY += p.velocityY;
            ++p.velocityY;
            ++p.age;

            if (p.age > 20) {
                this.particles.removeElement(p);
            }
        }

        if (this.spinning) {
            for (int j = 0; j < this.rewards.size() && j < this.collected.length; ++j) {

                // Each reveal fires once per spin: the first after 0.5 s, the second after 1 s,
                // the third after 1.5 s, each with a burst at the reward.
                if (!this.collected[j] && System.currentTimeMillis() / 100L - this.spinStartTime > (j + 1) * 5) {

                    this.collected[j] = true;

                    Reward reward = (Reward) this.rewards.elementAt(j);

                    this.spawnParticles(reward.x, reward.y);
                }
            }
        }
    }

    private void spawnParticles(int x, int y) {
        // Even-numbered particles go left and odd ones right; horizontal and upward speeds are
        // random values divided by 10 in integer steps.
        for (int i = 0; i < 10; ++i) {
            int sign = 1;

            if (i % 2 == 0) {
                sign = -1;
            }

            Particle p = new Particle(x, y);

            p.age = 0;
            p.velocityX = sign * (MathUtil.random(80) / 10);
            p.velocityY = -MathUtil.random(70) / 10;
            this.particles.addElement(p);
        }
    }

    public final void handleInput() {

        if (!this.spinning) {
            int inputMode = MainActivity.painter.getInputMode();

            // In input mode 1, touch press and release are copied onto key 5, so touch drives the
            // same pull as the key.
            if (inputMode == 1) {
                if (MainActivity.touchPressed) {
                    MainActivity.keyDown[5] = true;
                }

                if (MainActivity.touchReleased) {
                    MainActivity.keyReleased[5] = true;
                    MainActivity.keyDown[5] = false;
                }
            }

            // Holding raises the pointer 3 degrees per frame up to 270; otherwise it falls back 3
            // per frame to 90.
            if (MainActivity.keyDown[5] && !this.spinRequested && this.dragging) {
                if (this.pointerAngle < 270) {
                    this.pointerAngle += 3;
                }
            } else if (this.pointerAngle > 90) {
                this.pointerAngle -= 3;
            }

            // A release above 90 sends pointerAngle - 90, e.g. 60 for a release at 150; the
            // release flag is consumed either way.
            if (MainActivity.keyReleased[5]) {
                if (this.pointerAngle > 90) {
                    if (!this.spinRequested && this.dragging) {
                        this.pullAngle = this.pointerAngle;
                        Rewards.getInstance().requestSpin(this.resultIndex, this.pullAngle - 90);
                        MainActivity.showWaiting(Strings.waitingMessage);
                    }
                }

                MainActivity.keyReleased[5] = false;
            }
        }

        super.handleInput();
    }

    /**
     * Another member's results are applied at once at that member's position, 120 past the given
     * offset. The local player's result switches the button to Spinning and starts the ring at 100
     * plus the pull.
     */
    public final void onSpinResult(int memberId, int yOffset, Vector results) {
        if (memberId != GameMidlet.player.id) {
            Member member;

            if ((member = TileMap.findMember(memberId)) != null) {
                applyRewards(results, member, yOffset + 100 + 20);
            }
        } else {
            this.softRight = this.spinningButton;
            this.rewards = results;
            this.spinSpeed = 100 + (this.pullAngle - 90);
            this.spinRequested = true;
            MainActivity.hideWaiting();
        }
    }

    /**
     * Layers from back to front: background and dim, ring disc, slot ticks, revealed rewards, slot
     * discs and markers, hub art, pointer, particles, then the soft keys.
     */
    public final void paint(Graphics g) {
        this.background.paintBehind(g);
        MainActivity.dimBackground(g);

        int index;
        int angle;

        // The art is blank, so the ring the slots sit on is drawn as a disc.
        g.setColor(0xf0c060);
        g.fillArc(this.center.x - this.radius - 11, this.center.y - this.radius - 11, 2 * this.radius + 22, 2 * this.radius + 22, 0, 360);

        for (int k = 0; k < this.slotCount; ++k) {
            angle = this.angleOffset / 20 + k * this.slotAngle;
            if (angle > 360) {
                angle -= 360;
            }

            if (angle >= 82 && angle <= 278) {
                index = MathUtil.toAngleIndex(angle);
                int dx = this.radius * MathUtil.cos(index) >> 10;
                int dy = -(this.radius * MathUtil.sin(index)) >> 10;

                g.drawImage(this.tick, this.center.x + dx, this.center.y + dy, 3);
            }
        }

        if (this.spinning) {
            for (int i = 0; i < this.rewards.size(); ++i) {
                // Uses the same time test as update, so a reward is drawn from the frame it is
                // marked revealed.
                if (System.currentTimeMillis() / 100L - this.spinStartTime > (i + 1) * 5) {
                    Reward reward = (Reward) this.rewards.elementAt(i);

                    switch (reward.type) {
                    case 1:
                        Item item = ItemTable.getItem(reward.itemId);

                        item.draw(g, reward.x, reward.y, 0, 3);
                        MainActivity.smallFont.drawString(g, reward.label, reward.x - 17, reward.y - 7, 1);
                        break;

                    case 2:
                        MainActivity.smallFont.drawString(g, Strings.currencyLabel, reward.x, reward.y - Layout.smallLineHeight / 2, 2);
                        MainActivity.smallFont.drawString(g, String.valueOf(reward.money), reward.x - 17, reward.y - 8, 1);
                        break;

                    case 3:
                        MainActivity.smallFont.drawString(g, "xp", reward.x, reward.y - Layout.smallLineHeight / 2, 2);
                        MainActivity.smallFont.drawString(g, String.valueOf(reward.experience), reward.x - 17, reward.y - 8, 1);
                        break;

                    case 4:
                        MainActivity.smallFont.drawString(g, Strings.bonusLabel, reward.x, reward.y - Layout.smallLineHeight / 2, 2);
                        MainActivity.smallFont.drawString(g, String.valueOf(reward.bonus), reward.x - 17, reward.y - 8, 1);
                        break;
                    }
                }
            }
        }

        int rewardSlot = 0;

        for (int k = 0; k < this.slotCount; ++k) {
            angle = this.angleOffset / 20 + k * this.slotAngle;

            if (angle > 360) {
                angle -= 360;
            }

            if (angle >= 82 && angle <= 278) {
                index = MathUtil.toAngleIndex(angle);

                int dx = this.radius * MathUtil.cos(index) >> 10;
                int dy = -(this.radius * MathUtil.sin(index)) >> 10;
                long elapsed = System.currentTimeMillis() / 100L - this.spinStartTime;

                // While revealing, a slot from 150 to 210 degrees is skipped and advances
                // rewardSlot unless elapsed tenths lie in (5 * rewardSlot, 5 * (rewardSlot + 1)];
                // e.g. at 7 tenths the first such slot is skipped (7 > 5) and the next, now tested
                // against (5, 10], keeps its disc.
                if (this.spinning && angle >= 150 && angle <= 210 && (elapsed > (rewardSlot + 1) * 5 || elapsed <= (rewardSlot + 1) * 5 - 5)) {
                    ++rewardSlot;
                } else {
                    g.drawImage(this.highlight, this.center.x + dx, this.center.y + dy, 3);
                    g.setColor(k % 2 == 0 ? 0xdd3020 : 0x2050c0);
                    g.fillArc(this.center.x + dx - 9, this.center.y + dy - 9, 18, 18, 0, 360);
                }

                g.drawImage(this.marker, this.center.x + dx, this.center.y + dy, 3);
            }
        }

        // Anchors 40 (RIGHT|BOTTOM) and 24 (RIGHT|TOP) with transform 1, a vertical mirror, place
        // the hub art above and below the centre.
        g.drawRegion(this.wheelSprite, 0, 0, 64, 62, 0, this.center.x, this.center.y, 40);
        g.drawRegion(this.wheelSprite, 0, 0, 64, 62, 1, this.center.x, this.center.y, 24);
        g.setColor(0x3a2000);
        g.fillArc(this.center.x - 26, this.center.y - 26, 52, 52, 0, 360);

        index = MathUtil.toAngleIndex(this.pointerAngle);

        // The tip lies radius / 3 + 2 out along pointerAngle (32 pixels at radius 90), and the two
        // base corners lie 6 pixels out at right angles to it.
        int tipX = (this.radius / 3 + 2) * MathUtil.cos(index) >> 10;
        int tipY = -((this.radius / 3 + 2) * MathUtil.sin(index)) >> 10;

        angle = this.pointerAngle + 90;
        if (angle > 360) {
            angle -= 360;
        }

        index = MathUtil.toAngleIndex(angle);

        int leftX = 6 * MathUtil.cos(index) >> 10;
        int leftY = -(6 * MathUtil.sin(index)) >> 10;

        angle = this.pointerAngle - 90;
        if (angle < 0) {
            angle += 360;
        }

        index = MathUtil.toAngleIndex(angle);

        int rightX = 6 * MathUtil.cos(index) >> 10;
        int rightY = -(6 * MathUtil.sin(index)) >> 10;

        g.setColor(0xdd0000);
        g.fillTriangle(this.center.x + tipX, this.center.y + tipY, this.center.x + leftX, this.center.y + leftY, this.center.x + rightX, this.center.y + rightY);
        g.fillRoundRect(this.center.x - 6, this.center.y - 6, 6 * 2, 6 * 2, 12, 12);
        if (this.spinning || this.spinSpeed > 0) {
            this.paintParticles(g);
        }

        super.paint(g);
    }

    private void paintParticles(Graphics g) {
        for (int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle) this.particles.elementAt(i);
            // A frame lasts 5 ticks of age, so a particle reaches frame 4 at age 20, its last age
            // before removal.
            int frame = p.age / 5;

            this.particleSprite.drawFrameAnchored(frame, p.posX, p.posY, 0, 3, g);
        }
    }

    public static void cinitclone() {
        return;
    }

    public static void clears() {
        // Drops the singleton, so the next getInstance reloads the art and resets all state.
        instance = null;
    }

}
