package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class MapObject {
    public MapObject() {}
    public short id;
    public byte type;
    public int value;
    public short x;
    public short y;
}
