package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class GameScreen extends Layout {
    public GameScreen() {}
    public String lastName;
    public boolean showTimer;
    public static GameScreen current() { return null; }
    public void applyMove(int a0, byte a1, byte a2) {  }
    public void applyStateChange(byte[] a0, Point[] a1, byte a2, Vector a3) {  }
    public void applyTurn(int a0, byte a1, byte[][] a2) {  }
    public void applyUpdate(int a0, byte[][] a1) {  }
    public void paintBehind(Graphics a0) {  }
    public void show() {  }
    public void showResults(Vector a0) {  }
    public void updateMember(int a0) {  }
}
