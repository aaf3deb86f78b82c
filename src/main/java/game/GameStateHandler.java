package game;

import java.util.*;
import javax.microedition.lcdui.*;
import unnamed.*;

public class GameStateHandler extends GameScreen {
    public static GameStateHandler getInstance() { return null; }
    public void onStart(byte a0, Vector a1, int a2, int a3) {}
    public void onMove(int a0, int a1, byte a2, byte a3) {}
    public void onUpdate(int a0, int a1) {}
    public void onResult(int[] a0, int[][] a1) {}
    public void onSync(byte a0, int a1, int a2, int[][] a3, int[][] a4, int a5) {}
    public void onTurn(byte a0) {}
    public void onAction(boolean a0, byte a1, int a2, byte a3) {}
    public void onRoundResult(boolean a0, int[] a1, boolean a2, int a3) {}
    public void onChoice(boolean a0, byte a1) {}
    public void onNotice(byte a0) {}
    public void onFinish(int a0) {}
    public void close() {}
}
