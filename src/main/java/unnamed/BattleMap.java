package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class BattleMap {
    public static SpriteSheet arrow;
    public static SpriteSheet cursor;
    public static boolean dirty;
    public static Vector items;
    public static Vector objects;
    public static Vector units;
    public static void clearMap() {  }
    public static Item findItem(short a0) { return null; }
    public static BattleMap getInstance() { return null; }
    public static void notifyChange(int a0, int a1, UnitSlot a2, MovingObject a3) {  }
    public static void refreshMap() {  }
    public static void resetMap() {  }
    public static MovingObject selectObject(int a0) { return null; }
    public static void setSlotValue(byte a0, int a1) {  }
    public void applyItem(ItemSlot a0, int a1, byte a2) {  }
    public void focusPlayer(String a0, boolean a1) {  }
    public void moveItem(int a0, int a1, short a2) {  }
    public void moveUnit(byte a0, byte a1) {  }
    public void refreshUnit(byte a0) {  }
    public void setLabel(byte a0, String a1) {  }
    public void setMapData(Vector a0, Vector a1, Vector a2, Vector a3) {  }
    public void setMapFlag(byte a0, short a1) {  }
    public void setMapObjects(int a0, Vector a1, Vector a2, byte a3, byte a4) {  }
    public void setSlotAmount(byte a0, short a1) {  }
    public void showChat(int a0, int a1, byte a2, String a3) {  }
    public void showNotice(String a0) {  }
}
