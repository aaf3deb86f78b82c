package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Spawn {
    public Spawn() {}
    public short amount;
    public byte current;
    public byte id;
    public byte initial;
    public byte kind;
    public int ownerId;
    public byte pathType;
    public short[] pathX;
    public short[] pathY;
    public short target;
    public short x;
    public short y;
}
