package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class State {
    public static boolean busy;
    public static int mode;
    public static int phase;
    public static byte roomId;
    public static byte roomSlot;
    public static Roster roster;
    public static Vector seats;
    public static boolean started;
    public static void addGold(int a0, int a1) {  }
    public static Member findMember(int a0) { return null; }
    public static Member getMember(int a0) { return null; }
    public static boolean isCurrentRoom(byte a0, byte a1) { return false; }
    public static boolean isValid(byte a0, byte a1) { return false; }
    public static void postChat(int a0, String a1) {  }
    public static void refreshState() {  }
    public static void setReady(int a0, boolean a1) {  }
    public static void setTurn(int a0) {  }
    public void addMember(byte a0, Member a1) {  }
    public void applyRoom(byte a0, byte a1, int a2, int a3, Vector a4) {  }
    public void clearSelection() {  }
    public void refreshRoom() {  }
    public void removeMember(int a0) {  }
    public void showStatus(String a0) {  }
    public static boolean ready;
    public static void resetTimer() {  }
    public static void showNotice(int a0, String a1) {  }
}
