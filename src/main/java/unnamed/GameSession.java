package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class GameSession {
    public static Vector blockedList;
    public static Vector onlineFriends;
    public boolean ready;
    public static void applySpawn(Spawn a0) {  }
    public static GameSession getInstance() { return null; }
    public static void setEffects(int a0, Vector a1) {  }
    public static void setNamed(int a0, String a1) {  }
    public static void setPair(int a0, int a1) {  }
    public static void setProgress(int a0, short a1) {  }
    public static void setSelection(short a0, int a1) {  }
    public static void setStatus(int a0, short a1, short a2, byte a3) {  }
    public static void setTimer(int a0, short a1) {  }
    public static void showResult(boolean a0, String a1) {  }
    public static void showSelection(short a0, int a1, byte a2, String a3) {  }
    public static void startGame(byte[] a0, byte a1, byte a2, byte a3, Image a4, short[] a5, Vector a6, Vector a7) {  }
    public static void updateCount(int a0, short a1) {  }
    public static void updatePercent(int a0, byte a1) {  }
    public static void updatePlayer(byte a0, int a1, short a2, int a3, short a4, short a5) {  }
    public void loadMap(byte a0, byte a1, short a2, short a3, Vector a4) {  }
    public void openMenu() {  }
    public void resetView() {  }
    public void setItems(Vector a0) {  }
    public void setPlayers(Vector a0) {  }
    public void setStats(int a0, PlayerStats a1) {  }
    public void showChoice(byte a0, byte a1, String a2, short[] a3, int a4, String[] a5, String[] a6) {  }
    public void showInvite(Member a0, String a1) {  }
    public void showQuestion(int a0, byte a1, String a2, String[] a3) {  }
    public static void onUnitRemoved(int a0) {  }
    public static void setUnitState(int a0, byte a1) {  }
    public void showItemEvent(int a0, int a1, short a2, String a3, int a4, byte a5) {  }
    public void showItemChange(int a0, int a1, short a2, String a3, short a4) {  }
    public void setSlots(int[] a0) {  }
    public void updateValue(byte a0, int a1) {  }
    public void addUnit(Member a0) {  }
    public void onDirectionChange() {  }
}
