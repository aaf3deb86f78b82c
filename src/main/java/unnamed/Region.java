package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Region {
    public Region() {}
    public byte height;
    public byte id;
    public short sourceItemId;
    public byte width;
    public byte x;
    public byte y;
}
