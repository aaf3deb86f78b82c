package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class TileData {
    public TileData() {}
    public byte[] bytes;
    public short extra;
    public short x;
    public short y;
}
