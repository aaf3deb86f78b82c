package game;

import java.util.*;
import javax.microedition.lcdui.*;
import unnamed.*;

public class Unit extends MovingObject {
    public Unit(int a0, int a1, int a2, byte a3) {}
    public int ownerId;
    public int slot;
    public void tick() {}
    public void moveTo(Point a0) {}
}
