package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class UnitSlot {
    public UnitSlot() {}
    public byte facing;
    public int gridX;
    public int gridY;
    public short hp;
    public boolean isActive;
    public int maxHp;
    public byte status;
    public byte unitType;
    public boolean visible;
    public boolean wasActive;
}
