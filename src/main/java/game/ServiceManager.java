package game;

import java.util.*;
import javax.microedition.lcdui.*;
import unnamed.*;

public class ServiceManager {
    public static ServiceManager getInstance() { return null; }
    public void select(int a0) {}
    public void updateCount(int a0, short a1) {}
    public void remove(int a0) {}
    public void onResult(boolean a0, String a1) {}
    public static void setState(int a0, byte a1) {}
    public void addEntry(int a0, byte a1, byte a2, int a3, short a4) {}
    public void loadData(int a0, short a1, short a2, byte[][] a3) {}
}
