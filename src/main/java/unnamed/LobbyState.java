package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class LobbyState extends GameScreen {
    public boolean dirty;
    public static LobbyState getInstance() { return null; }
    public static void setVisible(boolean a0) {  }
    public boolean busy;
    public void onReady(int a0, int a1, boolean a2) {  }
    public void onEnter(int a0, byte a1, Vector a2) {  }
    public void onTableInfo(int a0, byte[] a1, int a2) {  }
    public void refresh() {  }
    public void onPlayerData(int a0, byte[] a1) {  }
    public void onChat(String a0) {  }
    public static void resetView() {  }
    public static void onPlayerUpdate(int a0, byte a1, int a2, int a3) {  }
}
