package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class ItemTable {
    public static ItemType[] itemTypes;
    public static Vector entries;
    public static Hashtable itemsById;
    public static Hashtable itemsByName;
    public static int pendingType;
    public static Hashtable playersById;
    public static Region[] regions;
    public static Vector decodeItems(byte[] a0, boolean a1) { return null; }
    public static Item getItem(int a0) { return null; }
    public static void setGuilds(Vector a0) {  }
    public static void drawItemIcon(Graphics a0, short a1, int a2, int a3, int a4) {  }
    public static ItemSlot getSlot(short a0) { return null; }
    public static Blueprint getSprite(short a0) { return null; }
    public static void handleCancelAction(byte[] a0) {  }
    public static void handleConfirm(byte[] a0) {  }
    public static void handleLeave(byte[] a0) {  }
    public static void handleMap(Vector a0, short a1, short a2, short a3, short a4, short a5) {  }
    public static void handlePing(byte[] a0) {  }
    public static void handleSelectItem(TileData a0) {  }
    public static void handleStart(byte[] a0) {  }
}
