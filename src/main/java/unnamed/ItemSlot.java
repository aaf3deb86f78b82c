package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class ItemSlot {
    public ItemSlot() {}
    public int count;
    public int iconBase;
    public int id;
    public static ItemSlot find(Vector a0, short a1) { return null; }
}
