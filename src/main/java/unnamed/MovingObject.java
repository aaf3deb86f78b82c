package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class MovingObject extends game.MovableEntity {
    public MovingObject() {}
    public MovingObject(int a0, int a1, int a2, byte a3) {}
    public byte facing;
    public boolean[] flags;
    public int heightOffset;
    public boolean hidden;
    public byte defId;
    public byte moveType;
    public int phase;
    public Point destination;
    public boolean homing;
    public boolean active;
    public int level;
    public int cooldown;
    public int defaultState;
    public int difficulty;
    public byte frame;
    public int group;
    public int poolIndex;
    public int score;
    public byte spriteRow;
    public void chooseTarget() {  }
    public void updateState() {  }
    public void resetPosition() {  }
    public void checkTrigger() {  }
    public void paint(Graphics a0) {  }
}
